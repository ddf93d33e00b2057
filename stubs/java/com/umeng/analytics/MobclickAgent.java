// Stand-in for the analytics SDK (not available): only logs what it is asked.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	/**
	 * Umeng's real agent starts timing a session here, but this stub records nothing and only
	 * logs.
	 */
	public static void onResume(Context context) {
		Log.d("stub", "MobclickAgent.onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d("stub", "MobclickAgent.onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.d("stub", "MobclickAgent.onError");
	}
}
