/*
 * Started service that checks a remote config for a new font version and posts a status-bar
 * notification when it finds one. onStart builds the request URL from the app's CID and OS version
 * and initialises ConfigService. If notifications are enabled, it then posts TASK_NOTIFYFONT to
 * the handler, which requests the config with flag 1. The reply arrives in doAfterGetConfig, which
 * compares the server version code with the stored one, saves the newer code and notifies.
 * onCreate sets a static reference to the running instance and onDestroy clears it.
 */
package com.talbero.toolbox.fontmanager.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import cn.solratra.base.util.LogUtils;
import cn.solratra.config.ConfigService;
import cn.solratra.config.Configer;
import cn.solratra.config.GetConfigCallBack;

import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.entity.FontVersion;
import com.talbero.toolbox.fontmanager.util.Settings;

/**
 * 新字体通知服务
 * 
 */
public class FontManagerService extends Service implements GetConfigCallBack {
	/**
	 * Serves as both the notification id and the PendingIntent request code, so each new
	 * notification replaces the last one.
	 */
	public static final int MYSERVICE = 101;
	private static final String ACTION = "com.talbero.toolbox.fontmanager.common.FontManagerService";
	private static final int NOTIFYHOUR = 16;// 通知开始时间
	private static final int NOTIFYMIN = 10;// 通知开始分钟数
	private static FontManagerService instance;
	public boolean runFlag;
	private FontManagerApp app;
	private String configGetUrl;
	private Notification notification;
	private NotificationManager notificationManager;
	private boolean isrun;

	private ConfigService configService;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.d("KeyDown", "service is create");
		app = (FontManagerApp) getApplication();
		isrun = false;
		configService = ConfigService.getInstance();
		configGetUrl = "http://config.example/project/FontManager/fontversion.jsp" + "?CID=" + app.getCid()
				+ "&platform=" + "Android" + "&osVersion="
				+ android.os.Build.VERSION.RELEASE + "&lang="
				+ "zh";
		configService.init(app);
		if (Settings.isNotify(this))
			handler.sendEmptyMessage(Constant.TASK_NOTIFYFONT);
		super.onStart(intent, startId); 
	}
	
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.TASK_NOTIFYFONT: {
				configService.getConfig(new FontVersion(), 1, configGetUrl, FontManagerService.this);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		isrun = false;
		instance = null;
		super.onDestroy();
	}

	/**
	 * 强制退出，停止服务
	 */
	public static void exitApp(Context context) {
		// Stops the service with an intent that carries only the ACTION string and no component.
		Intent intent = new Intent(ACTION);
		context.stopService(intent);
	}

	public static FontManagerService getInstance() {
		return instance;
	}

	/**
	 * startService only queues the start, so this returns null when no instance exists yet. The
	 * instance becomes available after onCreate runs.
	 */
	public static FontManagerService getInstance(Context mContext) {
		if (instance == null) {
			mContext.startService(new Intent(mContext, FontManagerService.class));
		}
		return instance;
	}

	@Override
	public void doAfterGetConfig(Configer configer, int flag) {
		if (flag == 1) {
			FontVersion fontVersion = (FontVersion) configer;
			isrun = false;
			LogUtils.d("config", "fontVersion = " + fontVersion.getVersionCode());
			// Version codes are parsed as integers. A stored 3 and a server "5" produce a
			// notification and store 5, after which that same code no longer notifies. A
			// non-numeric code makes parseInt throw.
			if ((app.getNotifyVersion() < Integer.parseInt(fontVersion.getVersionCode()))) {// 如果有新字体，状态栏显示通知
				//保存新字体推送版本号
				app.saveNotifyVersion(Integer.parseInt(fontVersion.getVersionCode()));
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notification = new Notification(R.drawable.ic_launcher, "新字体通知", System.currentTimeMillis());
				notification.contentView = new RemoteViews(getPackageName(), R.layout.notification_newfont);
				notification.contentView.setTextViewText(R.id.title_show, "您有新字体");
				notification.contentView.setTextViewText(R.id.tv_newfont, fontVersion.getTxt());
				notification.contentView.setImageViewResource(R.id.iv_show, R.drawable.ic_launcher);
				Intent urlIntent = new Intent(this, MainTabActivity.class);
				urlIntent.putExtra("type", 0);
				// Tapping opens MainTabActivity with extra type 0, and FLAG_AUTO_CANCEL removes
				// the notification once it is tapped.
				PendingIntent pendingIntent = PendingIntent.getActivity(this, MYSERVICE, urlIntent, 0);
				notification.contentIntent = pendingIntent;
				notification.flags|= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(MYSERVICE, notification);
			}
		}
	}
}
