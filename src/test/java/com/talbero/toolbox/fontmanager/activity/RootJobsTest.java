/*
 * Runs the jobs the app does through su against the file tree under Phone.ROOT. Each effect is
 * checked by comparing files byte for byte, or by reading Phone.suLog for lines such as reboot and
 * pm uninstall. font writes a downloaded font whose zh and en files differ by a tail, and
 * markSystemFonts makes the three system fonts distinct. preview opens the first downloaded font
 * and taps use, and button finds a dialog button by its text. setUp resets the static folders on
 * MainTabActivity and OnlineFontActivity, plus onlineAdapter and isLoadingFonts, since static
 * values can remain from an earlier test.
 */
package com.talbero.toolbox.fontmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs done through the phone's su: root check, backup, apply, restore, uninstall, reboot. */
@RunWith(RobolectricTestRunner.class)
public class RootJobsTest {

	/**
	 * SYS is the system fonts folder that applying a font writes. BACK receives the downloaded
	 * default font used by restore.
	 */
	private static final File SYS = new File(Phone.ROOT, "system/fonts");
	private static final File BACK = new File(Phone.TALBERO, "backFont");
	private FontManagerApp app;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		Phone.serve();
		// The app's data folder under Phone.ROOT is created up front, because applying a font logs
		// a reboot file in its files folder and the test reads that file's permissions.
		new File(Phone.ROOT, "data/data/com.talbero.toolbox.fontmanager").mkdirs();
		app = (FontManagerApp) RuntimeEnvironment.getApplication();
		AppUtil.isLoadingFonts.clear();
		// Cleared so the first-start test can wait for onlineAdapter to become non-null, which
		// signals that the catalogue has loaded.
		OnlineFontActivity.onlineAdapter = null;
		// set at start by MainTabActivity and the online tab
		MainTabActivity.sdFontFile = OnlineFontActivity.sdFontFile = Phone.FONTS;
		MainTabActivity.sdBackFontFile = BACK;
		Phone.FONTS.mkdirs();
		BACK.mkdirs();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/** A font as its download leaves it: base-zh.ttf and base-en.ttf (told apart by a tail) and a meta. */
	private static void font(String base, String name) throws IOException {
		// Each file is Droid with "zh" or "en" appended, so assertSame can tell which file landed
		// where. For example, en must reach DroidSans.ttf and Arial.ttf, and zh must reach
		// DroidSansFallback.ttf.
		for (String lang : new String[] { "zh", "en" }) {
			File ttf = new File(Phone.FONTS, base + "-" + lang + ".ttf");
			Files.copy(Phone.DROID.toPath(), ttf.toPath());
			Files.write(ttf.toPath(), lang.getBytes(), StandardOpenOption.APPEND);
		}
		Files.write(new File(Phone.TALBERO, base + ".meta").toPath(), Phone.meta(base, name).getBytes(StandardCharsets.UTF_8));
	}

	/** Tells the phone's system fonts apart from Droid and from each other by a tail. */
	private static void markSystemFonts() throws IOException {
		for (String name : new String[] { "DroidSans.ttf", "DroidSansFallback.ttf", "Arial.ttf" }) {
			// Appending each file's own name makes the three system fonts differ from Droid and
			// from each other, so a backup copied from the wrong file fails the byte compare.
			// APPEND without CREATE fails on a missing file, so these files must already exist in
			// SYS.
			Files.write(new File(SYS, name).toPath(), name.getBytes(), StandardOpenOption.APPEND);
		}
	}

	private static void assertSame(File expected, File actual) throws IOException {
		// Files.mismatch returns -1 only when both files hold the same bytes; otherwise it returns
		// the first differing position. The message names the file that was checked.
		assertEquals(actual.toString(), -1, Files.mismatch(expected.toPath(), actual.toPath()));
	}

	/** The button showing this text in a dialog on screen, or null. */
	private static Button button(String text) {
		// Walks every dialog shown so far, skips those no longer showing, and checks the three
		// button ids the app's dialogs use. A null result means no showing dialog has a button
		// with that text, which tests use to assert that a dialog closed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			for (int id : new int[] { R.id.btn_sure, R.id.btn_no, R.id.btn_tipButton }) {
				View view = dialog.isShowing() ? dialog.findViewById(id) : null;
				if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
					return (Button) view;
				}
			}
		}
		return null;
	}

	/** Waits for the stand-in su to log the line (reboot, pm ...). */
	private static void waitForLog(String line) {
		Phone.waitUntil(() -> {
			try {
				// Newlines on both sides make only a whole log line match. "reboot" does not match
				// the line ending in files/reboot, because there it follows a slash. The last log
				// line must end with a newline to be found.
				return ("\n" + Phone.suLog()).contains("\n" + line + "\n");
			} catch (IOException e) {
				// The lambda cannot throw a checked exception, so the IOException is wrapped to
				// fail the test.
				throw new AssertionError(e);
			}
		});
	}

	private PreViewActivity preview() throws IOException {
		// Takes the first font getDownFontsFromSD returns, which is the one font the test wrote
		// with font() beforehand.
		Intent intent = new Intent(app, PreViewActivity.class).putExtra("fontItem", AppUtil.getDownFontsFromSD().get(0));
		PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, intent).setup().get();
		preview.findViewById(R.id.btn_use).performClick(); // 更换为该字体
		return preview;
	}

	@Test
	public void rootCheckToastsOrOffersTheRootTool() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(main).clickMenuItem(1); // 权限检测
		assertEquals("已获取root权限", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		setting.findViewById(R.id.btn_checkroot).performClick();
		assertEquals("已获取root权限", ShadowToast.getTextOfLatestToast());

		Phone.setRooted(false);
		shadowOf(main).clickMenuItem(1);
		// Without root, the check shows a dialog offering the root tool. Its button starts a VIEW
		// intent whose data ends with from=107002 and closes the dialog. The 以后再说 button closes
		// the same dialog without starting anything.
		button("获取ROOT权限").performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("from=107002"));
		assertNull(button("获取ROOT权限"));
		setting.findViewById(R.id.btn_checkroot).performClick();
		button("以后再说").performClick();
		assertNull(button("以后再说"));
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void firstStartBacksUpTheFontsLoadsTheCatalogueAndRemovesFontPackages() throws Exception {
		markSystemFonts();
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.monotype.android.font.talbero.tianmei";
		shadowOf(app.getPackageManager()).installPackage(pkg);
		Robolectric.buildActivity(OnlineFontActivity.class).setup();
		// setUp leaves the first-start flags alone, so building the online tab runs the
		// first-start work. The test waits for the catalogue adapter and for the dialog offering
		// to remove the installed font package, which is listed in the package manager.
		Phone.waitUntil(() -> OnlineFontActivity.onlineAdapter != null && button("删除多余图标") != null);

		// Each backup must equal the system font it came from: zh from DroidSansFallback, en from
		// DroidSans, arial from Arial. The fontset folder must hold copies of all three plus
		// framework-res.apk.
		assertSame(new File(SYS, "DroidSansFallback.ttf"), new File(Phone.FONTS, "backup-zh.ttf"));
		assertSame(new File(SYS, "DroidSans.ttf"), new File(Phone.FONTS, "backup-en.ttf"));
		assertSame(new File(SYS, "Arial.ttf"), new File(Phone.FONTS, "backup-arial.ttf"));
		File fontset = new File(Phone.TALBERO, "fontset");
		for (String name : new String[] { "DroidSans.ttf", "DroidSansFallback.ttf", "Arial.ttf" }) {
			assertSame(new File(SYS, name), new File(fontset, name));
		}
		assertSame(new File(Phone.ROOT, "system/framework/framework-res.apk"), new File(fontset, "framework-res.apk"));
		assertEquals(2, OnlineFontActivity.onlineAdapter.getCount());

		button("删除多余图标").performClick();
		waitForLog("pm uninstall com.monotype.android.font.talbero.tianmei");
	}

	@Test
	public void applyingADownloadedFontWritesTheSystemFontsAndReboots() throws Exception {
		font("tianmei", "甜美字体");
		// The current name is set first, so the test can see it become the last font name once
		// 甜美字体 is applied.
		app.saveCurrentFontName("清新字体");
		preview();
		button("确认并重启").performClick();
		waitForLog("reboot");

		File en = new File(Phone.FONTS, "tianmei-en.ttf");
		assertSame(en, new File(SYS, "DroidSans.ttf"));
		assertSame(en, new File(SYS, "Arial.ttf"));
		assertSame(new File(Phone.FONTS, "tianmei-zh.ttf"), new File(SYS, "DroidSansFallback.ttf"));
		assertSame(en, new File(Phone.TALBERO, "fontset/DroidSans.ttf"));
		assertEquals("甜美字体", app.getCurrentFontName());
		assertEquals("清新字体", app.getLastFontName());
		// The su log must name the reboot file under the app's files folder, and that file must
		// not be writable by others.
		assertTrue(Phone.suLog().contains("/data/data/com.talbero.toolbox.fontmanager/files/reboot\n"));
		File reboot = new File(Phone.ROOT, "data/data/com.talbero.toolbox.fontmanager/files/reboot");
		assertFalse(Files.getPosixFilePermissions(reboot.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		// the names were saved before the one reboot
		Thread.sleep(500);
		// The half-second sleep and the looper idle let any late posted work run. A second reboot
		// would therefore show up in the count, which must be exactly one.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Phone.suLog().lines().filter("reboot"::equals).count());
	}

	@Test
	public void applyingWithoutRootOffersTheRootTool() throws Exception {
		font("tianmei", "甜美字体");
		Phone.setRooted(false);
		preview();
		// Without root, tapping use must offer the root tool instead of the confirm-and-reboot
		// dialog.
		assertNotNull(button("获取ROOT权限"));
		assertNull(button("确认并重启"));
	}

	@Test
	public void onSamsungApplyingInstallsTheFontPackage() throws Exception {
		// With a samsung manufacturer and brand, applying starts a package install of the font's
		// apk in TALBERO, and nothing goes through su, so the log stays empty.
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setBrand("samsung");
		font("tianmei", "甜美字体");
		File apk = new File(Phone.TALBERO, "甜美字体.apk");
		Files.write(apk.toPath(), new byte[] { 1 });
		Intent install = shadowOf(preview()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("", Phone.suLog());
	}

	@Test
	public void onMiuiApplyingWritesTheThemeFonts() throws Exception {
		// With MIUI as the build id, the fonts go to data/system/theme/fonts. The last check shows
		// the system DroidSans.ttf still matches Droid, so the system folder was left as it was.
		ShadowBuild.setId("MIUI");
		new File(Phone.ROOT, "data/system/theme").mkdirs();
		font("tianmei", "甜美字体");
		preview();
		button("确认并重启").performClick();
		waitForLog("reboot");
		File theme = new File(Phone.ROOT, "data/system/theme/fonts");
		assertSame(new File(Phone.FONTS, "tianmei-en.ttf"), new File(theme, "DroidSans.ttf"));
		assertSame(new File(Phone.FONTS, "tianmei-zh.ttf"), new File(theme, "DroidSansFallback.ttf"));
		assertSame(Phone.DROID, new File(SYS, "DroidSans.ttf"));
	}

	@Test
	public void restoringTheLastFont() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_fontlast).performClick();
		// With no last font name, the button only toasts. With names saved but no files on the
		// card it toasts again. Only after font() writes 甜美字体 does it offer the confirm dialog. A
		// new SettingActivity is built for each case.
		assertEquals("还没有更换过字体或上次为系统初始字体", ShadowToast.getTextOfLatestToast());

		app.saveLastFontName("甜美字体");
		app.saveCurrentFontName("清新字体");
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_fontlast).performClick();
		assertEquals("检测到上一次字体文件不存在", ShadowToast.getTextOfLatestToast());

		font("tianmei", "甜美字体");
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_fontlast).performClick();
		button("确认并重启").performClick();
		waitForLog("reboot");
		assertSame(new File(Phone.FONTS, "tianmei-en.ttf"), new File(SYS, "DroidSans.ttf"));
		assertSame(new File(Phone.FONTS, "tianmei-zh.ttf"), new File(SYS, "DroidSansFallback.ttf"));
		assertEquals("甜美字体", app.getCurrentFontName());
		assertEquals("清新字体", app.getLastFontName());
	}

	@Test
	public void restoringTheDefaultFontDownloadsItThenWritesItAndResetsSizeAndColour() throws Exception {
		markSystemFonts();
		app.saveCurrentFontName("甜美字体");
		// Colour and size are set away from their defaults, so the test can see them reset to -1
		// and 1.0 after the restore.
		Settings.saveDefaultColor(app, 0xff336699);
		Settings.saveDefaultSize(app, 1.5f);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first press downloads the default font into BACK and shows notification 1001. That
		// download must finish, with the name gone from isLoadingFonts and backFont.apk in BACK,
		// before the second press offers the confirm dialog.
		setting.findViewById(R.id.btn_fontback).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(1001));
		Phone.waitUntil(() -> !AppUtil.isLoadingFonts.contains("系统默认字体"));
		assertTrue(new File(BACK, "backFont.apk").exists());

		setting.findViewById(R.id.btn_fontback).performClick();
		button("确认并重启").performClick();
		waitForLog("reboot");
		// backfont-zh.ttf matching plain Droid shows it came from the download, not from the
		// marked system fonts, which carry tails.
		assertSame(Phone.DROID, new File(BACK, "backfont-zh.ttf"));
		assertSame(new File(BACK, "backfont-en.ttf"), new File(SYS, "DroidSans.ttf"));
		assertSame(new File(BACK, "backfont-en.ttf"), new File(SYS, "Arial.ttf"));
		assertSame(new File(BACK, "backfont-zh.ttf"), new File(SYS, "DroidSansFallback.ttf"));
		assertEquals(-1, Settings.getDefaultColor(app));
		assertEquals(1.0f, Settings.getDefaultSiez(app), 0);
		// After the restore, the current font name is "nothing" and the last name holds the font
		// that was current before.
		assertEquals("nothing", app.getCurrentFontName());
		assertEquals("甜美字体", app.getLastFontName());
	}
}
