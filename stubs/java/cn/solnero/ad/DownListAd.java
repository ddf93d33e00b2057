// Stand-in for the ad network's app list page (SDK not available): opens the given page with ACTION_VIEW.
package cn.solnero.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class DownListAd {

	public static final String LIST_URL = "http://fontapp.example/ad/list.jsp";

	public static void show(Context context) {
		show(context, LIST_URL);
	}

	public static void show(Context context, String url) {
		Log.d("stub", "DownListAd.show " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
