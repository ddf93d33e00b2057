// Stand-in for the feedback SDK (not available): only logs what it is asked.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Log.d("stub", "UMFeedbackService.openUmengFeedbackSDK");
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.d("stub", "UMFeedbackService.enableNewReplyNotification " + type);
	}
}
