/*
 * Downloads a bitmap from the given URI on a background thread and delivers it according to the
 * flag. For the font list it caches the bitmap by position and refreshes the online adapter. For
 * the preview screen it caches the bitmap and sets it on the preview holder directly.
 */
package com.talbero.toolbox.fontmanager.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;

import cn.solratra.base.AppContext;
import cn.solratra.base.net.HttpManager;

import com.talbero.toolbox.fontmanager.activity.OnlineFontActivity;
import com.talbero.toolbox.fontmanager.activity.PreViewActivity;

/**
 * 加载图片
 *
 *
 */
public class LoadImageAsyncTask extends AsyncTask<Uri, Integer, Bitmap> {
	private Context context;
	private ViewHolder holder;
	private Cache cache;
	private int position;
	private int flag;

	public LoadImageAsyncTask(Context context, ViewHolder holder, Cache cache,
			int position, int flag) {
		super();
		this.context = context;
		this.holder = holder;
		this.cache = cache;
		this.position = position;
		this.flag = flag;
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		// The application context must be an AppContext, since HttpManager takes one.
		return HttpManager.downloadBitmap(params[0].toString(),
				(AppContext) context.getApplicationContext());
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (flag == Constant.FLAG_FONTLIST_ADAPTER) {
			// A null result caches nothing, so the next getView for this position starts another
			// download.
			if (result != null) {
				cache.cacheImage.put(position, result);
				OnlineFontActivity.onlineAdapter.notifyDataSetChanged();
			}
		}

		if (flag == Constant.FLAG_PREVIEW_ACTIVITY) {
			if (result != null) {
				cache.cacheImage.put(position, result);
				((PreViewActivity.PreviewViewHolder) holder).tvPreviewOnline
						.setBackgroundDrawable(new BitmapDrawable(result));
				((PreViewActivity.PreviewViewHolder) holder).tvPreviewOnline
						.setText("");
			}
		}
	}
}
