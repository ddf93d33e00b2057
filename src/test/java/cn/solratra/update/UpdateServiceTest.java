/*
 * Runs the app's update check against a served answer whose versionCode each test sets. An equal
 * code must stay quiet at start and show its toast from settings, and a higher one must show the
 * dialog whose button opens the apk address. Finished checks are counted by log lines under the
 * tag update, which is why setUp turns logging on.
 */
package cn.solratra.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.activity.SettingActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The update check: silent at start (MainTabActivity), manual from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private File web;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		web = Phone.serve();
		LogUtils.enableLogging(true);
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/** The update server's answer; the app's own versionCode is 1. */
	private void latest(int versionCode) throws IOException {
		Files.write(new File(web, "fontapp.example/update/index").toPath(), ("{\"versionCode\":" + versionCode
				+ ",\"txt\":\"新版说明\",\"url\":\"http://fontapp.example/fonts/app.apk\"}").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each finished check is expected to log once under that tag, so count is the number of checks
	 * so far.
	 */
	private static void waitForChecks(int count) {
		Phone.waitUntil(() -> ShadowLog.getLogsForTag("update").size() == count);
	}

	/** The dialog offering the newer version, whose button opens its download. */
	private static void assertOffered(Activity activity) {
		Phone.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版说明", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click posts its work to the main looper, which has to run before the started
		// activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://fontapp.example/fonts/app.apk", download.getDataString());
	}

	@Test
	public void startChecksSilently() throws Exception {
		latest(1);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// A served code equal to the app's must leave no toast and no dialog once the check has
		// logged.
		waitForChecks(1);
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		latest(2);
		assertOffered(Robolectric.buildActivity(MainTabActivity.class).setup().get());
	}

	@Test
	public void settingsChecksManually() throws Exception {
		latest(1);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// Waiting for the start's own check first keeps its result from mixing with the settings
		// screen's checks.
		waitForChecks(1);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_cheack_update).performClick();
		Phone.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Only the served file changes; the same settings screen checks again and must now offer
		// the update.
		latest(2);
		settings.findViewById(R.id.btn_cheack_update).performClick();
		assertOffered(settings);
	}
}
