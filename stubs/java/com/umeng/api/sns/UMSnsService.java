// Stand-in for the sharing SDK (not available): only logs the text it is asked to share.
package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

public class UMSnsService {

	public static void shareToSina(Context context, String content, Object listener) {
		Log.d("stub", "UMSnsService.shareToSina " + content);
	}
}
