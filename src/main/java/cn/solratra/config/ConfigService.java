/*
 * Process-wide singleton that downloads a JSON document on a new thread per request and feeds it
 * to a caller-supplied Configer. fetch returns 1, 0 or -1, and getConfig posts that code, with the
 * same Configer, to the callback through a main-looper Handler. The Configer is filled on the
 * worker thread before the post, so the callback sees it already decoded when the code is 1.
 */
package cn.solratra.config;

import android.os.Handler;
import android.os.Looper;

import cn.solratra.base.AppContext;
import cn.solratra.base.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务端取配置：在后台线程下载并解码，结果在主线程回调
 */
public class ConfigService {

	/** 应答为 JSON 对象 */
	private static final int TYPE_OBJECT = 1;
	/** 应答为 JSON 数组 */
	private static final int TYPE_ARRAY = 2;

	/**
	 * These values are the result codes GetConfigCallBack documents.
	 */
	private static final int RESULT_OK = 1;
	private static final int RESULT_BAD_JSON = 0;
	private static final int RESULT_NO_ANSWER = -1;

	private static final int TIME_OUT = 30 * 1000;

	private static ConfigService instance;

	/** 调用方的上下文；取配置本身不需要它 */
	private AppContext appContext;

	public static synchronized ConfigService getInstance() {
		if (instance == null) {
			instance = new ConfigService();
		}
		return instance;
	}

	public void init(AppContext appContext) {
		this.appContext = appContext;
	}

	/**
	 * @param type 1 应答为 JSON 对象，2 为 JSON 数组
	 */
	public void getConfig(final Configer configer, final int type, final String url,
			final GetConfigCallBack callBack) {
		// Bound to the main looper, so getConfig can be called from any thread and the callback
		// still runs on the main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		// Each call starts its own thread; concurrent calls run independently and their callbacks
		// arrive in the order they finish.
		new Thread() {
			public void run() {
				final int result = fetch(configer, type, url);
				LogUtils.d("config", "getConfig " + url + " => " + result);
				mainHandler.post(new Runnable() {
					public void run() {
						callBack.doAfterGetConfig(configer, result);
					}
				});
			}
		}.start();
	}

	/**
	 * Network stage, then decode stage: any failure before the body is read, a non-200 status
	 * included, gives -1; a body that is not valid JSON of the requested shape, or a type other
	 * than 1 or 2, gives 0.
	 */
	private int fetch(Configer configer, int type, String url) {
		String text;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return RESULT_NO_ANSWER;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Reads the whole body into memory in 4 KB chunks before decoding it as UTF-8.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			text = out.toString("UTF-8");
		} catch (Exception e) {
			LogUtils.e("config", url + " : " + e.toString());
			return RESULT_NO_ANSWER;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Every failure path of the first try returns, so text is always set by the time this
		// runs.
		try {
			if (type == TYPE_ARRAY) {
				// A JSONException thrown by the Configer's own decode also counts as 0, for
				// example a Version response without versionCode.
				configer.decodeFromJSON(new JSONArray(text));
			} else if (type == TYPE_OBJECT) {
				configer.decodeFromJSON(new JSONObject(text));
			} else {
				return RESULT_BAD_JSON;
			}
			return RESULT_OK;
		} catch (JSONException e) {
			LogUtils.e("config", url + " : " + e.toString());
			return RESULT_BAD_JSON;
		}
	}
}
