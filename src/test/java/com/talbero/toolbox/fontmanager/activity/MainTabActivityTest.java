/*
 * Drives MainTabActivity under Robolectric to check four behaviours: tab switching through the
 * four bottom buttons, the options menu and moveToTab; back twice to exit; the quit menu item; and
 * the intent a download notification sends. Each test gets a new activity, built after Phone is
 * set up and serving, and tearDown stops that server. assertCurrent links the tab host's current
 * index to the icon backgrounds. The four arrays are parallel and indexed by tab number, so entry
 * i of BUTTONS, ICONS, PLAIN and CHECKED must all belong to tab i.
 */
package com.talbero.toolbox.fontmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	/**
	 * Indexed by tab number. buttonsAndMenuSwitchTabs clicks BUTTONS[tab] and expects tab to
	 * become current, so this order must match the activity's tab order.
	 */
	private static final int[] BUTTONS = { R.id.home_layout_online, R.id.home_layout_nativt, R.id.home_layout_size,
			R.id.home_layout_setting };
	private static final int[] ICONS = { R.id.iv_fonts_online, R.id.iv_fonts_native, R.id.iv_fonts_size_color,
			R.id.iv_fonts_setting };
	private static final int[] PLAIN = { R.drawable.main_online, R.drawable.main_native, R.drawable.main_fontset,
			R.drawable.main_setting };
	private static final int[] CHECKED = { R.drawable.main_online_check, R.drawable.main_native_check,
			R.drawable.main_fontset_check, R.drawable.main_setting_check };

	private MainTabActivity activity;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		Phone.serve();
		// setup() runs the activity through create, start and resume, so the tab host and views
		// are ready when each test body starts.
		activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/**
	 * Checks the tab index and the icons together. Only the icon at that index may show its
	 * checked drawable. For tab 2, icon 2 must come from CHECKED[2], and icons 0, 1 and 3 from
	 * PLAIN.
	 */
	private void assertCurrent(int tab) {
		assertEquals(tab, activity.getTabHost().getCurrentTab());
		for (int i = 0; i < ICONS.length; i++) {
			ImageView icon = activity.findViewById(ICONS[i]);
			// getCreatedFromResId gives the resource id the background was created from, so icons
			// are compared by drawable resource, not by pixels.
			assertEquals(i == tab ? CHECKED[i] : PLAIN[i], shadowOf(icon.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void startsOnTheOnlineTabWithFourTabButtons() {
		for (int id : BUTTONS) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertCurrent(MainTabActivity.TAB_ONLINE);
	}

	@Test
	public void buttonsAndMenuSwitchTabs() {
		// Visits 1, 2, 3 and then 0, so every button is clicked once and each click moves away
		// from the tab shown before it.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			activity.findViewById(BUTTONS[tab]).performClick();
			assertCurrent(tab);
		}
		shadowOf(activity).clickMenuItem(3); // 字体大小
		assertCurrent(MainTabActivity.TAB_SIZE);
		// Going back to the online tab before each menu click makes each assertion prove the click
		// itself moved the tab. Items 4 and 5 both land on the setting tab, so without the reset
		// the second check would pass even if its click did nothing.
		activity.moveToTab(MainTabActivity.TAB_ONLINE);
		shadowOf(activity).clickMenuItem(4); // 字体还原
		assertCurrent(MainTabActivity.TAB_SETTING);
		activity.moveToTab(MainTabActivity.TAB_ONLINE);
		shadowOf(activity).clickMenuItem(5); // 功能设置
		assertCurrent(MainTabActivity.TAB_SETTING);
	}

	@Test
	public void backTwiceOrQuitFinishes() {
		// One ACTION_DOWN event is reused for both presses. The first press only shows the
		// back_again_to_exit toast and leaves the activity running; the second finishes it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals(activity.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());

		// A second activity is built because the first is already finishing, so the quit item is
		// checked on one that is not.
		MainTabActivity other = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		shadowOf(other).clickMenuItem(7); // 退出软件
		assertTrue(other.isFinishing());
	}

	@Test
	public void downloadNotificationOpensTheLocalTab() {
		// The name is put into the shared isLoadingFonts set first. The assertions then show that
		// handling an intent with type 1 and that name does two things: it switches to the native
		// tab and removes the name from the set.
		AppUtil.isLoadingFonts.add("甜美字体");
		Intent intent = new Intent(activity, MainTabActivity.class).putExtra("type", 1).putExtra("name", "甜美字体");
		activity.onNewIntent(intent);
		assertCurrent(MainTabActivity.TAB_NATIVE);
		assertFalse(AppUtil.isLoadingFonts.contains("甜美字体"));
	}
}
