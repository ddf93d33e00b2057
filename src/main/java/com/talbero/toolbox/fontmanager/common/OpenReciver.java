/*
 * Broadcast receiver that, when notifications are enabled in Settings, waits 20 seconds on a new
 * thread and then sends a broadcast with the custom action action.AlarmReciver.
 */
package com.talbero.toolbox.fontmanager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.util.Settings;

/**
 * 收到广播后，若开启通知则延时发送定时器广播
 *
 *
 */
public class OpenReciver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtils.d("KeyDown", "reciver is started ");
		boolean isnotify = Settings.isNotify(context);
		if (isnotify) {
			// Sleeping off the main thread lets onReceive return at once. An interrupt skips the
			// broadcast.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(20000);
						context.sendBroadcast(new Intent(
								"action.AlarmReciver"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
}
