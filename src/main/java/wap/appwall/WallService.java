/*
 * Gathers device and app details into static fields, resolves resource ids from the host app by
 * name, and exposes them through one lazily created shared instance. init stores the context, then
 * fetchLocalData fills the device fields and initView fills the id fields, so both depend on that
 * context being set first. The query format strings carry placeholders whose order matches those
 * device fields. Static fields keep their last values between calls, so a failed lookup leaves an
 * earlier value in place.
 */
package wap.appwall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.solratra.base.AppContext;
import cn.solratra.base.util.LogUtils;
import cn.solratra.base.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

public class WallService {

	AppContext appContext;

	/**
	 * Static, so every instance and caller shares one set of device values; init overwrites CID
	 * and SID from the context each time it runs.
	 */
	static int SID = 0;
	static int CID = 0;
	static String IMEI = "";
	static String IMSI = "";
	static String DEVICE_TYPE = "android";
	static String DEVICE_NAME = "";
	static String DEVICE_RESOLUTION = "";
	static String OS_VERSION = "";
	static String COUNTRY_CODE = "";
	static String LANGUAGE = "";
	static String APP_VERSION = "";
	static String API_VERSION = "2";
	static String LOCATION = "";
	static int width = 0;
	static int height = 0;

	static String DOMAIN = "http://appstore.solratra.cn/ad/";

	static String GET_CONFIG_URI = "config.jsp";
	static String GET_AD_LIST_URI = "banner.jsp";
	static String GET_DOWNLOADLIST_URI = "list.jsp";
	/**
	 * Two strings then two ints (%d), so String.format needs IMEI, IMSI, CID, SID in that order or
	 * it throws IllegalFormatConversionException.
	 */
	static String GET_CONFIG_PARAMS = "?imei=%s&imsi=%s&cid=%d&sid=%d";
	/**
	 * Thirteen placeholders; only cid and sid are %d and the rest are %s, so the arguments must
	 * follow exactly this order.
	 */
	static String GET_AD_LIST_PARAMS = "?imei=%s&imsi=%s&cid=%d&sid=%d&device_type=%s&device_name=%s" +
			"&device_resolution=%s&os_version=%s&country_code=%s&language=%s&app_version=%s&sdk_version=%s&location=%s";
	static String GET_DOWNLOADLIST_PARAMS = "?imei=%s&imsi=%s&cid=%d&sid=%d";

	/**
	 * Resource ids resolved by initView; 0 means no resource of that name and type was found,
	 * since getIdentifier returns 0 in that case.
	 */
	private int wap3_adlib_notification_down = 0;
	private int wap3_adlib_notification_icon = 0;
	private int wap3_adlib_notification_iconView = 0;
	private int wap3_adlib_notification_pb = 0;
	private int wap3_adlib_notification_percentTv = 0;
	private int wap3_adlib_notification_appName = 0;

	private int wall_main = 0;
	private int wall_back = 0;
	private int wall_title_center = 0;
	private int wall_refresh = 0;
	private int button1 = 0;
	private int webView = 0;

	/**
	 * Created lazily by getInstance.
	 */
	private static WallService wallService;

	/**
	 * Fills the static device fields from appContext and platform services. A null appContext only
	 * logs, leaving every field at its prior value.
	 */
	void fetchLocalData() {
		if (appContext == null) {
			LogUtils.e("Wall", "appContext == null");
		} else {
			CID = appContext.getCid();
			SID = appContext.getSid();

			String packageName = appContext.getApplicationContext().getPackageName();
			PackageManager pm = appContext.getGlobalPackageManager();
			try {
				// If the host package is not found, control jumps straight to the catch, so none
				// of the later device fields are refreshed in that call.
				PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

				if (packageInfo != null) {
					APP_VERSION = packageInfo.versionName;
				} else {
					LogUtils.e("Wall", "packageInfo is null");
				}

				DEVICE_NAME = android.os.Build.MODEL;
				OS_VERSION = android.os.Build.VERSION.RELEASE;
				COUNTRY_CODE = Locale.getDefault().getCountry();
				LANGUAGE = Locale.getDefault().getLanguage();

				TelephonyManager tm = appContext.getTelephonyManager();
				if (tm != null) {
					IMEI = tm.getDeviceId();
					// Blank ids are normalised to an empty string so a formatted query gets an
					// empty value rather than the text null.
					if (StringUtils.isBlank(IMEI)) {
						IMEI = "";
						LogUtils.e("Wall", "IMEI is null or empty.");
					}

					IMSI = tm.getSubscriberId();
					if (StringUtils.isBlank(IMSI)) {
						IMSI = "";
						LogUtils.e("Wall", "IMSI is null or empty.");
					}
				} else {
					LogUtils.e("Wall", "telephonyManager is null");
				}

				DisplayMetrics dm = new DisplayMetrics();
				WindowManager windowManager = (WindowManager)appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				if (windowManager != null) {
					windowManager.getDefaultDisplay().getMetrics(dm);
					width = dm.widthPixels;
					height = dm.heightPixels;
					// For a 720 by 1280 display this gives "720x1280"; width and height keep the
					// same numbers as ints.
					DEVICE_RESOLUTION = new StringBuilder().append(dm.widthPixels).append("x").append(dm.heightPixels).toString();
				} else {
					LogUtils.e("Wall", "WindowManager is null");
				}

				LocationManager locationManager = appContext.getLocationManager();
				if (locationManager != null) {
					// Uses only the cached network-provider fix; when none exists LOCATION keeps
					// its earlier value, which is empty on the first run.
					Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						LOCATION = location.toString();
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.e("Wall", e.getMessage());
			}
		}
	}

	/**
	 * Takes a pooled Message from the handler, tags it with what and the bundle, and queues it on
	 * that handler's thread; handler must be non-null.
	 */
	static void sendMsg(Handler handler, int what, Bundle bundle) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * The context must be stored before fetchLocalData and initView, since both read through it;
	 * calling init again refreshes every field.
	 */
	public void init(AppContext ac) {
		appContext = ac;
		fetchLocalData();
		initView();
	}

	public void destroy() {

	}

	// Resolves layout, view and drawable ids by name from the host application's resources.
	private void initView() {

		// Each lookup uses the host's package name, so ids resolve only if the host app ships
		// resources with these exact names and types.
		wall_back = appContext.getApplicationContext().getResources()
				.getIdentifier("wall_back", "id", appContext.getApplicationContext().getPackageName());
		wall_title_center = appContext.getApplicationContext().getResources()
				.getIdentifier("wall_title_center", "id", appContext.getApplicationContext().getPackageName());

		wall_refresh = appContext.getApplicationContext().getResources()
				.getIdentifier("wall_refresh", "id", appContext.getApplicationContext().getPackageName());

		button1 = appContext.getApplicationContext().getResources()
				.getIdentifier("button1", "id", appContext.getApplicationContext().getPackageName());

		webView = appContext.getApplicationContext().getResources()
				.getIdentifier("webView", "id", appContext.getApplicationContext().getPackageName());

		wall_main = appContext.getApplicationContext().getResources()
				.getIdentifier("wall_main", "layout", appContext.getApplicationContext().getPackageName());

		// The icon field takes the drawable named like the down layout, while the down field below
		// takes the layout of that name; the two differ only by resource type.
		wap3_adlib_notification_icon = appContext.getApplicationContext().getResources()
				.getIdentifier("wap3_adlib_notification_down", "drawable",
						appContext.getApplicationContext().getPackageName());

		wap3_adlib_notification_iconView = appContext.getApplicationContext().getResources()
				.getIdentifier("wap3_adlib_notification_icon", "id",
						appContext.getApplicationContext().getPackageName());

		wap3_adlib_notification_down = appContext.getApplicationContext().getResources()
				.getIdentifier("wap3_adlib_notification_down", "layout",
						appContext.getApplicationContext().getPackageName());

		wap3_adlib_notification_pb = appContext.getApplicationContext().getResources()
				.getIdentifier("wap3_adlib_notification_pb", "id",
						appContext.getApplicationContext().getPackageName());

		wap3_adlib_notification_percentTv = appContext.getApplicationContext().getResources()
				.getIdentifier("wap3_adlib_notification_percentTv", "id",
						appContext.getApplicationContext().getPackageName());

		wap3_adlib_notification_appName = appContext.getApplicationContext().getResources()
				.getIdentifier("wap3_adlib_notification_appName", "id",
						appContext.getApplicationContext().getPackageName());

		// Logs the resolved ids so a 0 shows which resource name was missing.
		LogUtils.d("Wall", "initView => " + wap3_adlib_notification_iconView + "/" + wap3_adlib_notification_icon
				+ "/" + wap3_adlib_notification_pb + "/" + wap3_adlib_notification_percentTv + "/"
				+ wap3_adlib_notification_appName);
	}

	/**
	 * Overwrites the shared static value; a later init replaces it with the value from the
	 * context.
	 */
	public void setCid(int cid) {
		CID = cid;
	}

	public void setSid(int sid) {
		SID = sid;
	}

	public int getWall_main() {
		return wall_main;
	}

	public int getWall_back() {
		return wall_back;
	}

	public int getWall_title_center() {
		return wall_title_center;
	}

	public int getWall_refresh() {
		return wall_refresh;
	}

	public int getButton1() {
		return button1;
	}

	public int getWebView() {
		return webView;
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards; it
	 * has no context until init is called.
	 */
	public static WallService getInstance() {
		if (wallService == null) {
			wallService = new WallService();
		}

		return wallService;
	}

	/**
	 * Static map of receivers by string key, shared across all instances.
	 */
	static HashMap<String,InstallBroadcastReceiver> myBroadcastReceiverMap = new HashMap<String,InstallBroadcastReceiver>();

	/**
	 * These package-level accessors let other classes in this package read or override the ids
	 * resolved by initView.
	 */
	int getWap3_adlib_notification_down() {
		return wap3_adlib_notification_down;
	}

	void setWap3_adlib_notification_down(int wap3_adlib_notification_down) {
		this.wap3_adlib_notification_down = wap3_adlib_notification_down;
	}

	int getWap3_adlib_notification_icon() {
		return wap3_adlib_notification_icon;
	}

	void setWap3_adlib_notification_icon(int wap3_adlib_notification_icon) {
		this.wap3_adlib_notification_icon = wap3_adlib_notification_icon;
	}

	int getWap3_adlib_notification_iconView() {
		return wap3_adlib_notification_iconView;
	}

	void setWap3_adlib_notification_iconView(int wap3_adlib_notification_iconView) {
		this.wap3_adlib_notification_iconView = wap3_adlib_notification_iconView;
	}

	int getWap3_adlib_notification_pb() {
		return wap3_adlib_notification_pb;
	}

	void setWap3_adlib_notification_pb(int wap3_adlib_notification_pb) {
		this.wap3_adlib_notification_pb = wap3_adlib_notification_pb;
	}

	int getWap3_adlib_notification_percentTv() {
		return wap3_adlib_notification_percentTv;
	}

	void setWap3_adlib_notification_percentTv(int wap3_adlib_notification_percentTv) {
		this.wap3_adlib_notification_percentTv = wap3_adlib_notification_percentTv;
	}

	int getWap3_adlib_notification_appName() {
		return wap3_adlib_notification_appName;
	}

	void setWap3_adlib_notification_appName(int wap3_adlib_notification_appName) {
		this.wap3_adlib_notification_appName = wap3_adlib_notification_appName;
	}

	/**
	 * Null until init has run.
	 */
	AppContext getAppContext() {
		return appContext;
	}

}
