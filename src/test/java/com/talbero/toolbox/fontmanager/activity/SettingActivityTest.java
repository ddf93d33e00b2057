/*
 * Robolectric tests that drive SettingActivity through its checkbox and buttons, starting each
 * test from Phone.setUp(true) and a freshly set-up activity. The checkbox test reads the saved
 * choice back through Settings and through a second activity. The feedback and share buttons are
 * checked only through the messages they log under the "stub" tag. The more-apps and root-tool
 * buttons are checked through the VIEW intent each one starts.
 */
package com.talbero.toolbox.fontmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity activity;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * True when any message logged under the "stub" tag so far starts with the given prefix, so
	 * several calls can each find a different message in the same log.
	 */
	private static boolean logged(String start) {
		return ShadowLog.getLogsForTag("stub").stream().anyMatch(log -> log.msg.startsWith(start));
	}

	/**
	 * Clicks a button and checks the page it opens. getNextStartedActivity removes the intent it
	 * returns, so two calls in a row each see only their own click.
	 */
	private void assertOpens(int button, String from) {
		activity.findViewById(button).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// The query string has to begin straight after JUMPBROWSE and end with the button's own
		// from code, so for example "107001" for more apps.
		assertTrue(page.getDataString(), page.getDataString().startsWith(AppUtil.JUMPBROWSE + "?"));
		assertTrue(page.getDataString(), page.getDataString().endsWith("&from=" + from));
		// the channel and software ids reach the page as parameters of their own
		int sid = ((FontManagerApp) activity.getApplication()).getSid();
		assertEquals(String.valueOf(sid), page.getData().getQueryParameter("sid"));
		assertEquals("Android", page.getData().getQueryParameter("platform"));
	}

	@Test
	public void newFontCheckboxShowsAndSavesTheChoice() {
		CheckBox box = activity.findViewById(R.id.setting_cb_newfont);
		assertTrue(box.isChecked());
		box.performClick();
		assertFalse(Settings.isNotify(activity));
		// A second activity reads the checkbox state when it is created, so this shows the click
		// was saved and not only kept in the view.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.setting_cb_newfont)).isChecked());
	}

	@Test
	public void feedbackAndShareGoToTheirServices() {
		activity.findViewById(R.id.btn_connect).performClick();
		assertTrue(logged("UMFeedbackService.openUmengFeedbackSDK"));
		activity.findViewById(R.id.btn_share).performClick();
		assertTrue(logged("UMSnsService.shareToSina 我在用字体管家-Android版修改手机字体"));
		// The shared link's from code is checked separately from the share text, because the
		// message only starts with that text.
		assertTrue(ShadowLog.getLogsForTag("stub").stream().anyMatch(log -> log.msg.endsWith("&from=107006")));
	}

	@Test
	public void moreAppsAndRootToolOpenTheirPages() {
		assertOpens(R.id.btn_more, "107001");
		assertOpens(R.id.btn_root, "107003");
	}
}
