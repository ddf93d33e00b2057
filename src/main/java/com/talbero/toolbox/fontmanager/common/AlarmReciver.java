/*
 * Broadcast receiver that schedules a daily repeating alarm which starts FontManagerService. On
 * each broadcast it works out how long remains until the next 20:30 wall-clock time. It adds that
 * delay to the time since boot and registers the alarm with a one-day repeat. Each broadcast
 * registers the same PendingIntent again, so AlarmManager replaces the earlier alarm instead of
 * adding a second one. The static counter records how many times this has run.
 */
package com.talbero.toolbox.fontmanager.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.solratra.base.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReciver extends BroadcastReceiver {
	private static final int NOTIFYHOUR = 20;// 通知开始时间
	private static final int NOTIFYMIN = 30;// 通知开始分钟数
	public static int flag = 0;// 定时器开启次数

	@Override
	public void onReceive(Context context, Intent intent) { // 设置每天定时启动服务
		LogUtils.d("KeyDown", "AlarmReciver is create");
		int requestCode = 0;
		long curTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(new Date(curTime));
		String[] split = time.split(":");
		int hour = Integer.parseInt(split[0]);
		int min = Integer.parseInt(split[1]);
		int sleepTime = 0;
		// Up to and including 20:30 the wait is the plain difference, and a negative minute part
		// borrows from the hour. For example, at 19:45 it is 1*3600 + (-15)*60 = 2700 s, which is
		// 45 minutes.
		if (hour < NOTIFYHOUR || (hour == NOTIFYHOUR && min <= NOTIFYMIN)) {
			int sleepHour = NOTIFYHOUR - hour;
			int sleepMin = NOTIFYMIN - min;
			sleepTime = (sleepHour * 60 * 60 + sleepMin * 60) * 1000;
		} else {
			// After 20:30 the wait runs to midnight and then on to 20:30. At 21:00 that is 2 h +
			// 60 min + 20.5 h = 23.5 h. The largest value, at 20:31, is 82,740,000 ms, so the int
			// does not overflow.
			sleepTime = ((23 - hour) * 60 * 60 + (60 - min) * 60
					+ NOTIFYHOUR * 60 * 60 + NOTIFYMIN * 60) * 1000;
		}
		// 重复提醒
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);// 警报管理器

		// 定时启动的服务
		Intent alarmintent = new Intent(context.getApplicationContext(),
				FontManagerService.class);

		PendingIntent pendIntent = PendingIntent.getService(context
				.getApplicationContext(), requestCode, alarmintent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME_WAKEUP counts from boot, so the delay is added to elapsedRealtime
		// rather than to currentTimeMillis.
		long triggerAtTime = SystemClock.elapsedRealtime() + sleepTime;
		LogUtils.d("KeyDown", "triggeTime = " + triggerAtTime);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime, AlarmManager.INTERVAL_DAY, pendIntent);// 指定的消息通过pendIntent在固定时间得到执行
		flag++;
	}
}
