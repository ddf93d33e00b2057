// Stand-in for the feedback SDK's reply notification kinds (SDK not available).
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, Notification
}
