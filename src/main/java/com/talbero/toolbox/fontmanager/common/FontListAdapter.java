/*
 * List adapter for font rows, working in one of two modes fixed by the constructor. Online mode
 * shows a catalog supplied by the caller; native mode shows fonts found on the SD card. Both modes
 * read the downloaded-font list: a row is marked downloaded when that list contains its font, and
 * in use when its name matches the app's current font. Previews load asynchronously. Online rows
 * fetch a bitmap through LoadImageAsyncTask and native rows a typeface through
 * LoadTypefaceAsyncTask. Both tasks store their results in the shared Cache, keyed by position, so
 * later getView calls draw from memory.
 */
package com.talbero.toolbox.fontmanager.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solratra.base.util.FileUtils;
import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.entity.FontItem;
import com.talbero.toolbox.fontmanager.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体管理字体列表自定义adapter
 */
public class FontListAdapter extends BaseAdapter {
	/**
	 * Reassigned at the start of every getView call and meaningful only within that call.
	 */
	private FontItem font;
	private List<FontItem> fontItems;
	/**
	 * Starts as an empty list, so it stays non-null if reading from the SD card throws.
	 */
	private List<FontItem> downedFont = new ArrayList<FontItem>();
	private Context context;
	private int flag;
	private FontManagerApp app;
	/**
	 * Keyed by row position, so a cached preview belongs to a position, not to a font; if the list
	 * is reordered, rows show the preview stored for their new position.
	 */
	private Cache cache = new Cache();

    /**
     * Replaces the list that serves as the native-mode row source and as the downloaded check.
     * Rows only redraw once notifyDataSetChanged is called.
     */
    public void setDownedFont(List<FontItem> downedFont) {
        this.downedFont = downedFont;
    }

	/**
	 * 本地管理入口
	 */
	@SuppressWarnings("unchecked")
	public FontListAdapter(Context context) {
		// Native mode. It reads the downloaded fonts, then replaces them with catalog entries read
		// from fontlist.dat in the parent directory of sdFontFile.
		this.context = context;
		flag = Constant.FLAG_NATIVE;
		app = (FontManagerApp)context.getApplicationContext();
		try {
		downedFont = AppUtil.getDownFontsFromSD();
		List<FontItem> fontList = AppUtil.getFontInfoList(new FileInputStream(new File(MainTabActivity.sdFontFile.getParentFile(), "fontlist.dat")));
		// Matching is by name: a downloaded entry whose name equals a catalog entry is swapped for
		// that catalog object, so its size and language flags come from the catalog. If
		// fontlist.dat cannot be read, the exception skips this merge and the SD entries stay as
		// read.
		for (int i = 0; i < fontList.size(); i++) {
				for (int j = 0; j < downedFont.size(); j++) {
					if (downedFont.get(j).getName().equals(fontList.get(i).getName())){
						downedFont.set(j, fontList.get(i));
						LogUtils.d("downed", "name" + downedFont.get(j).getName() + "||tw = " + downedFont.get(j).isSuportTW());
					}
				}
			 
		}
		LogUtils.d("NativeFontActivity", "downFont size = " + downedFont.size());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在线管理入口
	 */
	@SuppressWarnings("unchecked")
	public FontListAdapter(Context context, List<FontItem> fontItems) {
		// fontItems must be non-null, because online mode reads it in getCount, getItem and
		// getView without a check. The downloaded list is read only to mark rows.
		this.fontItems = fontItems;
		this.context = context;
		flag = Constant.FLAG_ONLINE;
		app = (FontManagerApp)context.getApplicationContext();
		try {
			downedFont = AppUtil.getDownFontsFromSD();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// Native mode counts the downloaded list and returns 0 when it is null.
		if (flag == Constant.FLAG_ONLINE)
			return fontItems.size();
		else
			return downedFont == null ? 0 : downedFont.size();
	}

	public List<FontItem> getFontItems() {
		return flag == Constant.FLAG_ONLINE ? fontItems : downedFont;
	}

	@Override
	public Object getItem(int position) {
		return flag == Constant.FLAG_ONLINE ? fontItems.get(position) : downedFont == null ? null : downedFont.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		font = null;
		if (flag == Constant.FLAG_ONLINE)
			font = fontItems.get(position);
		else
			font = downedFont == null ? null : downedFont.get(position);

		AdapterViewHolder holder = null;

		// Views are recycled. A new view gets a holder stored as its tag, and a reused view
		// returns that holder, so every field below must be set again for each position.
		if (convertView == null) {
			LogUtils.d("font", "converview create   " + position);
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.layout_font_adapter, null);
			holder = new AdapterViewHolder();
			holder.imgDownloaded = (ImageView) convertView
					.findViewById(R.id.img_downloaded);
			holder.img_down = (ImageView) convertView
					.findViewById(R.id.img_isdown);
			holder.tvFontName = (TextView) convertView
					.findViewById(R.id.tv_font_name);
			holder.tvFontInfo = (TextView) convertView
					.findViewById(R.id.tv_font_info);
			holder.imgZH = (TextView) convertView.findViewById(R.id.img_simple);
			holder.imgTW = (TextView) convertView.findViewById(R.id.img_hard);
			holder.imgEN = (TextView) convertView
					.findViewById(R.id.img_english);
			holder.layout_item = (RelativeLayout) convertView
					.findViewById(R.id.list_item);
			convertView.setTag(holder);
		} else {
			holder = (AdapterViewHolder) convertView.getTag();
		}

		if (position % 2 == 0)
			holder.layout_item.setBackgroundResource(R.drawable.list_item_selector);
		else
			holder.layout_item.setBackgroundResource(R.drawable.list_item2_selector);

		// Defaults are set first because a recycled view may still show the badges, in-use marker
		// and download icon of the row it last displayed.
		holder.imgEN.setBackgroundResource(R.drawable.img_notsur_en);
		holder.imgTW.setBackgroundResource(R.drawable.img_notsur_tw);
		holder.imgZH.setBackgroundResource(R.drawable.img_notsur_zh);
		holder.imgDownloaded.setVisibility(View.GONE);
		holder.img_down.setBackgroundResource(R.drawable.btn_not_download);
		font.setUsing(false);
		// contains relies on FontItem's equals. In native mode each row comes from downedFont
		// itself.
		if (downedFont.contains(font)) {// 列表中该字体已经下载
			if (font != null) {
				holder.img_down.setBackgroundResource(R.drawable.btn_yes_download);
				holder.tvFontInfo.setText(FileUtils.getFileSizeReadable(font.getSize()) + "  " + "已下载");
				holder.tvFontInfo.setTextColor(context.getResources().getColor(R.color.isdown_text));
				LogUtils.d("font", "fontlist adapter  getview  fontItem.getName().equals(app.getCurrentFontName())" + font.getName().equals(app.getCurrentFontName()));
				// For the applied font, the language badges come from the app's support flags.
				// Because using is set, the check at the end does not overwrite them.
				if (font.getName().equals(app.getCurrentFontName())) {//正在应用的字体
					font.setUsing(true);
					holder.imgDownloaded.setVisibility(View.VISIBLE);
					holder.imgDownloaded.setImageResource(R.drawable.img_is_using);
					holder.imgDownloaded.setImageResource(R.drawable.img_is_using);
					holder.imgEN.setBackgroundResource(app.isSuportEN() ? R.drawable.img_issur_en : R.drawable.img_notsur_en);
					holder.imgTW.setBackgroundResource(app.isSuportTW() ? R.drawable.img_istsur_tw : R.drawable.img_notsur_tw);
					holder.imgZH.setBackgroundResource(app.isSuportZH() ? R.drawable.img_issur_zh : R.drawable.img_notsur_zh);
				} else if (flag == Constant.FLAG_ONLINE){
					holder.img_down.setBackgroundResource(R.drawable.btn_yes_download);
				} else{
					holder.imgDownloaded.setVisibility(View.GONE);
				}
				font.setDownloaded(true);
			}
		} else {
			holder.tvFontInfo.setText(FileUtils.getFileSizeReadable(font.getSize()) + "  " + "未下载");
			holder.tvFontInfo.setTextColor(context.getResources().getColor(R.color.listview_text));
			if(font != null)
				font.setDownloaded(false);
		}
		// 异步显示图片及内存缓存
		if (flag == Constant.FLAG_ONLINE) {
			// On a cache miss the name shows as text while the image downloads. When it arrives,
			// LoadImageAsyncTask caches it and refreshes the online adapter, so this method runs
			// again and takes the cached branch, drawing the image as a background with empty
			// text.
			if (!cache.cacheImage.containsKey(position)) {
				holder.tvFontName.setText(font.getName());
				holder.tvFontName.setBackgroundDrawable(null);
				new LoadImageAsyncTask(context, holder, cache, position, Constant.FLAG_FONTLIST_ADAPTER).execute(Uri.parse(font
						.getNewUrlListItemPrew()));
			} else {
				holder.tvFontName.setBackgroundDrawable(new BitmapDrawable(cache.cacheImage.get(position)));
				holder.tvFontName.setText("");
			}
		} else if (flag == Constant.FLAG_NATIVE) {
			if (!cache.cacheTypeface.containsKey(position)){
				LogUtils.d("font", "fontlistadapter   getview  " + font.getZhTtfName());
				// A typeface is loaded only when the Chinese file name is set and that file exists
				// in sdFontFile. Otherwise no typeface is set here.
				if (font.getZhTtfName() != null && new File(MainTabActivity.sdFontFile, font.getZhTtfName()).exists())
					new LoadTypefaceAsyncTask(holder, cache, position).execute(new File(MainTabActivity.sdFontFile, font.getZhTtfName()));
			}else{
				Typeface typeface = cache.cacheTypeface.get(position);
				holder.tvFontName.setTypeface(typeface);
			}

			holder.tvFontName.setText(font.getName());
			holder.tvFontName.setBackgroundDrawable(null);
		}
		if (!font.isUsing()) {
			holder.imgEN.setBackgroundResource(font.isSuportEN() ? R.drawable.img_issur_en : R.drawable.img_notsur_en);
			holder.imgTW.setBackgroundResource(font.isSuportTW() ? R.drawable.img_istsur_tw : R.drawable.img_notsur_tw);
			holder.imgZH.setBackgroundResource(font.isSuportZH() ? R.drawable.img_issur_zh : R.drawable.img_notsur_zh);
		}
		return convertView;
	}

	/**
	 * Extends ViewHolder so it can be passed to the loader tasks, which cast it back to this type.
	 */
	public class AdapterViewHolder extends ViewHolder {
		public RelativeLayout layout_item;
		public ImageView imgDownloaded;
		public ImageView img_down;
		public TextView tvFontName;
		public TextView tvFontInfo;
		public TextView imgZH;
		public TextView imgTW;
		public TextView imgEN;
	}

}
