/*
 * Tests the app wall's coin flow from start to finish. setUp serves an apk, built with aapt for
 * PKG, from the local Phone server under the host and path LINK names. It also clears the wap3
 * folder and the static WallService receiver map, so nothing is left over from an earlier test.
 * Tapping LINK in WallActivity's WebView starts a download. When the download has finished and the
 * installer intent has been started, installDownloaded sends package-added broadcasts. Only the
 * broadcast for PKG earns the link's coins and starts the app's launcher, when it has one.
 * removeAds and wallTitle then read the coin balance back through the ad dialogs and the wall
 * title.
 */
package wap.appwall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.activity.NativeFontActivity;
import com.talbero.toolbox.fontmanager.activity.OnlineFontActivity;
import com.talbero.toolbox.fontmanager.util.AppUtil;

import cn.solratra.base.net.FileDownloadMonitorThread;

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
public class AppWallTest {

	private static final String PKG = "com.example.wallapp";
	/**
	 * The query carries the app name, adid, fenshu and bao. fenshu=20 matches the 20 coins the
	 * tests expect after an install, and bao is the package that later broadcasts must name to
	 * earn them.
	 */
	private static final String LINK = "http://wall.example/apps/wallapp.apk?appname=%E7%A4%BA%E4%BE%8B%E5%BA%94%E7%94%A8"
			+ "&adid=7&fenshu=20&bao=" + PKG;
	/**
	 * Where the download is expected to land. It is compared byte for byte with the served file.
	 */
	private static final File APK = new File(Phone.SD, "wap3/Wall/wallapp.apk");

	private Application app;
	private File served;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		File web = Phone.serve();
		// Deleting wap3 keeps an apk downloaded by an earlier test from being reused.
		Phone.delete(new File(Phone.SD, "wap3"));
		WallService.myBroadcastReceiverMap.clear();
		// The font folders are static fields, so they are set here for the tab activities these
		// tests open.
		MainTabActivity.sdFontFile = Phone.FONTS;
		MainTabActivity.sdBackFontFile = new File(Phone.TALBERO, "backFont");
		app = RuntimeEnvironment.getApplication();
		// The wall page's app: an apk built by aapt, served under the host and path the link names.
		File dir = new File("target/wallapp");
		dir.mkdirs();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ PKG + "\"><application><activity android:name=\".Main\"/></application></manifest>")
				.getBytes(StandardCharsets.UTF_8));
		served = new File(web, "wall.example/apps/wallapp.apk");
		served.getParentFile().mkdirs();
		// aapt packages only the manifest, with Phone.FRAMEWORK as its include, and must exit with
		// 0 before any test runs.
		Process aapt = new ProcessBuilder("/usr/bin/aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				Phone.FRAMEWORK.getPath(), "-F", served.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/** The phone's installer puts the app on the phone with its launcher activity. */
	private void install() {
		ComponentName main = new ComponentName(PKG, PKG + ".Main");
		// The activity and its launcher filter are added only if missing, so a later call adds
		// nothing new.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private static void tap(WallActivity wall, String link) {
		WebView webView = wall.findViewById(R.id.webView);
		// The wall's client must return true for every tapped link, which shows it handles the
		// link itself and does not leave it to the WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
	}

	/** A text of the download's progress notification. */
	private String notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first notification is read, which assumes the download has posted just one.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		return text(n.contentView.apply(app, new FrameLayout(app)).findViewById(id));
	}

	/**
	 * Waits for the download to end in the installer, installs the app (with or without its launcher
	 * activity) and sends its broadcast.
	 */
	private Intent installDownloaded(boolean launcher) throws Exception {
		// The download runs on another thread, so this polls without removing anything until the
		// next started activity is the VIEW intent for the installer.
		Phone.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(APK), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(APK.toPath()));
		if (launcher) {
			install();
		}
		// A broadcast for some other package must start nothing and, as the coin checks show, earn
		// nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
		shadowOf(Looper.getMainLooper()).idle();
		// Gives the launch intent started for PKG, or null when the app has no launcher activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static WallActivity wall(Intent intent) {
		return Robolectric.buildActivity(WallActivity.class, intent).setup().get();
	}

	private static String wallTitle() {
		// A wall opened with no intent shows only the current coin balance in its title.
		return text(wall(null).findViewById(R.id.wall_title_center));
	}

	/** 去广告 on a tab: the dialog it opens, if any. */
	private static Dialog removeAds(Activity tab) {
		Dialog before = ShadowDialog.getLatestDialog();
		tab.findViewById(R.id.btn_ad).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// When the latest dialog is still the one from before the click, the button opened no
		// dialog and null is returned.
		return dialog == before ? null : dialog;
	}

	@Test
	public void removeAdsWithCoinsEarnedOnTheWall() throws Exception {
		OnlineFontActivity online = Robolectric.buildActivity(OnlineFontActivity.class).setup().get();
		View bar = online.findViewById(R.id.layout_ad);
		View banner = online.findViewById(R.id.bannerAd);
		// The banner is shown only once it has loaded, so the wait comes before any visibility is
		// checked.
		Phone.waitUntil(() -> banner.getVisibility() == View.VISIBLE);

		Dialog notEnough = removeAds(online);
		assertTrue(notEnough instanceof ScoreNotEnoughDialog);
		assertTrue(text(notEnough.findViewById(R.id.dialog_content)).contains("您当前有0个金币，暂时无法使用"));
		Button earn = notEnough.findViewById(R.id.dialog_btn_left);
		assertEquals("免费获取大量金币", text(earn));
		earn.performClick();
		tap(wall(shadowOf(online).getNextStartedActivity()), LINK);
		// The install credits the 20 coins from the link's fenshu, and the next removeAds takes
		// the ScoreEnoughDialog path.
		installDownloaded(true);

		Dialog enough = removeAds(online);
		assertTrue(enough instanceof ScoreEnoughDialog);
		assertTrue(text(enough.findViewById(R.id.dialog_content)).contains("您当前有20个金币，可立即免费兑换"));
		enough.findViewById(R.id.dialog_btn_center).performClick(); // 免费金币
		Button exchange = wall(shadowOf(online).getNextStartedActivity()).findViewById(R.id.button1);
		assertEquals(View.VISIBLE, exchange.getVisibility());
		assertEquals("   立即使用10个金币免费兑换   ", text(exchange));

		// The third tap exchanges 10 of the 20 coins. The bar stays visible until the next tap
		// finds the feature unlocked, opens no dialog and hides both bar and banner.
		Button free = removeAds(online).findViewById(R.id.dialog_btn_left);
		assertEquals("免费兑换", text(free));
		free.performClick();
		assertEquals("此功能已经解锁", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertNull(removeAds(online));
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());

		NativeFontActivity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		View localBanner = local.findViewById(R.id.bannerAd);
		Phone.waitUntil(() -> localBanner.getVisibility() == View.VISIBLE);
		// The unlock is not tied to one tab, since the native tab also hides its ads without a
		// dialog. The 10 coins left are the 20 earned minus the 10 spent.
		assertNull(removeAds(local));
		assertEquals(View.GONE, local.findViewById(R.id.layout_ad).getVisibility());
		assertEquals(View.GONE, localBanner.getVisibility());
		assertEquals("当前你有10个金币\n下载软件可免费增加金币", wallTitle());
	}

	@Test
	public void wallScreenShowsCoinsLoadsThePageRefreshesAndCloses() {
		NativeFontActivity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		removeAds(local).findViewById(R.id.dialog_btn_left).performClick(); // 免费获取大量金币
		WallActivity wall = wall(shadowOf(local).getNextStartedActivity());
		assertEquals("去除广告需要10个金币\n当前0个金币，请获取金币", text(wall.findViewById(R.id.wall_title_center)));
		assertEquals(View.GONE, wall.findViewById(R.id.button1).getVisibility());
		WebView webView = wall.findViewById(R.id.webView);
		// The wall page is strUrl for the activity followed by the from code 107008.
		assertEquals(AppUtil.strUrl(local) + 107008, shadowOf(webView).getLastLoadedUrl());
		// A link tapped inside the wall loads in the same WebView.
		tap(wall, "http://wall.example/list.jsp?page=2");
		assertEquals("http://wall.example/list.jsp?page=2", shadowOf(webView).getLastLoadedUrl());
		wall.findViewById(R.id.wall_refresh).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		wall.findViewById(R.id.wall_back).performClick();
		assertTrue(wall.isFinishing());
	}

	@Test
	public void earnsCoinsForAnAppDownloadedFromTheWallAndInstalled() throws Exception {
		WallActivity wall = wall(null);
		tap(wall, LINK);
		assertEquals("正在下载，请稍后...", ShadowToast.getTextOfLatestToast());
		// The progress notification is posted at 0% right when the tap is made, before any bytes
		// arrive.
		assertEquals("0%", notification(R.id.wap3_adlib_notification_percentTv));
		assertTrue(shadowOf((Dialog) ShadowDialog.getLatestDialog()).getTitle().toString().contains("成功安装软件后将获得金币"));

		Intent launch = installDownloaded(true);
		assertEquals("100%", notification(R.id.wap3_adlib_notification_percentTv));
		assertEquals("示例应用下载完成！", notification(R.id.wap3_adlib_notification_appName));
		assertEquals(PKG, launch.getComponent().getPackageName());
		assertEquals("当前你有20个金币\n下载软件可免费增加金币", wallTitle());
	}

	@Test
	public void appWithoutALauncherStillEarnsCoins() throws Exception {
		tap(wall(null), LINK);
		// With no launcher activity nothing is started, yet the coins are still credited.
		assertNull(installDownloaded(false));
		assertEquals("当前你有20个金币\n下载软件可免费增加金币", wallTitle());
	}

	@Test
	public void failedDownloadCanBeTappedAgain() throws Exception {
		File kept = new File(served.getPath() + ".kept");
		// With the served file renamed, the first download fails.
		assertTrue(served.renameTo(kept));
		WallActivity wall = wall(null);
		tap(wall, LINK);
		// Joining the monitor thread makes sure the failed attempt has ended before the file is
		// put back.
		Phone.join(FileDownloadMonitorThread.class);
		assertTrue(kept.renameTo(served));
		// The toast is cleared so the check that follows sees only the second tap's toast.
		ShadowToast.reset();
		tap(wall, LINK);
		assertEquals("正在下载，请稍后...", ShadowToast.getTextOfLatestToast());
		assertEquals(PKG, installDownloaded(true).getComponent().getPackageName());
	}

	@Test
	public void linkForAnInstalledAppWarnsAndEarnsNothing() throws Exception {
		install();
		WallActivity wall = wall(null);
		tap(wall, LINK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Because PKG is already installed, the tap opens this warning instead of starting a
		// download.
		assertTrue(dialog instanceof ConNotGetScore);
		assertEquals("获取金币温馨提示", text(dialog.findViewById(R.id.dialog_title)));
		Button other = dialog.findViewById(R.id.dialog_btn_left);
		assertEquals("下载其他软件", text(other));
		other.performClick();
		assertFalse(dialog.isShowing());
		// Dismissing with "download other software" starts no download, so no toast is shown.
		assertNull(ShadowToast.getTextOfLatestToast());

		tap(wall, LINK);
		Button go = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right);
		assertEquals("继续下载", text(go));
		go.performClick();
		assertEquals(PKG, installDownloaded(true).getComponent().getPackageName());
		// Downloading an app that is already installed credits nothing, so the balance stays at 0.
		assertEquals("当前你有0个金币\n下载软件可免费增加金币", wallTitle());
	}
}
