/*
 * Mutable holder for one ad record; each setter stores its string exactly as given, touching only
 * its own field, with no parsing or validation.
 */
package com.talbero.toolbox.fontmanager.entity;

/**
 * 其他广告的一条，由 OtherAds 从服务端数组解码
 */
public class OtherAd {

	/**
	 * No field has a default, so every one stays null until its setter runs, and readers of key,
	 * word or toUrl must expect null.
	 */
	private String id;
	private String key;
	private String imgUrl;
	private String iconUrl;
	private String iconWord;
	private String logo1Url;
	private String logoWord;
	private String logo2Url;
	private String word;
	private String bgType;
	private String bgColor;
	private String bgImgUrl;
	private String toUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconWord(String iconWord) {
		this.iconWord = iconWord;
	}

	public void setLogo1Url(String logo1Url) {
		this.logo1Url = logo1Url;
	}

	public void setLogoWord(String logoWord) {
		this.logoWord = logoWord;
	}

	public void setLogo2Url(String logo2Url) {
		this.logo2Url = logo2Url;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setBgType(String bgType) {
		this.bgType = bgType;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgImgUrl(String bgImgUrl) {
		this.bgImgUrl = bgImgUrl;
	}

	public String getToUrl() {
		return toUrl;
	}

	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}
}
