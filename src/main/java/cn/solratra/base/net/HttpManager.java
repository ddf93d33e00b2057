/*
 * Blocking one-shot image download over HttpURLConnection with 30-second connect and read
 * timeouts, turning every failure into a null result.
 */
package cn.solratra.base.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.solratra.base.AppContext;
import cn.solratra.base.util.LogUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIME_OUT = 30 * 1000;

	/**
	 * 下载图片，失败（网络错误、非 200、不是图片）时返回 null。须在非主线程调用。
	 */
	public static Bitmap downloadBitmap(String url, AppContext appContext) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// getResponseCode performs the request; an IOException from it lands in the catch
			// below and also yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtils.e("BaseLib", "downloadBitmap " + conn.getResponseCode() + " : " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for bytes that are not a decodable image, so such a
				// body also ends as null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.e("BaseLib", "downloadBitmap " + url + " : " + e.toString());
			return null;
		} finally {
			// Runs after both returns and after the exception path, so the connection is released
			// in every case.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
