/*
 * Holds one font entry as a serializable value: display name, Chinese and English TTF file names,
 * size, three language-support flags, several preview and archive URL strings, and download and
 * in-use flags. Identity rests on name alone, so two items with the same name but different URLs
 * or flags are equal and collapse to one entry in a HashSet or map key.
 */
package com.talbero.toolbox.fontmanager.entity;

import java.io.Serializable;

public class FontItem implements Serializable{
	
	/**
	 * Kept fixed so that instances serialized earlier still deserialize after compatible field
	 * changes; changing it makes those stored forms unreadable.
	 */
	private static final long serialVersionUID = -9033232392098063267L;
	
	private String name;
	/**
	 * Read and written through getZhTtfName and setZhTtfName, and filled from the constructor's
	 * zhTtfName argument.
	 */
	private String chTtfName;
	private String enTtfName;
	private long size;
	private boolean suportZH;
	private boolean suportTW;
	private boolean suportEN;
	/**
	 * 字体预览图路径
	 */
	private String urlPreview;
	/**
	 *  字体库路径
	 */
	private String urlZip;
	/**
	 *  字体列表项预览图路径
	 */
	private String urlListItemPrev;
	/**
	 *  是否下载成功
	 */
	private boolean isDownloaded;
	/**
	 * 是否正在使用
	 */
	private boolean isUsing;
	
	private String urlSamsungZip;
	private String from;
	
	private String newUrlPreview;
	
	
	private String newUrlListItemPrew;
	
	
	
	public String getNewUrlPreview() {
		return newUrlPreview;
	}
	public void setNewUrlPreview(String newUrlPreview) {
		this.newUrlPreview = newUrlPreview;
	}
	public String getNewUrlListItemPrew() {
		return newUrlListItemPrew;
	}
	public void setNewUrlListItemPrew(String newUrlListItemPrew) {
		this.newUrlListItemPrew = newUrlListItemPrew;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getUrlSamsungZip() {
		return urlSamsungZip;
	}
	public void setUrlSamsungZip(String urlSamsungZip) {
		this.urlSamsungZip = urlSamsungZip;
	}
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	public boolean isUsing() {
		return isUsing;
	}
	public void setUsing(boolean isUsing) {
		this.isUsing = isUsing;
	}
	public String getUrlPreview() {
		return urlPreview;
	}
	public void setUrlPreview(String urlPreview) {
		this.urlPreview = urlPreview;
	}
	public String getUrlZip() {
		return urlZip;
	}
	public void setUrlZip(String urlZip) {
		this.urlZip = urlZip;
	}
	public String getUrlListItemPrev() {
		return urlListItemPrev;
	}
	public void setUrlListItemPrev(String urlListItemPrev) {
		this.urlListItemPrev = urlListItemPrev;
	}
	
	
	public FontItem() {
		super();
	}
	/**
	 * Fills only the name, TTF names, size and language flags; every URL field stays null and both
	 * state flags stay false until their setters run.
	 */
	public FontItem(String name, String zhTtfName, String enTtfName, long size, boolean suportZH, boolean suportTW, boolean suportEN) {
		super();
		this.name = name;
		this.chTtfName = zhTtfName;
		this.enTtfName = enTtfName;
		this.size = size;
		this.suportZH = suportZH;
		this.suportTW = suportTW;
		this.suportEN = suportEN;
	}
	public String getEnTtfName() {
		return enTtfName;
	}
	public void setEnTtfName(String enTtfName) {
		this.enTtfName = enTtfName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getZhTtfName() {
		return chTtfName;
	}
	public void setZhTtfName(String zhTtfName) {
		this.chTtfName = zhTtfName;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public boolean isSuportZH() {
		return suportZH;
	}
	public void setSuportZH(boolean suportZH) {
		this.suportZH = suportZH;
	}
	public boolean isSuportTW() {
		return suportTW;
	}
	public void setSuportTW(boolean suportTW) {
		this.suportTW = suportTW;
	}
	public boolean isSuportEN() {
		return suportEN;
	}
	public void setSuportEN(boolean suportEN) {
		this.suportEN = suportEN;
	}
	
	/**
	 * Made from name alone, as equals compares only names; a null name counts as 0.
	 */
	@Override
	public int hashCode() {
		// For a name "a", whose hash is 97, the result is 31 * 1 + 97 = 128.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance is never equal to a plain FontItem
		// even with the same name.
		if (getClass() != obj.getClass())
			return false;
		FontItem other = (FontItem) obj;
		// Two items that both have a null name are equal to each other.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// The parts are joined with no separators, so name "Kai" with flags true, false, true
		// prints as "FontItem [name=Kaizhtruefalsetrue]".
		return "FontItem [name=" + name + "zh" + suportZH + suportTW + suportEN + "]";
	}

}
