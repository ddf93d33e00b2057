/*
 * Checks the ad parts of three tab screens against the stub server. With both switches on, the
 * banner, the ad layout and its button show, and the list ad button opens its page; with both
 * switches off, the online tab hides them. Ad state arrives from other threads, so each check
 * waits through Phone.waitUntil.
 */
package com.talbero.toolbox.fontmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.entity.OtherAds;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The ad config of the online, local and size tabs (the stub server's samples switch both on). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private File web;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		web = Phone.serve();
		// OtherAds.list is static and would otherwise keep entries from earlier tests.
		OtherAds.list.clear();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	private static void assertShown(Activity activity, int id) {
		// Waits rather than asserting once, because visibility changes only after the config
		// fetched on another thread is applied.
		Phone.waitUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	/** The start fetches the ad list (OtherAds) as the program does; the tab shows its entry fdsafsa. */
	private static void assertListAdOpens(Activity activity, int id) {
		assertShown(activity, id);
		Button button = activity.findViewById(id);
		assertEquals("精品应用推荐", button.getText().toString());
		button.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://fontapp.example/ad/app.jsp", page.getDataString());
	}

	/** Waits for the online tab's own work (loading the font list) to end before the next test resets the phone. */
	private static void waitForList(Activity online) {
		Phone.waitUntil(() -> ((ListView) online.findViewById(R.id.listView1)).getAdapter() != null);
	}

	@Test
	public void onlineTabShowsTheBannerOnlyWhenSwitchedOn() throws Exception {
		// a later start, with the system fonts backed up: the tab only loads its font list
		FontManagerApp app = (FontManagerApp) RuntimeEnvironment.getApplication();
		app.saveIsFirstStart(false);
		app.saveIsNewFirstStart(false);
		Phone.FONTS.mkdirs();
		for (String backup : new String[] { "backup-zh.ttf", "backup-en.ttf", "backup-arial.ttf" }) {
			new File(Phone.FONTS, backup).createNewFile();
		}
		Activity online = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
		assertShown(online, R.id.bannerAd);
		assertEquals(View.VISIBLE, online.findViewById(R.id.layout_ad).getVisibility());
		assertEquals("去广告", ((Button) online.findViewById(R.id.btn_ad)).getText().toString());
		assertEquals(View.VISIBLE, online.findViewById(R.id.btn_ad).getVisibility());

		// Rewrites the served config with both switches off; a second online screen is then built,
		// while the first one stays as it was.
		Files.write(new File(web, "fonttool.example/config/index").toPath(),
				"{\"adBannerSwitch\":0,\"adListSwitch\":0}".getBytes(StandardCharsets.UTF_8));
		Activity off = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
		// The stub banner logs BannerAd.hide under the tag stub, so waiting for that line shows
		// the off config has been applied before the GONE checks.
		Phone.waitUntil(() -> ShadowLog.getLogsForTag("stub").stream().anyMatch(l -> l.msg.equals("BannerAd.hide")));
		assertEquals(View.GONE, off.findViewById(R.id.bannerAd).getVisibility());
		assertEquals(View.GONE, off.findViewById(R.id.layout_ad).getVisibility());
		waitForList(online);
		waitForList(off);
	}

	@Test
	public void localTabShowsTheBannerAndTheListAd() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// The local tab reads OtherAds.list, which the MainTabActivity started here fills, so the
		// test waits for the list to arrive first.
		Phone.waitUntil(() -> !OtherAds.list.isEmpty());
		Activity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		assertShown(local, R.id.bannerAd);
		assertEquals(View.VISIBLE, local.findViewById(R.id.layout_ad).getVisibility());
		assertEquals(View.VISIBLE, local.findViewById(R.id.btn_ad).getVisibility());
		assertListAdOpens(local, R.id.btn_down_ad);
	}

	@Test
	public void sizeTabShowsTheListAd() {
		Robolectric.buildActivity(MainTabActivity.class).setup();
		Phone.waitUntil(() -> !OtherAds.list.isEmpty());
		Activity size = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		// On this tab the list ad is the btn_jinjie button rather than btn_down_ad.
		assertListAdOpens(size, R.id.btn_jinjie);
		// lets the tab's own preparation of the font files end before the next test resets the phone
		assertShown(size, R.id.layout_all);
	}
}
