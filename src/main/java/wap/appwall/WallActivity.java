/*
 * Hosts a WebView page where the user earns and spends coins. Links on that page that contain
 * ".apk" are downloaded with AsyncRemoteFileDownloader, and a FileDownloadMonitorThread posts
 * progress to a per-download MyHandler, which updates a status-bar notification. When a download
 * finishes, the handler reads the archive's package name, registers an InstallBroadcastReceiver
 * for that package once, and opens the system installer. Coin state comes from AppWall, while the
 * layout and view ids come from the WallService singleton, which must be initialised before the
 * layout is set. The static downloadingApkSet and notificationId are shared by every instance.
 */
package wap.appwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.ApplicationAppContext;
import com.talbero.toolbox.fontmanager.util.AsyncRemoteFileDownloader;
import com.talbero.toolbox.fontmanager.util.FileDownloadJob;
import cn.solratra.base.net.FileDownloadMonitorThread;
import cn.solratra.base.net.NetManager;
import cn.solratra.base.util.LogUtils;
import cn.solratra.base.util.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WallActivity extends Activity {

	public static final String TAG = "Wall";

	/**
	 * Loaded on every onResume. It is static, so a value set through setURL applies to every later
	 * resume in any instance.
	 */
	public static String URL = "http://wall.example/help/root/testroot3.jsp";

	/**
	 * Next notification id. Each started download takes it and then increments it, so concurrent
	 * downloads keep separate notification entries.
	 */
	private static int notificationId = 500;
	
	private WallService wallService;
	private ProgressDialog progressDialog;
	private WebView webView;
	
	private Button wall_back;
	private Button wall_refresh;
	private TextView wall_title_center;
	private Button button1;
	/**
	 * Format strings for button1: the first takes the number of coins still missing, the second
	 * takes the full price when the score already covers it.
	 */
	private static final String NEEDSCORE = "   差%d个金币即可xxxx   ";
	private static final String SCOREENOUGH = "   立即使用%d个金币免费兑换   ";
	private AppWallInfo appWallInfo;
	/**
	 * -1 means no price is known yet. onResume reads the NEEDSCORE extra only while the value is
	 * still -1, so a price, once set, is kept across resumes.
	 */
	private int scoreNeed = -1;
	private int functionId;
	
	private Map<String,DownloadUtil> appInfos = new HashMap<String,DownloadUtil>();
	
	/**
	 * Title text from the last AppWallInfo whose word was non-null; a null word reuses this
	 * earlier value.
	 */
	private String word_center = "";
	private int needScore = -1;
	
	private String appName;

	private ApplicationAppContext applicationAppContext;
	/**
	 * URLs with a download in progress, shared across instances. A URL is added before startDown
	 * and removed only when MyHandler receives DOWNLOAD_EXCEPTION or DOWNLOAD_FINISHED for it.
	 */
	private static Set<String> downloadingApkSet = new HashSet<String>();
	
	private NotificationManager notificationManager;
	private IntentFilter receiverFilter;
	private InstallBroadcastReceiver installBroadcastReceiver;
	
	static void setURL(String url) {
		URL = url;
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "WallView => onCreate");
	 
		applicationAppContext = (ApplicationAppContext)getApplicationContext();
	 	// Runs before setContentView because the layout id and every view id come from
	 	// wallService, which needs this context.
	 	applicationAppContext.fetchData();
	 	
	 	wallService = WallService.getInstance();
	 	wallService.init(applicationAppContext);
	 	mainHandle = new MainHandle();
		setContentView(wallService.getWall_main());
		// initWidgets uses findViewById, so it must follow setContentView.
		initWidgets();
		
		// Set here, before startDown can start any monitor thread.
		FileDownloadMonitorThread.setSleepTime(3000);
	}
	 
	@Override
	protected void onResume() {
		LogUtils.d(TAG, "WallView => onResume");
		super.onResume();
		// Network type 3 is the only case in which platform notifications are enabled here and
		// HTTP auth is set on the WebView in initWidgets.
		if (NetManager.checkNetworkType(applicationAppContext) == 3){
			WebView.enablePlatformNotifications();
		}
		Intent intent = getIntent();
		// With an AppWallInfo extra, the screen shows that function's price. Without it, the
		// screen shows only the current score and an optional price from the NEEDSCORE extra.
		appWallInfo = (AppWallInfo)intent.getSerializableExtra(AppWall.APPWALLINFO);
		if(appWallInfo != null){
			LogUtils.d("button", "button");
			updateWidget();
		}else{
			LogUtils.d("button", "button1");
			wall_title_center.setText("当前你有"+AppWall.getScore(this)+"个金币\n下载软件可免费增加金币");
			if(scoreNeed == -1){
				scoreNeed = intent.getIntExtra(AppWall.NEEDSCORE, -1);
				if(scoreNeed!=-1){
					// Shows the enough-coins text without comparing the score to the price. The
					// click handler still does nothing while appWallInfo is null.
					button1.setText(String.format(SCOREENOUGH, scoreNeed));
					button1.setVisibility(View.VISIBLE);
				}
			}
		}

		// A non-blank appName from the extras becomes the download title in startDown. An empty
		// value makes startDown fall back to the appname parameter of the download URL.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			appName = bundle.getString("appName");
		} else {
			appName = "";
		}
 
		// Runs on every resume, so the page is fetched again each time the activity returns to the
		// foreground.
		webView.loadUrl(URL);
	}
	
	/**
	 * Example: a price of 50 with a score of 30 gives the shortfall text with 20 and leaves
	 * visibility unchanged. A score of 60 gives the price text with 50 and makes the button
	 * visible. This method never hides the button.
	 */
	private void updateWidget(){
		scoreNeed = appWallInfo.getNeedScore();
		word_center = appWallInfo.getWord()==null ? word_center : appWallInfo.getWord();
		int score = AppWall.getScore(this);
		String tmp;
		if(score>=scoreNeed){
			tmp = "可立即兑换";
		}else{
			tmp = "请获取金币";
		}
		wall_title_center.setText(word_center+"\n当前"+score+"个金币，"+tmp);
		button1.setText(score>=scoreNeed ? String.format(SCOREENOUGH, scoreNeed):String.format(NEEDSCORE, scoreNeed-score));
		if(score>=scoreNeed){
			button1.setVisibility(View.VISIBLE);
		}
		// Kept for the button click, which passes it together with scoreNeed to
		// AppWall.relieveFunction.
		functionId = appWallInfo.getWallFunctionId();
	}
	
	private void initWidgets() {
		wall_back = (Button) this.findViewById(wallService.getWall_back());
		wall_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WallActivity.this.finish();
			}
		});
		
		button1 = (Button) this.findViewById(wallService.getButton1());
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int score = AppWall.getScore(WallActivity.this);
				// Spends coins only while an AppWallInfo is present and the score still covers the
				// price; updateWidget then redraws the screen with the reduced score.
				if(appWallInfo != null && score >= scoreNeed){
					AppWall.relieveFunction(WallActivity.this, functionId, scoreNeed);
					updateWidget();
				}
			}
		});

		wall_refresh = (Button) this.findViewById(wallService.getWall_refresh());
		wall_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		wall_title_center = (TextView) this.findViewById(wallService.getWall_title_center());
		// MyWebViewClient shows this spinner at each page start and hides it at each page finish.
		// Because it is cancelable, the user can dismiss it during a slow load.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("载入中，请稍候...");
		progressDialog.setCancelable(true);
		 
		webView = (WebView)this.findViewById(wallService.getWebView());
		webView.setWebViewClient(new MyWebViewClient());
		// With no cache, both reload and the load in onResume go to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true); 
		if (NetManager.checkNetworkType(applicationAppContext) == 3){
			LogUtils.d(TAG, "NetworkType = 3");
			webView.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
		}
	}
	
	class MyWebViewClient extends WebViewClient{
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			LogUtils.d(TAG, "正在载入 => url="+url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.i(TAG, "载入开始 => url="+url);
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.i(TAG, "载入完成 => url="+url);
			progressDialog.hide();
		}

		/**
		 * Takes over every navigation and always returns true, so the WebView never follows a link
		 * on its own. A URL containing ".apk" in any letter case starts a download, and any other
		 * URL is loaded into the same WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String urlString) {
			LogUtils.d(TAG, "shouldOverrideUrlLoading");
			 
			UrlParameter urlParameter = null;
			if(urlString != null){
				urlParameter = new UrlParameter(urlString);
				LogUtils.d(TAG, "shouldOverrideUrlLoading => "+urlParameter.toString());
			}
			if (urlParameter != null && (urlString.toLowerCase()).indexOf(".apk") >= 0) {
				// If the package is already installed, a dialog warns that no coins will be given.
				// Its right button still downloads but passes canGainScore false, and its left
				// button only closes the dialog.
				if (DownloadUtil.isInstalldAppIn(WallActivity.this, urlParameter.getPkgName())) {//如果手机中已存在该软件则提示用户不能获取金币
					final UrlParameter tmp = urlParameter;
					final ConNotGetScore dialog = new ConNotGetScore(WallActivity.this, getApplicationContext()
							.getResources().getIdentifier("AlertDialogCustom", "style",
									getApplicationContext().getPackageName()));
					dialog.setTitle("获取金币温馨提示");
					String msg = "Sorry,无法获取金币\n\n您手机中已存在该软件，安装该软件将\n无法获取相应的金币。\n请挑选您手机中没有的精品软件进行下\n载以便快速获取金币。";
					// The text before this sentence is coloured red and the rest black.
					int index1 = msg.indexOf("\n您手机中已存在该软件");
					SpannableStringBuilder style = new SpannableStringBuilder(msg);
					style.setSpan(new ForegroundColorSpan(Color.RED), 0, index1,
							SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE); 
					
					SpannableStringBuilder style1 = new SpannableStringBuilder(style);
					style1.setSpan(new ForegroundColorSpan(Color.BLACK), index1,
							msg.length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
					
					dialog.setContent(style1);

					dialog.setOnClickLeft(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					dialog.setOnClickRight(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The set is checked again here because the same link may already have
							// been started while the dialog was open.
							if(!downloadingApkSet.contains(urlString)){
								downloadingApkSet.add(urlString);
								startDown(tmp, urlString, false);
							}
							
							dialog.dismiss();
						}
					});
					dialog.show();
					 
				} else if(!downloadingApkSet.contains(urlString)){
					downloadingApkSet.add(urlString);
					startDown(urlParameter, urlString, true);
				}
			}else{
				view.loadUrl(urlString);
			}
			return true;
		}
	}	

	/**
	 * Builds a FileDownloadJob from the URL, starts the downloader and its monitor thread, and
	 * posts a progress notification. It is called from WebView and click callbacks on the main
	 * thread, so MyHandler is created there and receives its messages there. canGainScore travels
	 * through MyHandler to the InstallBroadcastReceiver.
	 */
	private void startDown(final UrlParameter urlParameter, final String urlString, boolean canGainScore) {
		// 初始化文件下载工作对象
		FileDownloadJob fileDownloadJob = new FileDownloadJob();
		int index;

		fileDownloadJob.setFileUrl(urlString);
		// The file name is the last path segment without the query. Example: a URL ending in
		// /d/app.apk?adid=12&appname=Foo gives app.apk.
		index = urlString.lastIndexOf("?");
		if (index >= 0) {
			fileDownloadJob.setFileName(urlString.substring(urlString.lastIndexOf("/") + 1, index));
		} else {
			fileDownloadJob.setFileName(urlString.substring(urlString.lastIndexOf("/") + 1));
		}

		// The adid value runs to the next & or to the end of the URL, so the same example gives
		// 12. If the value is not a number, the exception is swallowed and setAdId is not called.
		index = urlString.indexOf("adid=");
		String adIdStr = "";
		if (index >= 0) {
			adIdStr = urlString.substring(index + "adid=".length());
			index = adIdStr.indexOf("&");
			if (index > 0) {
				adIdStr = adIdStr.substring(0, index);
			}
			try {
				fileDownloadJob.setAdId(Integer.parseInt(adIdStr));
			} catch (NumberFormatException e) {
			}
			LogUtils.d(TAG, "adid=" + adIdStr);
		}

		if (StringUtils.isBlank(appName)) {
			// This local appName shadows the field. In the example, the title becomes Foo after
			// URL decoding. With no appname parameter, no title is set, and the notification shows
			// the generic downloading text.
			index = urlString.indexOf("appname=");
			if (index >= 0) {
				String appName = urlString.substring(index + "appname=".length());
				index = appName.indexOf("&");
				if (index > 0) {
					appName = appName.substring(0, index);
				}
				fileDownloadJob.setFileTitle(URLDecoder.decode(appName));
			}
		} else {
			fileDownloadJob.setFileTitle(appName);
		}

		LogUtils.d(TAG, "appName=" + fileDownloadJob.getFileTitle());
		try {
			// Files are stored in wap3/Wall/ under external storage. An IOException is only
			// printed, and the download is still started.
			fileDownloadJob.setPath(Environment.getExternalStorageDirectory().getCanonicalPath() + "/wap3/Wall/");
			fileDownloadJob.init();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (notificationManager == null) {
			notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		}

		LogUtils.d(TAG, "notificationManager : " + notificationManager);

		Notification notification = new Notification(wallService.getWap3_adlib_notification_icon(), "正在下载，请稍后...",
				System.currentTimeMillis());

		notification.contentView = new RemoteViews(getPackageName(), wallService.getWap3_adlib_notification_down());
		// The progress bar uses a scale of 0 to 10000, the same scale MyHandler applies to its
		// updates.
		notification.contentView.setProgressBar(wallService.getWap3_adlib_notification_pb(), 10000, 0, false);
		notification.contentView.setTextViewText(wallService.getWap3_adlib_notification_percentTv(), "0%");
		notification.contentView.setTextViewText(wallService.getWap3_adlib_notification_appName(),
				StringUtils.isNotBlank(fileDownloadJob.getFileTitle()) ? fileDownloadJob.getFileTitle() : "下载中...");
		notification.contentView.setImageViewResource(wallService.getWap3_adlib_notification_iconView(),
				wallService.getWap3_adlib_notification_icon());

		// 点击通知后打开的界面
		Intent notificationIntent = new Intent(WallActivity.this, WallActivity.class);
		// Tapping the notification reopens this activity and clears the activities above it. The
		// intent carries a url extra for the download list, built from WallService's identifiers.
		Bundle b = new Bundle();
		b.putString("url", WallService.DOMAIN + WallService.GET_DOWNLOADLIST_URI
				+ String.format(WallService.GET_DOWNLOADLIST_PARAMS, WallService.IMEI, WallService.IMSI,
						WallService.CID, WallService.SID));
		notificationIntent.putExtras(b);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(WallActivity.this, 0, notificationIntent, 0);

		notification.contentIntent = contentIntent;// 将PendingIntent传给Notification对象。
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		fileDownloadJob.setNotification(notification);
		fileDownloadJob.setNotificationId(notificationId);

		MyHandler myHandler = new MyHandler(fileDownloadJob, urlParameter, canGainScore);
		AsyncRemoteFileDownloader asyncRemoteFileDownloader = new AsyncRemoteFileDownloader(fileDownloadJob,
				applicationAppContext);
		// The downloader and the monitor run separately. Only the monitor reports back, through
		// myHandler, which holds the notification and canGainScore for this job.
		asyncRemoteFileDownloader.execute();
		FileDownloadMonitorThread fileDownloadMonitorThread = new FileDownloadMonitorThread(myHandler, fileDownloadJob);
		fileDownloadMonitorThread.start();
		LogUtils.i(TAG, "开始下载 => " + fileDownloadJob.getFileUrl());

		// The id is used before it is incremented, so it matches the id already stored in the job.
		notificationManager.notify(notificationId, notification);
		notificationId++;

		Toast.makeText(this, "正在下载，请稍后...", Toast.LENGTH_SHORT).show();
		// This explanation dialog appears only on the first download; afterwards AppWall records
		// that it has been shown.
		if(AppWall.isUseWallDownloadFirstTime(this)){
			new AlertDialog.Builder(this).setTitle("成功安装软件后将获得金币")
				.setMessage("即将获得"+urlParameter.getScore()+"个金币，请耐心等候\n软件正在下载中，成功安装软件后系统将自动发放金币，如未发放请点击页面上刷新按钮。")
				.setNeutralButton("我知道了", null)
				.create().show();
			AppWall.setUseWallDownloadNotFirstTime(this);
		}
	}

	/**
	 * Receives one download's messages from its FileDownloadMonitorThread. It keeps the job, the
	 * URL parameters and the coin flag so the install step can use them.
	 */
	private class MyHandler extends Handler {

		private FileDownloadJob fileDownloadJob;
		private UrlParameter urlParameter;
		private boolean canGainScore = false;

		public MyHandler(FileDownloadJob fileDownloadJob, UrlParameter urlParameter, boolean canGainScore) {
			this.fileDownloadJob = fileDownloadJob;
			this.urlParameter = urlParameter;
			this.canGainScore = canGainScore;
		}

		@Override
		public void handleMessage(Message msg) {
			Notification notification = fileDownloadJob.getNotification();
			switch (msg.what) {
			case FileDownloadMonitorThread.DOWNLOAD_INPROCESS: {
				LogUtils.d(TAG, "downHandler DOWNLOAD_INPROCESS");
				Bundle data = msg.getData();
				// The code treats downloadedPercent as hundredths of a percent: 4567 fills the bar
				// to 4567 of 10000, and the text shows 45%.
				notification.contentView.setProgressBar(wallService.getWap3_adlib_notification_pb(), 10000,
						data.getInt("downloadedPercent"), false);
				notification.contentView.setTextViewText(wallService.getWap3_adlib_notification_percentTv(),
						String.valueOf(data.getInt("downloadedPercent") / 100) + "%");
				notificationManager.notify(fileDownloadJob.getNotificationId(), notification);
				break;
			}
			case FileDownloadMonitorThread.DOWNLOAD_EXCEPTION:
				// 下载失败，该地址可再次点击下载
				downloadingApkSet.remove(fileDownloadJob.getFileUrl());
				break;
			case FileDownloadMonitorThread.DOWNLOAD_FINISHED:
				LogUtils.d(TAG, "downHandler DOWNLOAD_FINISHED");
				notification.contentView.setProgressBar(wallService.getWap3_adlib_notification_pb(), 10000, 10000,
						false);
				notification.contentView.setTextViewText(wallService.getWap3_adlib_notification_percentTv(), "100%");
				notification.contentView.setTextViewText(wallService.getWap3_adlib_notification_appName(),
						StringUtils.isNotBlank(fileDownloadJob.getFileTitle()) ? fileDownloadJob.getFileTitle()
								+ "下载完成！" : "下载完成！");

				notificationManager.notify(fileDownloadJob.getNotificationId(), notification);

				// 已将下载地址从正在下载地址集合中删除
				LogUtils.d(TAG, "fileDownloadJob.getFileUrl()" + fileDownloadJob.getFileUrl());
				// The URL is removed before the install step, so a later tap on the same link can
				// download again.
				downloadingApkSet.remove(fileDownloadJob.getFileUrl());
				PackageManager pm;
				String packageName = "";
				if (wallService.getAppContext() != null) {
					pm = wallService.getAppContext().getGlobalPackageManager();
				} else {
					pm = getPackageManager();
				}

				// Reads the package name from the downloaded archive. If the archive cannot be
				// parsed, the name stays empty and no receiver is registered, but the installer is
				// still opened.
				PackageInfo pi = pm.getPackageArchiveInfo(fileDownloadJob.getPath() + fileDownloadJob.getFileName(),
						PackageManager.GET_ACTIVITIES);
				ApplicationInfo ai;
				if (pi != null) {
					ai = pi.applicationInfo;
					packageName = ai.packageName;
				}
				// At most one receiver exists per package across all instances, tracked in
				// WallService.myBroadcastReceiverMap. It is registered on an application context
				// so it can outlive this activity, and before the installer starts so the
				// package-added broadcast can reach it.
				if (StringUtils.isNotBlank(packageName) && !WallService.myBroadcastReceiverMap.containsKey(packageName)) {
					LogUtils.d(TAG, "AdService.myBroadcastReceiverMap has not key : " + packageName);
					installBroadcastReceiver = new InstallBroadcastReceiver(packageName, urlParameter, canGainScore);
					receiverFilter = new IntentFilter();
					receiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
					receiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
					// The package data scheme lets package broadcasts, whose data is a package
					// URI, match this filter.
					receiverFilter.addDataScheme("package");
					
					Context aplicatonContext;
					if(wallService.getAppContext() != null){
						aplicatonContext = wallService.getAppContext().getApplicationContext();
					}else{
						aplicatonContext = getApplicationContext();
					}
					aplicatonContext.registerReceiver(installBroadcastReceiver, receiverFilter);
					LogUtils.d(TAG, "register myBroadcastReceiver");
					WallService.myBroadcastReceiverMap.put(packageName, installBroadcastReceiver);
				}

				Uri uri = Uri.fromFile(fileDownloadJob.getFile());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Opens the system installer for the saved file. This happens whether or not a
				// receiver was registered.
				WallActivity.this.startActivity(intent);

			}
		};
	}

	
	private MainHandle mainHandle;
	/**
	 * Adds no handling of its own; every message goes to the base Handler implementation.
	 */
	class MainHandle extends Handler {
 
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
