package com.talbero.toolbox.fontmanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.activity.FontSettingActivity;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.activity.NativeFontActivity;
import com.talbero.toolbox.fontmanager.activity.OnlineFontActivity;
import com.talbero.toolbox.fontmanager.activity.PreViewActivity;
import com.talbero.toolbox.fontmanager.activity.SettingActivity;
import com.talbero.toolbox.fontmanager.common.FontManagerService;
import com.talbero.toolbox.fontmanager.entity.FontItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import wap.appwall.WallActivity;
import wap3.parse.arsc.bean.ResPackage;
import wap3.parse.arsc.bean.ResResource;
import wap3.parse.arsc.bean.ResScalarValue;
import wap3.parse.arsc.bean.ResValuesFile;
import wap3.parse.arsc.utils.ARSCDecoder;
import wap3.parse.arsc.utils.MyRandomAccessFile;

/**
 * The start (see README): runs the app in Robolectric on a rooted phone with the stub server, shows
 * MainTabActivity and then each tab activity on its own, then does the app's jobs one after another,
 * printing each screen's visible texts, what was tapped and what the screen or phone shows after, and
 * writing PNGs under target/screens/ when Robolectric draws natively (-DgraphicsMode=NATIVE). Not part
 * of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final File SCREENS = new File("target/screens");
	private static final String WALL_APP = "com.example.wallapp";

	private final FontManagerApp app = (FontManagerApp) RuntimeEnvironment.getApplication();
	private File web;
	private OnlineFontActivity online;
	private int suLogShown;

	@Test
	public void start() throws Exception {
		Phone.setUp(true);
		web = Phone.serve();
		fontPackage("tianmei", "甜美字体");
		fontPackage("qingxin", "清新字体");
		wallApp();
		SCREENS.mkdirs();
		try {
			show("MainTabActivity", Robolectric.buildActivity(MainTabActivity.class).setup().get());
			online = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
			show("OnlineFontActivity", online);
			show("NativeFontActivity", Robolectric.buildActivity(NativeFontActivity.class).setup().get());
			show("FontSettingActivity", Robolectric.buildActivity(FontSettingActivity.class).setup().get());
			show("SettingActivity", Robolectric.buildActivity(SettingActivity.class).setup().get());
			catalogue();
			applyFont();
			sizeAndColour();
			settings();
			appWall();
		} finally {
			Phone.stopServer();
		}
	}

	private void catalogue() throws IOException {
		System.out.println("== Job: online list, download, local list, delete");
		Phone.waitUntil(() -> ((ListView) online.findViewById(R.id.listView1)).getChildCount() == 2);
		say("online list: " + rows(online));
		PreViewActivity preview = download(0);
		Phone.waitUntil(() -> rows(online).contains("已下载"));
		say("online list: " + rows(online));
		show("PreViewActivity-downloaded", preview);
		NativeFontActivity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		Phone.waitUntil(() -> ((ListView) local.findViewById(R.id.listView1)).getChildCount() == 1);
		show("NativeFontActivity-downloaded", local);
		preview = open(local, 0);
		TextView text = preview.findViewById(R.id.tv_preview_online);
		Phone.waitUntil(() -> text.getTypeface() != null);
		say("tap its row -> preview " + text(preview.findViewById(R.id.title_text)) + ", \"" + flat(text)
				+ "\" in the font's typeface");
		preview.findViewById(R.id.btn_delete).performClick();
		say("tap 删除 -> " + tap(R.id.btn_sure));
		Phone.waitUntil(preview::isFinishing);
		say("tap 确定 -> " + ShadowToast.getTextOfLatestToast() + ", preview closed; talbero/fonts: " + fonts());
		Phone.waitUntil(() -> !rows(online).contains("已下载"));
		say("local list: " + NativeFontActivity.nativeAdapter.getCount() + " fonts; online list: " + rows(online));
	}

	private void applyFont() throws IOException {
		System.out.println("== Job: apply a downloaded font");
		suLogShown = suLog().length();
		download(1).findViewById(R.id.btn_use).performClick();
		say("tap 更换为该字体 -> " + tap(R.id.btn_sure));
		say("tap 确认并重启 -> su.log: " + suLogged());
		for (String name : new String[] { "DroidSans.ttf", "Arial.ttf", "DroidSansFallback.ttf" }) {
			for (File font : Phone.FONTS.listFiles()) {
				if (!font.getName().startsWith("backup") && Files.mismatch(font.toPath(),
						new File(Phone.ROOT, "system/fonts/" + name).toPath()) == -1) {
					say("system/fonts/" + name + " is now a copy of " + font.getName());
				}
			}
		}
		say("current font: " + app.getCurrentFontName());
	}

	private void sizeAndColour() throws Exception {
		System.out.println("== Job: font size and colour");
		FontSettingActivity tab = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		Phone.waitUntil(() -> tab.findViewById(R.id.layout_all).isShown() && !tab.findViewById(R.id.progress).isShown());
		TextView preview = tab.findViewById(R.id.tv_fontsize);
		say("size tab: " + size(preview));
		tab.findViewById(R.id.btn_addfont).performClick();
		say("tap 增大 -> " + size(preview));
		show("FontSettingActivity-bigger", tab);
		tab.findViewById(R.id.btn_fontblue).performClick();
		String colour = String.format("#%08x", preview.getCurrentTextColor());
		say("tap the blue button -> preview colour " + colour);
		tab.findViewById(R.id.btn_surefont).performClick();
		say("tap 确定并重启 -> " + tap(R.id.btn_sure));
		say("tap 确定并重启 -> su.log: " + suLogged());
		File system = new File(Phone.ROOT, "system");
		say("system/fonts/DroidSansFallback.ttf unitsPerEm " + unitsPerEm(new File(system, "fonts/DroidSansFallback.ttf")));
		say("pushed system/framework-res.apk: colour entries holding " + colour + ": "
				+ colours(new File(system, "framework-res.apk"), colour) + "; Debian's: " + colours(Phone.FRAMEWORK, colour));
	}

	private void settings() {
		System.out.println("== Job: settings, update check, new-font notification");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.btn_cheack_update).performClick();
		Phone.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		say("tap 检查更新 -> " + tap(android.R.id.button1));
		say("tap 立即下载 -> opens " + shadowOf(settings).getNextStartedActivity().getDataString());
		for (int button : new int[] { R.id.btn_share, R.id.btn_connect }) {
			settings.findViewById(button).performClick();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("stub");
			say("tap " + text(settings.findViewById(button)) + " -> " + logs.get(logs.size() - 1).msg);
		}
		settings.findViewById(R.id.btn_more).performClick();
		say("tap 更多应用 -> opens " + shadowOf(settings).getNextStartedActivity().getDataString());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		say("the daily alarm AlarmReciver set at start starts " + service.getComponent().getShortClassName());
		Robolectric.buildService(FontManagerService.class, service).create().startCommand(0, 1);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Phone.waitUntil(() -> shadowOf(notifications).getNotification(FontManagerService.MYSERVICE) != null);
		Notification notification = shadowOf(notifications).getNotification(FontManagerService.MYSERVICE);
		say("-> notification " + notification.tickerText + ": "
				+ flat(notification.contentView.apply(app, new FrameLayout(app))));
	}

	private void appWall() throws Exception {
		System.out.println("== Job: earn coins on the app wall, remove the ads (online tab)");
		View banner = online.findViewById(R.id.bannerAd);
		Phone.waitUntil(banner::isShown);
		online.findViewById(R.id.btn_ad).performClick();
		say("tap 去广告 -> " + tap(R.id.dialog_btn_left));
		Intent intent = shadowOf(online).getNextStartedActivity();
		WallActivity wall = Robolectric.buildActivity(WallActivity.class, intent).setup().get();
		say("tap 免费获取大量金币 -> WallActivity: " + flat(wall.findViewById(R.id.wall_title_center)));
		WebView page = wall.findViewById(R.id.webView);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://wall.example/apps/wallapp.apk?appname="
				+ "%E7%A4%BA%E4%BE%8B%E5%BA%94%E7%94%A8&adid=7&fenshu=20&bao=" + WALL_APP);
		say("tap the page's link to 示例应用 (20 coins) -> " + ShadowToast.getTextOfLatestToast());
		Phone.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		say("downloaded -> installer opens " + shadowOf(app).getNextStartedActivity().getData());
		ComponentName main = new ComponentName(WALL_APP, WALL_APP + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WALL_APP)));
		shadowOf(Looper.getMainLooper()).idle();
		say("installed -> launches " + shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
		online.findViewById(R.id.btn_ad).performClick();
		say("tap 去广告 -> " + tap(R.id.dialog_btn_left));
		say("tap 免费兑换 -> " + ShadowToast.getTextOfLatestToast());
		online.findViewById(R.id.btn_ad).performClick();
		if (banner.isShown() || online.findViewById(R.id.layout_ad).isShown()) {
			throw new AssertionError("the ads still show");
		}
		say("tap 去广告 -> ad bar and banner gone; WallActivity now: "
				+ flat(Robolectric.buildActivity(WallActivity.class).setup().get().findViewById(R.id.wall_title_center)));
		show("OnlineFontActivity-noads", online);
	}

	/** Taps a row of the online list, then 下载<name> in its preview, and waits for the download. */
	private PreViewActivity download(int row) {
		PreViewActivity preview = open(online, row);
		TextView use = preview.findViewById(R.id.btn_use);
		say("tap online row " + row + " -> preview: " + flat(preview.getWindow().getDecorView()));
		use.performClick();
		say("tap 下载 -> " + text(use));
		Phone.waitUntil(() -> "更换为该字体".equals(text(use)));
		say("downloaded -> " + flat((View) use.getParent()) + "; talbero/fonts: " + fonts());
		return preview;
	}

	/** Taps a row of the activity's list and starts the preview it asks for. */
	private static PreViewActivity open(Activity activity, int row) {
		ListView list = activity.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(row), row, row);
		return Robolectric.buildActivity(PreViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** The latest dialog's texts, after tapping its button. */
	private static String tap(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String texts = flat(dialog.getWindow().getDecorView());
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return texts;
	}

	private static String rows(Activity activity) {
		ListView list = activity.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((FontItem) list.getItemAtPosition(i)).getName() + " "
					+ text(list.getChildAt(i).findViewById(R.id.tv_font_info)));
		}
		return String.join(" | ", rows);
	}

	private static String fonts() {
		return new TreeSet<>(Arrays.asList(Phone.FONTS.list())).toString();
	}

	private static String size(TextView preview) throws IOException {
		File font = new File(Phone.TALBERO, "fontset/DroidSansFallback.ttf");
		return "preview text " + (int) preview.getPaint().measureText(text(preview)) + " px wide, fontset/"
				+ font.getName() + " unitsPerEm " + unitsPerEm(font);
	}

	private static String suLog() {
		try {
			return Phone.suLog();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Waits for the stand-in su to log a reboot; what it logged since last shown. */
	private String suLogged() {
		Phone.waitUntil(() -> ("\n" + suLog().substring(suLogShown)).contains("\nreboot\n"));
		String log = suLog().substring(suLogShown);
		suLogShown += log.length();
		return log.trim().replace("\n", " | ");
	}

	/** unitsPerEm of a font: the head table follows the table directory in the Droid fonts. */
	private static int unitsPerEm(File font) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(font, "r")) {
			f.seek(4);
			f.seek(12 + 16 * f.readUnsignedShort() + 18);
			return f.readUnsignedShort();
		}
	}

	/** The colour entries holding the colour in the apk's resources.arsc. */
	private static List<String> colours(File apk, String colour) throws Exception {
		File arsc = new File("target/check.arsc");
		try (ZipFile zip = new ZipFile(apk)) {
			Files.copy(zip.getInputStream(zip.getEntry("resources.arsc")), arsc.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		List<String> names = new ArrayList<>();
		MyRandomAccessFile f = new MyRandomAccessFile(new RandomAccessFile(arsc, "r"));
		for (ResPackage pkg : ARSCDecoder.modifyArsc(f, new HashMap<String, Integer>()).getPackages()) {
			for (ResValuesFile file : pkg.listValuesFiles()) {
				for (ResResource res : file.listResources()) {
					if (res.getFilePath().startsWith("color/") && res.getValue() instanceof ResScalarValue
							&& colour.equals(((ResScalarValue) res.getValue()).encodeAsResXmlValue())) {
						names.add(res.getFilePath().substring(6));
					}
				}
			}
		}
		f.close();
		return names;
	}

	/** A font package naming its font as the catalogue does; a tail tells its ttfs from Droid. */
	private void fontPackage(String base, String name) throws IOException {
		File zip = new File(web, "fontapp.example/fonts/" + base + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String lang : new String[] { "fonts/zh", "font-en/en" }) {
				out.putNextEntry(new ZipEntry("assets/" + lang.replace("/", "/" + base + "-") + ".ttf"));
				Files.copy(Phone.DROID.toPath(), out);
				out.write(lang.getBytes(UTF_8));
			}
			out.putNextEntry(new ZipEntry("assets/meta/" + base + ".meta"));
			out.write(Phone.meta(base, name).getBytes(UTF_8));
		}
	}

	/** The wall page's app: a tiny apk built by aapt, served where the wall's link points. */
	private void wallApp() throws Exception {
		Phone.delete(new File(Phone.SD, "wap3"));
		File manifest = new File("target/wallapp/AndroidManifest.xml");
		manifest.getParentFile().mkdirs();
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ WALL_APP + "\"><application><activity android:name=\".Main\"/></application></manifest>").getBytes(UTF_8));
		File apk = new File(web, "wall.example/apps/wallapp.apk");
		apk.getParentFile().mkdirs();
		if (new ProcessBuilder("/usr/bin/aapt", "package", "-f", "-M", manifest.getPath(), "-I", Phone.FRAMEWORK.getPath(),
				"-F", apk.getPath()).inheritIO().start().waitFor() != 0) {
			throw new AssertionError("aapt failed");
		}
	}

	private static void say(String line) {
		System.out.println("   " + line);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The visible texts of a view, on one line. */
	private static String flat(View view) {
		return texts(view).replace("\n   ", " | ").replace('\n', ' ').replaceFirst("^ \\| ", "");
	}

	/** Lets the screen's own threads settle for a few seconds, then prints and draws it. */
	private static void show(String name, Activity activity) throws IOException {
		long end = System.currentTimeMillis() + 5000;
		Phone.waitUntil(() -> System.currentTimeMillis() > end);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + texts(root));
		draw(root, new File(SCREENS, name + ".png"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			root = dialog.getWindow().getDecorView();
			System.out.println("   dialog:" + texts(root));
			draw(root, new File(SCREENS, name + "-dialog.png"));
			dialog.dismiss();
		}
	}

	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String out = view instanceof TextView && text(view).length() > 0 ? "\n   " + text(view) : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	private static void draw(View view, File png) throws IOException {
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")) || view.getWidth() == 0
				|| view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
