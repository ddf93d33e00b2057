/*
 * Checks the preview screen for catalogue fonts. It covers what the screen shows for an online
 * font and a download that unpacks the files and marks both lists downloaded. It also covers a
 * download whose archive is missing, and delete from the local list. Tests start from
 * OnlineFontActivityTest.prepare and use its startOnline and open helpers. downloadedEarlier
 * writes the files a finished download leaves, so the delete tests need no download. FILES lists
 * those files relative to TALBERO, and the delete tests expect them and the font's apk to be gone.
 */
package com.talbero.toolbox.fontmanager.activity;

import static com.talbero.toolbox.fontmanager.Phone.meta;
import static com.talbero.toolbox.fontmanager.activity.OnlineFontActivityTest.open;
import static com.talbero.toolbox.fontmanager.activity.OnlineFontActivityTest.row;
import static com.talbero.toolbox.fontmanager.activity.OnlineFontActivityTest.startOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.FileDownloadMonitorThread;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreViewActivityTest {

	/**
	 * Paths are relative to Phone.TALBERO: the zh and en font files, then the meta file that links
	 * them to the catalogue entry.
	 */
	private static final String[] FILES = { "fonts/tianmei-zh.ttf", "fonts/tianmei-en.ttf", "tianmei.meta" };

	@Before
	public void setUp() throws Exception {
		OnlineFontActivityTest.prepare();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	private static String text(PreViewActivity preview, int id) {
		return ((TextView) preview.findViewById(id)).getText().toString();
	}

	@Test
	public void showsAnOnlineFont() {
		OnlineFontActivity online = startOnline();
		PreViewActivity preview = open(online, 0);
		assertEquals("甜美字体", text(preview, R.id.title_text));
		assertEquals("字体来源于示例字库", text(preview, R.id.title_from));
		assertEquals("下载甜美字体", text(preview, R.id.btn_use));
		assertEquals(View.GONE, preview.findViewById(R.id.btn_delete).getVisibility());
		// The preview image loads asynchronously, so the test waits for a bitmap background on the
		// preview text.
		Phone.waitUntil(() -> preview.findViewById(R.id.tv_preview_online).getBackground() instanceof BitmapDrawable);

		// The second catalogue entry must hide title_from, unlike the first, which shows its
		// source line.
		assertEquals(View.GONE, open(online, 1).findViewById(R.id.title_from).getVisibility());
	}

	@Test
	public void downloadsUnpacksAndMarksTheFontDownloaded() {
		OnlineFontActivity online = startOnline();
		// The local tab is built so its static nativeAdapter exists. The test later reads row 0
		// from it to see the download appear in the local list as well.
		Robolectric.buildActivity(NativeFontActivity.class).setup();
		PreViewActivity preview = open(online, 0);
		Button use = preview.findViewById(R.id.btn_use);
		use.performClick();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The first download's notification has id 0; the second download checked below uses id 1.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals("正在下载，请稍后...", notification.tickerText.toString());
		assertEquals("字体下载中，通知栏可查看进度", use.getText().toString());
		// A second tap while the font is still downloading must be answered with the 该字体正在下载
		// toast.
		use.performClick();
		assertEquals("该字体正在下载", ShadowToast.getTextOfLatestToast());

		// The button text changing to 更换为该字体 marks the end of download and unpacking. After it,
		// the test checks the delete button, the notification's done icon, the three files, and
		// that the name has left isLoadingFonts.
		Phone.waitUntil(() -> "更换为该字体".equals(use.getText().toString()));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_delete).getVisibility());
		assertEquals(R.drawable.img_downloadicon_ok, notification.icon);
		for (String file : FILES) {
			assertTrue(file, new File(Phone.TALBERO, file).exists());
		}
		assertFalse(AppUtil.isLoadingFonts.contains("甜美字体"));
		// The online row updates asynchronously, so the test waits for it. The local adapter is
		// read directly, with getView at position 0, no reused view and no parent.
		Phone.waitUntil(() -> row(online, 0, R.id.tv_font_info).getText().toString().endsWith("已下载"));
		View local = NativeFontActivity.nativeAdapter.getView(0, null, null);
		assertEquals("4.09MB  已下载", ((TextView) local.findViewById(R.id.tv_font_info)).getText().toString());

		// a second download's notification hands on its own font
		open(online, 1).findViewById(R.id.btn_use).performClick();
		Notification second = shadowOf(nm).getNotification(1);
		// The notification's content intent carries the font name in the same name extra
		// MainTabActivityTest passes to onNewIntent. Each notification must name its own font, not
		// the first download's.
		assertEquals("清新字体", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("name"));
		// Waits for the second download to finish so its work is not still running when the test
		// ends.
		Phone.waitUntil(() -> !AppUtil.isLoadingFonts.contains("清新字体"));
	}

	@Test
	public void entryWhoseFilesAreMissingStaysNotDownloaded() throws Exception {
		// With the archive deleted from the served folder, the download cannot succeed. Phone.join
		// waits for the FileDownloadMonitorThread before the test checks that nothing was unpacked
		// and the row still reads 未下载.
		new File(OnlineFontActivityTest.web, "fontapp.example/fonts/tianmei.zip").delete();
		OnlineFontActivity online = startOnline();
		PreViewActivity preview = open(online, 0);
		preview.findViewById(R.id.btn_use).performClick();
		Phone.join(FileDownloadMonitorThread.class);
		assertFalse(new File(Phone.FONTS, "tianmei-zh.ttf").exists());
		assertEquals(View.GONE, preview.findViewById(R.id.btn_delete).getVisibility());
		assertEquals("4.09MB  未下载", row(online, 0, R.id.tv_font_info).getText().toString());
	}

	/** 甜美字体 downloaded on an earlier start. */
	private static void downloadedEarlier() throws Exception {
		// Both font files are copies of Droid; only their names and the meta file tie them to
		// 甜美字体. The empty apk named after the font is also expected to go on delete.
		Files.copy(Phone.DROID.toPath(), new File(Phone.TALBERO, FILES[0]).toPath());
		Files.copy(Phone.DROID.toPath(), new File(Phone.TALBERO, FILES[1]).toPath());
		Files.write(new File(Phone.TALBERO, "tianmei.meta").toPath(), meta("tianmei", "甜美字体").getBytes(StandardCharsets.UTF_8));
		new File(Phone.TALBERO, "甜美字体.apk").createNewFile();
	}

	@Test
	public void deleteRemovesTheFilesRefreshesBothListsAndCloses() throws Exception {
		downloadedEarlier();
		OnlineFontActivity online = startOnline();
		NativeFontActivity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		assertTrue(row(online, 0, R.id.tv_font_info).getText().toString().endsWith("已下载"));
		// The preview is opened from the local list. Delete must then empty nativeAdapter and turn
		// the online row back to 未下载.
		PreViewActivity preview = open(local, 0);

		preview.findViewById(R.id.btn_delete).performClick();
		// Delete asks for confirmation in a dialog, and btn_sure on the latest dialog confirms it.
		// The preview finishes only after the work ends, so the test waits for isFinishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Phone.waitUntil(preview::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		for (String file : new String[] { FILES[0], FILES[1], FILES[2], "甜美字体.apk" }) {
			assertFalse(file, new File(Phone.TALBERO, file).exists());
		}
		assertEquals(0, NativeFontActivity.nativeAdapter.getCount());
		Phone.waitUntil(() -> row(online, 0, R.id.tv_font_info).getText().toString().endsWith("未下载"));
	}

	@Test
	public void deleteWorksForACatalogueEntryWithoutAChineseName() throws Exception {
		File catalogue = new File(OnlineFontActivityTest.web, "fontapp.example/jump.jsp/107007");
		String json = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
		// Strips the zhttfName field from the served catalogue before the list loads, so the
		// tianmei entry has no Chinese file name. Delete must still remove the en file, the meta
		// file and the apk; the zh file is left out of the checks.
		Files.write(catalogue.toPath(), json.replace("\"zhttfName\":\"tianmei-zh.ttf\",", "").getBytes(StandardCharsets.UTF_8));
		downloadedEarlier();
		startOnline();
		PreViewActivity preview = open(Robolectric.buildActivity(NativeFontActivity.class).setup().get(), 0);
		preview.findViewById(R.id.btn_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Phone.waitUntil(preview::isFinishing);
		for (String file : new String[] { FILES[1], FILES[2], "甜美字体.apk" }) {
			assertFalse(file, new File(Phone.TALBERO, file).exists());
		}
	}
}
