/*
 * Wraps android.util.Log behind one static switch shared by the whole process; it starts off, so
 * nothing is logged until enableLogging(true) is called.
 */
package cn.solratra.base.util;

import android.util.Log;

/**
 * 日志输出，enableLogging(true) 之后才输出
 */
public class LogUtils {

	private static boolean enabled = false;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
