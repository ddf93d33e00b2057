/*
 * Checks the online catalogue tab and provides the helpers the other activity tests import.
 * prepare sets up a later start with the catalogue served. startOnline builds the tab and waits
 * for its two rows. row and badge read views inside a list row, and open taps a row and builds the
 * preview it started. The tests cover row names, images, size and state text, and language badges,
 * then an empty meta file, a missing network with retry, and a missing card. web keeps the served
 * folder so tests can delete files from it before an activity loads them.
 */
package com.talbero.toolbox.fontmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.util.AppUtil;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineFontActivityTest {

	/**
	 * Static so other test classes can reach it after calling prepare. It is reassigned on every
	 * prepare, so it always names the folder served for the current test.
	 */
	static File web;

	/**
	 * A rooted phone on a later start (first-start flags cleared, system fonts backed up, as the
	 * earlier start left them), serving the sample catalogue.
	 */
	static void prepare() throws IOException {
		Phone.setUp(true);
		web = Phone.serve();
		Phone.FONTS.mkdirs();
		// The three backup names are created as empty files. Only their presence is set up here,
		// not their contents.
		for (String backup : new String[] { "backup-zh.ttf", "backup-en.ttf", "backup-arial.ttf" }) {
			new File(Phone.FONTS, backup).createNewFile();
		}
		FontManagerApp app = (FontManagerApp) RuntimeEnvironment.getApplication();
		// Both flags are stored through the test's application object, so every activity built
		// later in the same test sees them cleared.
		app.saveIsFirstStart(false);
		app.saveIsNewFirstStart(false);
		// sdFontFile and isLoadingFonts are static, so they are reset here. Otherwise a folder or
		// a font name left by an earlier test would carry into this one.
		MainTabActivity.sdFontFile = Phone.FONTS;
		AppUtil.isLoadingFonts.clear();
	}

	/**
	 * Waits until the list has two row views, one per entry in the sample catalogue. A test that
	 * changes the catalogue to another entry count will not get past this wait.
	 */
	static OnlineFontActivity startOnline() {
		OnlineFontActivity online = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
		ListView list = online.findViewById(R.id.listView1);
		Phone.waitUntil(() -> list.getChildCount() == 2);
		return online;
	}

	/**
	 * getChildAt counts only row views currently laid out, so row must be a position on screen;
	 * both catalogue rows are.
	 */
	static TextView row(Activity activity, int row, int id) {
		ListView list = activity.findViewById(R.id.listView1);
		return list.getChildAt(row).findViewById(id);
	}

	/**
	 * Badges are compared by the drawable resource id their background was created from.
	 */
	static int badge(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Taps a row of the activity's list and starts the preview it asks for. */
	static PreViewActivity open(Activity activity, int row) {
		ListView list = activity.findViewById(R.id.listView1);
		// performItemClick calls the list's click listener as a tap would. Robolectric records the
		// activity this starts instead of launching it, so the intent is read back with
		// getNextStartedActivity and the preview is built from it by hand.
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no preview started", intent);
		return Robolectric.buildActivity(PreViewActivity.class, intent).setup().get();
	}

	@Before
	public void setUp() throws Exception {
		prepare();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	@Test
	public void listsTheCatalogueWithSizeStateBadgesAndImage() {
		// The second entry's row image is deleted from the served folder before the list loads.
		// Row 1 then shows its text name with no background, while row 0 gets its image and an
		// empty name.
		new File(web, "fontapp.example/fonts/qingxin-item.png").delete();
		OnlineFontActivity online = startOnline();
		// Row images load asynchronously, so the test waits until row 0's name view has a bitmap
		// background.
		Phone.waitUntil(() -> row(online, 0, R.id.tv_font_name).getBackground() instanceof BitmapDrawable);
		assertEquals("", row(online, 0, R.id.tv_font_name).getText().toString());
		assertEquals("清新字体", row(online, 1, R.id.tv_font_name).getText().toString());
		assertNull(row(online, 1, R.id.tv_font_name).getBackground());
		for (int i = 0; i < 2; i++) {
			assertEquals("4.09MB  未下载", row(online, i, R.id.tv_font_info).getText().toString());
			assertEquals(R.drawable.img_issur_zh, badge(row(online, i, R.id.img_simple)));
			assertEquals(R.drawable.img_issur_en, badge(row(online, i, R.id.img_english)));
		}
		// Both entries get the same simplified and English badges; they differ only in the hard
		// badge.
		assertEquals(R.drawable.img_istsur_tw, badge(row(online, 0, R.id.img_hard)));
		assertEquals(R.drawable.img_notsur_tw, badge(row(online, 1, R.id.img_hard)));
	}

	@Test
	public void anUnreadableMetaFileLeavesTheCatalogueListed() throws Exception {
		// An empty .meta file in TALBERO must not stop the list: the first row still loads and
		// reads as 未下载.
		new File(Phone.TALBERO, "cut.meta").createNewFile();
		assertEquals("4.09MB  未下载", row(startOnline(), 0, R.id.tv_font_info).getText().toString());
	}

	@Test
	public void withoutNetworkShowsTheNoNetworkViewAndRetries() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// A null active network makes the activity treat itself as offline at start, so it shows
		// layout_notnet and the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		OnlineFontActivity online = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
		assertEquals(View.VISIBLE, online.findViewById(R.id.layout_notnet).getVisibility());
		assertEquals("网络连接失败，请检查您的手机网络是否正常。", ShadowToast.getTextOfLatestToast());

		// Connectivity is restored before btn_sure is clicked, so the retry finds a network, loads
		// both rows and hides layout_notnet.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		online.findViewById(R.id.btn_sure).performClick();
		ListView list = online.findViewById(R.id.listView1);
		Phone.waitUntil(() -> list.getChildCount() == 2);
		assertEquals(View.GONE, online.findViewById(R.id.layout_notnet).getVisibility());
	}

	@Test
	public void withoutSdCardShowsTheNoCardText() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		OnlineFontActivity online = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
		// Idles the main looper so work the activity posted during start runs before the text,
		// layout and toast are checked.
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = online.findViewById(R.id.tv_no_font);
		assertEquals("未检测到您手机中的SD卡，请确认并重启字体管家", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.GONE, online.findViewById(R.id.layout_all).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("sd卡"));
	}
}
