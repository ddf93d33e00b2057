/*
 * Tests the daily new-font notification from its triggers down to the notification it posts. setUp
 * starts the Phone server, clears the static AlarmReciver.flag and turns on LogUtils, so the
 * service's "config" log lines can be counted. The helpers write the notify preference, count the
 * "action.AlarmReciver" broadcasts the shadow application has recorded, and work out how many
 * minutes remain until 20:30. Together the tests check that the boot delay depends on the notify
 * setting, that the alarm repeats daily, that a first start broadcasts only once, and that a
 * notification is posted only for a newer font version.
 */
package com.talbero.toolbox.fontmanager.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.util.Settings;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The new-font notification chain: boot -> action.AlarmReciver -> daily alarm -> FontManagerService. */
@RunWith(RobolectricTestRunner.class)
public class NewFontNotificationTest {

	private FontManagerApp app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		Phone.serve();
		app = (FontManagerApp) RuntimeEnvironment.getApplication();
		// flag is static and lives on between tests in the same JVM, so it is reset here for
		// firstStartSendsTheAlarmBroadcastOnce to count from zero.
		AlarmReciver.flag = 0;
		// Without logging the service writes no "fontVersion" lines under "config", and
		// serviceNotifiesOnlyANewerFontVersion counts those lines.
		LogUtils.enableLogging(true);
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	private void notify(boolean on) {
		Settings.saveIsNotity(on, app.getSharedPreferences("FontManager", Context.MODE_PRIVATE));
	}

	private long alarmBroadcasts() {
		// Counts every "action.AlarmReciver" broadcast sent since the application started, however
		// it was sent.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "action.AlarmReciver".equals(i.getAction()))
				.count();
	}

	/** Minutes from the clock's current minute to the next 20:30. */
	private static long minutesTo2030() {
		Calendar now = Calendar.getInstance();
		// Adding a full day before the modulo keeps the result from going negative. At 21:00 this
		// gives (1230 - 1260 + 1440) % 1440 = 1410, and at 19:45 it gives (1230 - 1140 - 45 +
		// 1440) % 1440 = 45.
		return (20 * 60 + 30 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE) + 24 * 60) % (24 * 60);
	}

	@Test
	public void bootSendsTheAlarmBroadcastAfterItsDelayOnlyWhenNotifying() {
		notify(false);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With notifying off, the first boot is only idled. The final count of exactly one shows
		// that this boot sent nothing.
		shadowOf(Looper.getMainLooper()).idle();
		notify(true);
		// The clock starts after the first boot, so the measured wait belongs to the second boot
		// alone.
		long start = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Phone.waitUntil(() -> alarmBroadcasts() > 0);
		// The alarm broadcast must not come before 20000 ms have passed since the boot broadcast.
		// waitUntil polls in real time, so this wait really runs.
		assertTrue(System.currentTimeMillis() - start >= 20000);
		assertEquals(1, alarmBroadcasts());
	}

	@Test
	public void alarmSchedulesTheServiceDailyAt2030() {
		// The minute is read both before and after the broadcast because it may roll over in
		// between. The alarm is accepted if it matches either reading.
		long before = minutesTo2030();
		app.sendBroadcast(new Intent("action.AlarmReciver"));
		shadowOf(Looper.getMainLooper()).idle();
		long after = minutesTo2030();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Integer division cuts the remaining time down to whole minutes, the same unit
		// minutesTo2030 returns.
		long minutes = (alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / 60000;
		assertTrue(minutes + " minutes", minutes == before || minutes == after);
		assertEquals(FontManagerService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void firstStartSendsTheAlarmBroadcastOnce() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertEquals(1, alarmBroadcasts());
		assertEquals(1, AlarmReciver.flag);
	}

	@Test
	public void serviceNotifiesOnlyANewerFontVersion() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notify(false);
		// Started with notifying off, the service must post nothing and log no "fontVersion" line.
		// The later counts of one notification and one log line check this.
		Robolectric.buildService(FontManagerService.class).create().startCommand(0, 1);
		notify(true);
		FontManagerService service = Robolectric.buildService(FontManagerService.class).create().startCommand(0, 2).get();
		assertSame(service, FontManagerService.getInstance());
		Phone.waitUntil(() -> shadowOf(manager).size() == 1);
		assertEquals(1, ShadowLog.getLogsForTag("config").stream().filter(l -> l.msg.startsWith("fontVersion")).count());
		// After the notification, the application holds version 2 as the last version it notified.
		assertEquals(2, app.getNotifyVersion());
		Notification notification = shadowOf(manager).getNotification(FontManagerService.MYSERVICE);
		assertEquals("新字体通知", notification.tickerText);
		TextView text = notification.contentView.apply(app, null).findViewById(R.id.tv_newfont);
		assertEquals("新字体上线啦：甜美字体、清新字体", text.getText().toString());

		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		main.get().moveToTab(MainTabActivity.TAB_NATIVE);
		// The notification's saved intent is sent to an activity that has been moved to the native
		// tab. It must switch that activity to the online tab.
		main.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals(MainTabActivity.TAB_ONLINE, main.get().getTabHost().getCurrentTab());

		manager.cancelAll();
		// A third start after the old notification was cancelled logs "fontVersion" again but
		// posts nothing, because the version is not newer than the stored 2.
		Robolectric.buildService(FontManagerService.class).create().startCommand(0, 3);
		Phone.waitUntil(() -> ShadowLog.getLogsForTag("config").stream().filter(l -> l.msg.startsWith("fontVersion"))
				.count() == 2);
		assertEquals(0, shadowOf(manager).size());
	}
}
