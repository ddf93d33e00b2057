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
	 * The constructor does not set this, so it stays 0 (FLAG_FONTLIST_ADAPTER) and results go to
	 * an AdapterViewHolder.
	 */
	private int flag;
	
	private Cache cache;
	private int position;
	private ViewHolder holder;
	
	public LoadTypefaceAsyncTask(ViewHolder holder, Cache cache, int position){
		this.holder = holder;
		this.cache = cache;
		this.position = position;
	}
	

	@Override
	protected Typeface doInBackground(File... params) {
		Typeface typeface = null;
		// The font file is read on the background thread, keeping file I/O off the UI thread.
		typeface = Typeface.createFromFile(params[0]);
		return typeface;
	}

	@Override
	protected void onPostExecute(Typeface result) {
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
