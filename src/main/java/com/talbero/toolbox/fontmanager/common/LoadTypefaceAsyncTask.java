/*
 * Builds a Typeface from a font file on a background thread. On the UI thread it then caches the
 * typeface under the row position and applies it to the holder's text view, chosen by the holder
 * type.
 */
package com.talbero.toolbox.fontmanager.common;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.talbero.toolbox.fontmanager.activity.PreViewActivity;

import java.io.File;

/**
 * 加载字体库
 * 在fontlist_adapter和previewactivity中用到，适配点
 *
 */
public class LoadTypefaceAsyncTask extends AsyncTask<File, Integer, Typeface> {
	/**
	 * Set from the holder's type: FLAG_PREVIEW_ACTIVITY for a PreviewViewHolder, else
	 * FLAG_FONTLIST_ADAPTER, whose results go to an AdapterViewHolder.
	 */
	private int flag;
	
	private Cache cache;
	private int position;
	private ViewHolder holder;
	
	public LoadTypefaceAsyncTask(ViewHolder holder, Cache cache, int position){
		this.holder = holder;
		this.cache = cache;
		this.position = position;
		flag = holder instanceof PreViewActivity.PreviewViewHolder ? Constant.FLAG_PREVIEW_ACTIVITY : Constant.FLAG_FONTLIST_ADAPTER;
	}
	

	@Override
	protected Typeface doInBackground(File... params) {
		// Only the first file passed is used.
		return Typeface.createFromFile(params[0]);
	}

	@Override
	protected void onPostExecute(Typeface result) {
		// Unlike the image task, the typeface goes onto the holder at once rather than through an
		// adapter refresh.
		if (flag == Constant.FLAG_FONTLIST_ADAPTER) {
			if (result != null) {
				cache.cacheTypeface.put(position, result);
				((FontListAdapter.AdapterViewHolder)holder).tvFontName
						.setTypeface(result);
			}
		}
		
		if (flag == Constant.FLAG_PREVIEW_ACTIVITY) {
			if (result != null) {
				cache.cacheTypeface.put(position, result);
				((PreViewActivity.PreviewViewHolder)holder).tvPreviewOnline
						.setTypeface(result);
			}
		}
	}
}
