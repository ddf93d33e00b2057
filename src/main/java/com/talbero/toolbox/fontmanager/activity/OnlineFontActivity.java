/*
 * Shows the online font list and drives root-based font changes from one screen. At startup it
 * backs up the device's system font files to external storage and downloads a font list file.
 * Worker threads do the backup, download, uninstall and root checks, and report back only through
 * one Handler that runs on the UI thread. The static changeFont and rebackFont copy font files
 * into system paths with su shell commands, after sdFontFile has been set. Dialogs steer the user
 * through the not-rooted, storage-full, uninstall and restart cases.
 */
package com.talbero.toolbox.fontmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.net.NetManager;
import cn.solratra.base.util.LogUtils;
import cn.solratra.config.ConfigService;
import cn.solratra.config.Configer;
import cn.solratra.config.GetConfigCallBack;
import cn.solratra.config.model.Config;
import cn.solnero.ad.BannerAd;
import cn.solnero.ad.DownListAd;
import cn.solnero.ad.GetBannerAdCallBack;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.common.Cache;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.common.FontListAdapter;
import com.talbero.toolbox.fontmanager.entity.FontItem;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import cn.solratra.base.util.FileUtils;
import com.talbero.toolbox.fontmanager.util.FileDownloadMonitorThread;
import com.talbero.toolbox.fontmanager.util.ModifyTTFUtil;
import com.talbero.toolbox.fontmanager.util.MountSystem;
import com.talbero.toolbox.fontmanager.util.Reboot;
import com.talbero.toolbox.fontmanager.util.RootUtil;
import com.talbero.toolbox.fontmanager.util.ShellCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wap.appwall.AppWall;
import wap.appwall.AppWall.WallRelieve;
import wap.appwall.AppWallInfo;

/**
 * One activity that is also the click listener for its buttons and list rows, and the callback for
 * banner and config results.
 */
public class OnlineFontActivity extends Activity implements
		OnClickListener, OnItemClickListener , GetBannerAdCallBack, GetConfigCallBack{
	//可能用到的dialog类型
	private static final int DIALOG_RESTART_PHONE = 0;  // 重启按钮对话框
	private static final int DIALOG_ALERT_NO_BACKUP = 1;  //没有备份，询问是否修改 对话框
	private static final int DIALOG_NOT_FOUND_BACKUP = 2;  // 未找到系统字体备份 对话框
	private static final int DIALOG_STORAGE_FULL = 3;      // 用户手机存储空间不足  对话框

	//用来表示执行某个操作时的进度条类型
	private static final int PROGRESS_BACKUP = 0;  //备份
	/**
	 * Each progress type chooses the message in displayProgressDialog. UNINSTALLING and LOADING
	 * also make the dialog cancelable.
	 */
	private static final int PROGRESS_REBACK = 1;  // 还原
	private static final int PROGRESS_APPLY = 2;  //应用(切换字体)
	private static final int PROGRESS_UNINSTALLING = 3;  //卸载
	private static final int PROGRESS_LOADING = 4; //加载

	/**
	 * FLAG_NOT_ROOT is both a Handler message code (sent by firstDialogCancle) and an initDialog
	 * flag. FLAG_FIRST_START and FLAG_UNISTALL are only passed to initDialog.
	 */
	private static final int FLAG_NOT_ROOT = 100;  //未root
	private static final int FLAG_FIRST_START = 101;  //第一次安装
	private static final int FLAG_UNISTALL = 102;  //卸载

	private ListView lvFonts;   // 字体列表ListView
	private List<FontItem> fontList ;  // List item
	/**
	 * Static, and replaced with a new Cache at the end of every onCreate.
	 */
	public static Cache cachePreview;
	/**
	 * Static so that the static refreshAdapter can reach it. A new adapter replaces it each time a
	 * font list download finishes.
	 */
	public  static FontListAdapter onlineAdapter;
	private Dialog dialog;     //提示对话框
	private Dialog notRootdialog;  //未root弹出的对话框
	private View loadingView;  //字体列表用到，加载时显示
	private RelativeLayout layout_all; //字体列表外层布局
	private LinearLayout layout_notnet;  //无网络时显示布局
	/**
	 * Stays null until a backup succeeds. The download thread reads it to decide whether to send
	 * message 24, and the uninstall thread passes it to uninstallFromPm.
	 */
	private ArrayList< String> fontPackageNames; //欲卸载的独立字体包名列表
	private Button btn_net;
	/**
	 * Static and set only in onCreate. changeFont and rebackFont build every source path from it,
	 * so the activity must have been created before they are called.
	 */
	public static File sdFontFile;  //SD卡上保存的字体文件夹(/sdcard/talbero/fonts)
	private FontManagerApp app;  //应用程序全局共享对象
	private ImageView imgNoFont;   //在sd卡未插入时显示
	private TextView tvNoFont;
	/**
	 * One instance is reused for every long task. displayProgressDialog only changes its message
	 * and flags.
	 */
	private ProgressDialog progressDialog;   //进度对话框,耗时操作需要显示该框
	private ConfigService configService;
	private BannerAd bannerAd;
	private LinearLayout layout_ad; // 广告栏
	private Button btnShare;    // 分享 按钮
	private Button btn_ad;
	private ImageView loading_circle;// 加载视图的图标

	//全局Handler,用于各 消息处理
	private Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so every branch runs on the
		// UI thread. Background threads only post message codes here and never touch views
		// directly.
		@Override
		public void handleMessage(Message m) {

			// Reached when backupSysFont has finished, whether it copied the files now or found
			// them already there.
			if (m.what == Constant.MSG_BACKUP_SUCCESS) {
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(OnlineFontActivity.this,"系统字体备份成功",Toast.LENGTH_SHORT).show();

				//获取所有独立字体包名
				fontPackageNames=new ArrayList< String>();
				// Flags 0 request no extra package details. Only package names are read.
				List<PackageInfo> pkglist=getPackageManager().getInstalledPackages(0);
				for(int i=0,j=pkglist.size();i< j;i++){
					PackageInfo pi=pkglist.get(i);
					// Skips this app's own package, even if its name would match the prefix below.
					if(pi.packageName.equalsIgnoreCase(getPackageName()))
					{
						continue;
					}

					// Each installed package whose name starts with this prefix is recorded for
					// removal. The list download that follows checks this list and sends message
					// 24 when it is not empty.
					if (pi.packageName.startsWith("com.monotype.android.font.talbero")) {
						fontPackageNames.add(pi.packageName);
					}
				}

				// 下载字体列表
				downloadData();

			}

			// 不是root
			else if (m.what == FLAG_NOT_ROOT) {
				// Sent by firstDialogCancle when RootUtil.isRooted is false.
				showNotRootDialog();
			}

			//备份手机系统字体
			else if(m.what==Constant.MSG_BACKUP_FONT)
			{

				//备份字体并获取ttf，获取独立字体
				/*
				* 1.备份/system/fonts/*.ttf to  sdFontFile/fontset
				* 2.拷贝文件到sdFontFile ，获取framework-res.apk
				*
				* */
				Thread thread=new Thread(){
					@Override
					public void run() {
						backupSysFont();
					}
				};
				// The thread starts before the progress dialog is shown. The dialog is closed
				// later by the success, failure, storage-full or no-SD message that backupSysFont
				// posts.
				thread.start();
				displayProgressDialog(PROGRESS_BACKUP);
			}


			//修改完成，弹出重启对话框
			else if(m.what==Constant.MSG_REBACK_OK||m.what==Constant.MSG_APPLY_OK)
			{
				LogUtils.d("font", "mainactivity handler-----------------------handle massage "+ "ok");
				// The same restart prompt follows both a restore and an apply.
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();

				// Not cancelable, so back presses do nothing and only the two buttons act.
				final Dialog dialog=new Dialog(OnlineFontActivity.this,R.style.dialog);
				dialog.setCancelable(false);

				dialog.setContentView(R.layout.dialog_restart);
				Button restartNow=(Button)dialog.findViewById(R.id.btn_restart_now);
				Button restartLater=(Button)dialog.findViewById(R.id.btn_restart_later);

				restartNow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// If Reboot.reboot throws, the exception is printed and restartPhone
							// is still tried as a second route.
							Reboot.reboot(OnlineFontActivity.this, new ShellCommand());
						} catch (Exception e) {
							e.printStackTrace();
						}
						RootUtil.restartPhone();
					}
				});
				restartLater.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
			//未备份，询问是否修改
			else if (m.what==Constant.MSG_DIDNOT_BACKUP) {
				// Shows the id-based dialog built in onCreateDialog, which the Activity caches
				// after the first call.
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
				showDialog(DIALOG_ALERT_NO_BACKUP);
			}
			//备份失败
			else if (m.what==Constant.MSG_BACKUP_FAILED) {
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
				Toast.makeText(OnlineFontActivity.this,"当前字体备份未成功，请重试。",Toast.LENGTH_LONG).show();
			}

			else if (m.what == Constant.MSG_SDCARD_NOT_EIXT) {
				// Hides both the list and the loading view and shows the no-font image and text
				// instead. Nothing shown here triggers a retry.
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
				Toast.makeText(OnlineFontActivity.this,"您的sd卡为正确插入或者不存在，请检查。",Toast.LENGTH_LONG).show();
				layout_all.setVisibility(View.GONE);
				imgNoFont.setVisibility(View.VISIBLE);
				tvNoFont.setVisibility(View.VISIBLE);
				tvNoFont.setText("未检测到您手机中的SD卡，请确认并重启字体管家");
				loadingView.setVisibility(View.GONE);
			}
			//文件下载异常时会 发生消息
			else if(m.what == Constant.MSG_START_ACTIVITY_ERROR){
				// The sender must put a String in m.obj, or this cast throws.
				Toast.makeText(OnlineFontActivity.this, (String)m.obj, Toast.LENGTH_SHORT).show();
			}
			//卸载完成
			else if(m.what==Constant.MSG_UNINSTALL_OK)
			{
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			}
			//切换字体
			else if(m.what==23)
			{
				// Code 23 is handled here only to show the apply progress. Nothing in this class
				// sends it.
				displayProgressDialog(PROGRESS_APPLY);
			}

			// 存储空间不足
			else if (m.what == Constant.MSG_STORAGE_FULL) {
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
				showDialog(DIALOG_STORAGE_FULL);
			}
			//下载字体列表完成
			else if (m.what == FileDownloadMonitorThread.DOWNLOAD_FINISHED) {
				// Switches from the loading view to the list and rebuilds the adapter from
				// fontlist.dat, which sits in the folder above sdFontFile.
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();

				try {
					loadingView.setVisibility(View.GONE);
					layout_all.setVisibility(View.VISIBLE);
					layout_notnet.setVisibility(View.GONE);

					//读取下载好的字体列表文件
					fontList = AppUtil.getFontInfoList(new FileInputStream(new File(sdFontFile.getParentFile(),"fontlist.dat")));

				} catch (IOException e1) {
					// If opening or parsing the file fails, fontList keeps its earlier value (null
					// on a first load), and the adapter below is still built with it.
					LogUtils.d("OnlineFontActivity", e1.getMessage());
				}

				// 显示字体列表
				onlineAdapter = new FontListAdapter(OnlineFontActivity.this, fontList);
				// A new adapter is set rather than updating the old one, so the static
				// onlineAdapter always matches what the list shows.
				lvFonts.setAdapter(onlineAdapter);
			}

			//获取独立字体成功之后,清理多余字体
			else if (m.what == 24) {
				// Code 24 comes from the download thread only when fontPackageNames is not empty.
				// It leads to the uninstall prompt.
				if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
				initDialog(FLAG_UNISTALL);
			}

		}

	};
	/**
	 * Re-reads the downloaded fonts from storage and marks them on the current adapter. It does
	 * nothing when no list has been shown yet. Read errors are printed and the adapter keeps its
	 * old data.
	 */
	public static void refreshAdapter(){
		try {
			//重新读取本地字体信息
			List<FontItem> downedFont = AppUtil.getDownFontsFromSD();
			if(onlineAdapter != null){
				onlineAdapter.setDownedFont(downedFont);
				onlineAdapter.notifyDataSetChanged();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 是否备份过
	private boolean isBackuped=true;

	/**
	 * Steps run in this order: set up folders, start config, bind views, then decide on backup,
	 * root prompt and list download. initView must come before configAd and downloadData, because
	 * both change views it binds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontonline);

		LogUtils.d("font", "mainactivity -------------  " + "oncreate");
		app = (FontManagerApp) getApplication();
		// Loads the app's saved state, which the isFirstStart and isNewFirstStart checks below
		// read.
		app.fetchData();


		// 存储的文件夹
		File dir = new File(Environment.getExternalStorageDirectory(),"talbero");
		// sdFontFile is <external storage>/talbero/fonts. Backups go here, and fontset and
		// fontlist.dat go in its parent.
		sdFontFile = new File(dir,"fonts");  // 字体文件夹

		//创建字体存储 文件夹
		if (!sdFontFile.exists()) {
			// Without an SD card the folder is not created. Later steps report that case through
			// MSG_SDCARD_NOT_EIXT instead.
			if (FileUtils.hasSd()) {
				sdFontFile.mkdirs();
			}
		}

		// The config service must be set up before configAd asks it for the ad switch.
		configService = ConfigService.getInstance();
		configService.init(app);

		//初始化控件
		initView();

		configAd();

		//主线程开启备份线程
		if (!new File(sdFontFile, "backup-zh.ttf").exists()
				|| !new File(sdFontFile, "backup-en.ttf").exists()
				|| !new File(sdFontFile, "backup-arial.ttf").exists()) {
			// The automatic backup runs only when at least one of the three backup files is
			// missing, this is not the first start, isSAMSUNG is false and the device is rooted.
			// On a first start, firstDialogCancle below does the root check and backup instead.
			if (!app.isFirstStart() && !AppUtil.isSAMSUNG() && RootUtil.isRooted()) {
				// Cleared here and set true again only when backupSysFont copies all three files.
				isBackuped=false;
				new Thread() {
					@Override
					public void run() {
						/*
						 * 备份函数 分别有操作 根目录下的 /system/fonts/*.ttf文件
						 * */
						backupSysFont();
					}
				}.start();

				//显示进度条
				displayProgressDialog(PROGRESS_BACKUP);
			}
		}

		// Not-rooted users are prompted on every later start. The prompt's buttons and cancel
		// listener start the list download themselves.
		if (!app.isFirstStart() && !AppUtil.isSAMSUNG() && !RootUtil.isRooted()) {
			showNotRootDialog();
		}
		//如果不是第一次打开
		if (!app.isFirstStart()) {
			// 自动去下载fontList列表
			if (FileUtils.hasSd()) {
				// While the not-root prompt is showing, the download is left to that prompt, so it
				// does not start twice.
				if(notRootdialog==null||!notRootdialog.isShowing()){
					// 下载字体列表
					downloadData();
				}

			} else {
				// The Handler shows the no-SD layout and hides the list.
				handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);   // 未检测到sd卡
			}

		}


		//如果是首次启动，检查root并备份
		if ((app.isFirstStart()||app.isNewFirstStart())&&!AppUtil.isSAMSUNG()) {
			// Starts the delayed root check, which leads either to the not-root prompt or to a
			// backup. Then it saves both first-start flags as false.
			isBackuped=false;
			firstDialogCancle();
			app.saveIsFirstStart(false);
			app.saveIsNewFirstStart(false);
		}
		// 首次启动或新版本首次启动时获取fontList
		if (app.isFirstStart()||app.isNewFirstStart()) {
			// This block also runs where isSAMSUNG is true, a case the block above skips, so those
			// devices still get the font list on first start.
			if (FileUtils.hasSd()) {
				downloadData();
			} else {
				handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);
			}
			//保存状态
			app.saveIsFirstStart(false);
			app.saveIsNewFirstStart(false);
		}

		// Created last, after the list download may already have started on its own thread.
		cachePreview=new Cache();

	}
	// 下载字体列表
	public void downloadData(){
		// A network type of -1 means no connection. Then the no-network layout and a toast appear,
		// and no thread is started.
		int netType = NetManager.checkNetworkType(app);
		LogUtils.d("font", "fontmanageracitivity   " + "oncreate  netmanagertype    " + netType);
		if (netType != -1){
			// The list is hidden and the loading animation shown until the Handler receives
			// DOWNLOAD_FINISHED.
			layout_all.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			layout_notnet.setVisibility(View.GONE);
			Thread t = new Thread() {
				public void run() {
					// Saves the response as fontlist.dat and gets the Handler so it can report
					// back. The number added to the base URL is used as it stands.
					AppUtil.downFile(AppUtil.strUrl(OnlineFontActivity.this)+ 107007, "fontlist.dat",
							OnlineFontActivity.this, handler);
					//获取独立字体
					if (fontPackageNames == null || fontPackageNames.size() == 0) {
					} else {
						// fontPackageNames is filled only after a backup-success message, so this
						// fires only when that came first and found matching packages.
						handler.sendEmptyMessage(24);
					}
				}
			};

			t.start();

		}
		else
		{
			// Offline case. The btn_sure button on the no-network layout calls this method again.
			loadingView.setVisibility(View.GONE);
			layout_all.setVisibility(View.GONE);
			layout_notnet.setVisibility(View.VISIBLE);
			Toast.makeText(this,"网络连接失败，请检查您的手机网络是否正常。",Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 备份手机系统字体函数：
	 * 1.备份/system/fonts/*.ttf to  sdFontFile/fontset
	 * 2.拷贝文件到sdFontFile ，获取framework-res.apk
	 */
	private void backupSysFont() {
		// These are the three system fonts that are backed up and later overwritten. The Arial
		// copy falls back to DroidSans when Arial.ttf is missing.
		File systemZHFontFile = new File("/system/fonts/DroidSansFallback.ttf");  // 中文字体
		File systemENFontFile = new File("/system/fonts/DroidSans.ttf");  // 英文字体
		File arialFile = new File("/system/fonts/Arial.ttf");  // arial 字体
		if (FileUtils.hasSd()) {

			LogUtils.d("OnlineFontActivity", "backupsys  -----------ss"+FileUtils.sdCardFree());
			LogUtils.d("OnlineFontActivity", "backupsys  -----------ss"+FileUtils.sdCardUsed());
			LogUtils.d("OnlineFontActivity", "backupsys  -----------ss"+FileUtils.sdCardTotal());
			// Stops before copying anything when the free space reported by FileUtils is below
			// this limit. The Handler then shows the storage-full dialog.
			if (FileUtils.sdCardFree() < 15000000) {// 存储空间不足
				handler.sendEmptyMessage(Constant.MSG_STORAGE_FULL);
				return;
			}

			// fontset 文件夹
			File fontFileTemp = new File(sdFontFile.getParentFile()
					.getPath() + "/fontset");
			//判断系统类型 (是不是 miui  )
			if ("MIUI".equals(Build.ID))   // 小米字体
			{

				//是不是存在 /data/system/theme/fonts
				if(new File("/data/system/theme/fonts").exists())
				{
					// On the branch where Build.ID equals the tested ID, the theme fonts folder
					// decides which phone type getTTFFile copies from. Every other device uses the
					// default type.
					ModifyTTFUtil.getTTFFile(OnlineFontActivity.this, fontFileTemp.getPath(), Constant.PHONETYPE_MIUI);
				}
				else
				{
					ModifyTTFUtil.getTTFFile(OnlineFontActivity.this, fontFileTemp.getPath(), Constant.PHONETYPE_DEFAULT);
				}
			}
			else
			{
				//保存原来的ttf文件到sd卡上
				ModifyTTFUtil.getTTFFile(OnlineFontActivity.this, fontFileTemp.getPath(), Constant.PHONETYPE_DEFAULT);
			}

			//获取原来framework-res.apk
			if(!new File(fontFileTemp,"framework-res.apk").exists())
			{
				// Copied only once. Later runs find it in fontset and skip this step.
				ModifyTTFUtil.getFramework();  //获取framework-res.apk文件
			}
			//不用备份了
			if (new File(sdFontFile, "backup-zh.ttf").exists()
					&& new File(sdFontFile, "backup-en.ttf").exists()) {
						// Skips copying when the Chinese and English backups already exist. This
						// check does not look at the Arial backup.
						handler.sendEmptyMessage(Constant.MSG_BACKUP_SUCCESS);
			}

			//备份 文件
			else{
				// Each copy is tried even if an earlier one failed, so a partial backup can remain
				// on storage while failure is reported.
				boolean isZHFontok = AppUtil.pasteFile(systemZHFontFile,
						sdFontFile.getAbsolutePath(), "backup-zh.ttf");  //备份中文文件
				boolean isENFontok = AppUtil.pasteFile(systemENFontFile,
						sdFontFile.getAbsolutePath(), "backup-en.ttf"); //备份英文文件
				boolean isArialOk;
				if(arialFile.exists())
				{
					isArialOk = AppUtil.pasteFile(arialFile,sdFontFile.getAbsolutePath(),"backup-arial.ttf");  //备份Arial.ttf
				}
				else
				{
					// With no Arial.ttf on the device, backup-arial.ttf holds a copy of
					// DroidSans.ttf, so restoring always has three files to write back.
					isArialOk = AppUtil.pasteFile(systemENFontFile,sdFontFile.getAbsolutePath(),"backup-arial.ttf");  //没有Arial.ttf时用英文字体代替
				}
				// Success needs all three copies to succeed. Any single failure sends
				// MSG_BACKUP_FAILED and leaves isBackuped false.
				if (isZHFontok && isENFontok && isArialOk) {// 当备份都成功的时候
					isBackuped=true;
					//发送备份成功的操作码
					handler.sendEmptyMessage(Constant.MSG_BACKUP_SUCCESS);
				}else
				{ //备份失败
					handler.sendEmptyMessage(Constant.MSG_BACKUP_FAILED);
				}
			}

		} else {
			// Without an SD card nothing is copied and the Handler shows the no-SD layout.
			handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		//加载视图
		loadingView = findViewById(R.id.progress);
		// The spinner is animated once here and keeps running, while downloadData and the Handler
		// only switch the container's visibility.
		loading_circle =(ImageView) loadingView.findViewById(R.id.loading_circle);
		Animation loading_anim = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		loading_circle.startAnimation(loading_anim);
		layout_all = (RelativeLayout)findViewById(R.id.layout_all);
		layout_notnet = (LinearLayout)findViewById(R.id.layout_notnet);
		btn_net = (Button)findViewById(R.id.btn_sure);
		// Created before any thread can post a message that calls dismiss on it.
		progressDialog = new ProgressDialog(this);   // 进度对话框
		btnShare = (Button)this.findViewById(R.id.btn_setting);  // 分享按钮
		btnShare.setOnClickListener(this);

		lvFonts = (ListView) findViewById(R.id.listView1);
		imgNoFont = (ImageView) findViewById(R.id.img_no_font);
		tvNoFont =(TextView) findViewById(R.id.tv_no_font);
		lvFonts.setOnItemClickListener(this);
		bannerAd =(BannerAd)findViewById(R.id.bannerAd);  // 广告条
		bannerAd.setAppContext(app);
		bannerAd.setGetBannerAdCallBack(this);

		btn_ad = (Button)findViewById(R.id.btn_ad);  // 广告 按钮
		btn_ad.setOnClickListener(this);
		layout_ad =(LinearLayout)findViewById(R.id.layout_ad);
		btn_net.setOnClickListener(this);
	}

	// 在主线程中显示进度对话框
	private void displayProgressDialog(int type) {
		// The flags are reset at the top of every call because the one dialog is reused. For
		// example, after UNINSTALLING sets cancelable to true, a later BACKUP call sets it back to
		// false. The cancel listener set by LOADING stays attached afterwards.
		progressDialog.setIndeterminate(true); // 设置为圆形进度条
		progressDialog.setCancelable(false);   // 不能取消
		if (type == PROGRESS_BACKUP) {  //备份 进度对话框
			progressDialog.setMessage(getString(R.string.msg_dialog_backup));
		} else if (type == PROGRESS_REBACK) {
			progressDialog.setMessage(getString(R.string.msg_dialog_reback));
		} else if (type == PROGRESS_APPLY) {
			progressDialog.setMessage(getString(R.string.msg_dialog_apply));
		}
		else if(type==PROGRESS_UNINSTALLING)
		{
			progressDialog.setMessage("正在卸载中，请稍后。。。");
			progressDialog.setCancelable(true);
		}
		else if (type == PROGRESS_LOADING) {
			progressDialog.setMessage(getResources().getString(R.string.msg_dialog_loading));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(fontList == null || fontList.size() <= 0){
						loadingView.setVisibility(View.GONE);
						layout_all.setVisibility(View.GONE);
						layout_notnet.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// If the dialog is already showing, only its message changes and show is not called again.
		if (!progressDialog.isShowing())
			progressDialog.show();
	}
	/**
	 * Each call builds a new dialog and stores it in the field, replacing the earlier one. The
	 * back-key handler for the first-start flag closes whichever dialog the field holds.
	 */
	private void initDialog(int flag) {
		dialog = new Dialog(this,R.style.dialog);
		dialog.setContentView(R.layout.dialog_tips);
		TextView tvRepresent=(TextView)dialog.findViewById(R.id.tv_represent);
		Button btnTip=(Button) dialog.findViewById(R.id.btn_tipButton);
		if (flag == FLAG_FIRST_START) {
			int cid=app.getCid();
			int sid=app.getSid();
			// The app's cid and sid are added as query parameters to the help link shown in the
			// text.
			String canshu="?cid="+cid+"&sid="+sid;
			String url="http://fonttool.example/linkgo/fontgoroot.jsp"+canshu;

			tvRepresent.setText(Html.fromHtml("<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+getString(R.string.tip_help1)+"<br></p>"
					+"<p>关于"+"<a href=\""+url+"\">"+"获取ROOT权限"+"</a>"+"<br></p>"
					+"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+getString(R.string.tip_help2)));
			// Without this movement method, the link inside the HTML text would not respond to
			// taps.
			tvRepresent.setMovementMethod(LinkMovementMethod.getInstance());
			btnTip.setText("开始更换字体");
			btnTip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					firstDialogCancle();
				}
			});
			dialog.setCancelable(true);
			// Back closes the dialog and starts the root check, then returns false so normal back
			// handling still runs.
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// 取消对话框
						if (OnlineFontActivity.this.dialog != null&&OnlineFontActivity.this.dialog.isShowing()) {
							OnlineFontActivity.this.dialog.dismiss(); }
						firstDialogCancle();
					}
					return false;
				}
			});
			dialog.show();
		} else if(flag==FLAG_UNISTALL)
		{
			// The uninstall prompt cannot be cancelled. Its only button starts the removal.
			tvRepresent.setText("发现您手机中存在独立字体，为了让您获得更好的用户体验，即将为您删除多余的字体图标，未来管理手机字体只需启动全能版并在本地字体中修改即可，感谢您的使用。");
			btnTip.setText("删除多余图标");
			btnTip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Thread thread=new Thread(){
						@Override
						public void run() {

							// Removes every package collected after the backup, with the shell, on
							// a worker thread. MSG_UNINSTALL_OK then closes the progress dialog.
							AppUtil.uninstallFromPm(fontPackageNames, new ShellCommand());
							handler.sendEmptyMessage(Constant.MSG_UNINSTALL_OK);
						}
					};
					thread.start();
					// This progress dialog can be cancelled by the user, while the uninstall
					// thread keeps running.
					displayProgressDialog(PROGRESS_UNINSTALLING);

				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
		else if (flag == FLAG_NOT_ROOT) {
			tvRepresent.setText(Html.fromHtml(getString(R.string.tip_root)));
			tvRepresent.setMovementMethod(LinkMovementMethod.getInstance());
			btnTip.setText("获取ROOT权限教程");
			btnTip.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens the linked download page, finishes the tab host activity and then
					// kills this process, so nothing after this line runs.
					DownListAd.show(OnlineFontActivity.this,
							AppUtil.strUrl(OnlineFontActivity.this) + 107002);
					MainTabActivity.getInstans().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	// 恢复时刷新列表
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up fonts downloaded while another screen, such as the preview, was in front.
		refreshAdapter();


		LogUtils.d("font", "mainactivity -------------  " + "onResume");
		// Resume and pause are both reported to the analytics agent, which needs the calls in
		// pairs.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		LogUtils.d("font", "mainactivity -------------  " + "onPause");
		MobclickAgent.onPause(this);
	};
	@Override
	protected void onStart() {
		LogUtils.d("font", "mainactivity -------------  " + "onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.d("font", "mainactivity -------------  " + "onRestart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d("font", "mainactivity -------------  " + "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case   R.id.btn_setting:  // 分享
				// The share text ends with the app's base URL plus a fixed number, used as it
				// stands.
				String contentShare = "我在用字体管家-Android版修改手机字体,可爱超Q的字体任意免费换,还能修改字体的颜色跟大小,非常好用,快下载一个试试.下载地址:"
						+ AppUtil.strUrl(this) + 107006;
				UMSnsService.shareToSina(this, contentShare, null);
				break;

			// Retry from the no-network layout: download the list again when an SD card is
			// present, and ask for the ad config again in either case.
			case R.id.btn_sure:
				if (FileUtils.hasSd()) {
					downloadData();  // 下载 字体列表
				} else {
					handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);
				}
				configAd();
				break;

		case R.id.btn_ad:
			// The arguments are passed as they stand. The text says removing ads costs 10 coins.
			AppWallInfo info = new AppWallInfo(10001, 10,
					"去除广告需要10个金币", "请使用金币去除广告");
			AppWall.wall(this,
					AppUtil.strUrl(this) + 107008, info,
					new WallRelieve() {

						@Override
						public void onWallRelieve() {
							// Runs only when the wall reports the ads removed. It hides both the
							// ad bar and the banner.
							layout_ad.setVisibility(View.GONE);
							bannerAd.hide();
						}
					});
			break;
		}

	}

	/**
	 * 用SD卡上的备份还原系统字体和framework-res.apk
	 */
	public static void rebackFont() {
		// Blocking su work meant for a worker thread. It writes each backup from sdFontFile back
		// over the matching font, but only where that backup exists, then restores
		// framework-res.apk from fontset.
		if (!"MIUI".equals(Build.ID)) {

			LogUtils.d("font", "mainactivity  " + "--------------" + "rebackfont    "
					+ "rebackfont begain");

			ShellCommand cmd = new ShellCommand();
			// /system must be remounted read-write before the cat redirections below can write
			// there.
			cmd.su.runWaitFor("mount -o remount,rw / /system");

			if (new File(sdFontFile, "backup-en.ttf").exists()) {
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/backup-en.ttf>/system/fonts/DroidSans.ttf");
				// Sets each restored font to mode 644 (owner read-write, everyone read).
				cmd.su.runWaitFor("chmod 644 /system/fonts/DroidSans.ttf");
			}
			if (new File(sdFontFile, "backup-arial.ttf").exists()) {
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/backup-arial.ttf>/system/fonts/Arial.ttf");
				cmd.su.runWaitFor("chmod 644 /system/fonts/Arial.ttf");
			}
			if (new File(sdFontFile, "backup-zh.ttf").exists()) {
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/backup-zh.ttf>/system/fonts/DroidSansFallback.ttf");
				cmd.su.runWaitFor("chmod 644 /system/fonts/DroidSansFallback.ttf");
			}
			if(new File(sdFontFile.getParent()+"/fontset","framework-res.apk").exists())
			{
				LogUtils.d("TAG", "framework-res.apk is exists");

				//还原原生框架文件
				MountSystem.mountSystem(cmd);
				// The old framework file is removed first, then the saved copy is written with dd
				// and copied to the two other framework paths.
				cmd.su.runWaitFor("rm /system/framework-res.apk");

				cmd.su.runWaitFor("dd if=" + sdFontFile.getParent() + "/fontset/framework-res.apk of=/system/framework-res.apk");
				cmd.su.runWaitFor("chmod 644 /system/framework-res.apk");

				cmd.su.runWaitFor("dd if=/system/framework-res.apk of=/system/framework/framework-res.apk");
				cmd.su.runWaitFor("cat /system/framework-res.apk > /system/framework-res/framework-res.apk");
			}
			try {
				// Waits one second after the shell writes before returning. Callers then post
				// their OK message.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogUtils.d("font", "mainactivity  " + "--------------" + "rebackfont    "
					+ "rebackfont end");


		} else {
			// On the Build.ID branch, fonts are restored into /data/system/theme/fonts, which is
			// created first, instead of /system/fonts. The framework restore is the same as on the
			// other branch.
			ShellCommand cmd = new ShellCommand();

			cmd.su.runWaitFor("mount -o remount,rw / /system");
			cmd.su.runWaitFor("mkdir /data/system/theme/fonts");
			if (new File(sdFontFile, "backup-en.ttf").exists()) {
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/backup-en.ttf>/data/system/theme/fonts/DroidSans.ttf");
				cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/DroidSans.ttf");
			}
			if (new File(sdFontFile, "backup-arial.ttf").exists()) {
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/backup-arial.ttf>/data/system/theme/fonts/Arial.ttf");
				cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/Arial.ttf");
			}
			if (new File(sdFontFile, "backup-zh.ttf").exists()) {
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/backup-zh.ttf>/data/system/theme/fonts/DroidSansFallback.ttf");
				cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/DroidSansFallback.ttf");
			}
			if(new File(sdFontFile.getParent()+"/fontset","framework-res.apk").exists())
			{
				LogUtils.d("TAG", "framework-res.apk is exists");
				//还原原生框架文件
				MountSystem.mountSystem(cmd);
				cmd.su.runWaitFor("rm /system/framework-res.apk");

				cmd.su.runWaitFor("dd if=" + sdFontFile.getParent() + "/fontset/framework-res.apk of=/system/framework-res.apk");
				cmd.su.runWaitFor("chmod 644 /system/framework-res.apk");

				cmd.su.runWaitFor("dd if=/system/framework-res.apk of=/system/framework/framework-res.apk");
				cmd.su.runWaitFor("cat /system/framework-res.apk > /system/framework-res/framework-res.apk");
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改字体
	 *
	 * @param enTtfName
	 *            英文字体文件名
	 * @param zhTtfName
	 *            中文字体文件名
	 */
	public static void changeFont(String enTtfName, String zhTtfName) {
		// Blocking su work, like rebackFont. Either name may be null, and a name whose file is
		// missing from sdFontFile is skipped, so changeFont(null, null) writes no font file.
		LogUtils.d("font", "enTtfName:" + enTtfName + "   zhTtfName: " + zhTtfName);
		if (!"MIUI".equals(Build.ID)) {

			LogUtils.d("font", "mainactivity  " + "--------------" + "changefont    "
					+ "changefont begain");

			ShellCommand cmd = new ShellCommand();
			// /system is remounted read-write before any copy.
			cmd.su.runWaitFor("mount -o remount,rw / /system");

			if (enTtfName != null && new File(sdFontFile, enTtfName).exists()) {
				File sourFile = new File(sdFontFile, enTtfName);
				// The font is renamed to temp, so the shell command always reads the fixed path
				// sdFontFile/temp. It is renamed back after the copy, so only one font can be
				// handled at a time.
				AppUtil.renameFile("temp", sourFile);

				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/temp>/system/fonts/DroidSans.ttf");
				cmd.su.runWaitFor("chmod 644 /system/fonts/DroidSans.ttf");
				// The English font also replaces Arial.ttf.
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/temp>/system/fonts/Arial.ttf");
				cmd.su.runWaitFor("chmod 644 /system/fonts/Arial.ttf");
				sourFile = new File(sdFontFile, "temp");
				AppUtil.renameFile(enTtfName, sourFile);
			}
			if (zhTtfName != null && new File(sdFontFile, zhTtfName).exists()) {
				File sourFile = new File(sdFontFile, zhTtfName);
				AppUtil.renameFile("temp", sourFile);
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/temp>/system/fonts/DroidSansFallback.ttf");
				cmd.su.runWaitFor("chmod 644 /system/fonts/DroidSansFallback.ttf");
				// With only a Chinese font given, Arial.ttf gets the Chinese font. With both names
				// given, Arial keeps the English one.
				if (enTtfName == null) {
					cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
							+ "/temp>/system/fonts/Arial.ttf");
					cmd.su.runWaitFor("chmod 644 /system/fonts/Arial.ttf");
				}
				sourFile = new File(sdFontFile, "temp");
				AppUtil.renameFile(zhTtfName, sourFile);
			}
			LogUtils.d("font", "mainactivity  " + "--------------" + "changefont    "
					+ "changefont end");

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {

			LogUtils.d("font", "mainactivity  " + "--------------" + "changefont    "
					+ "changefont begain");
			// The same steps as above, but writing into /data/system/theme/fonts, which is created
			// first.
			ShellCommand cmd = new ShellCommand();
			cmd.su.runWaitFor("mount -o remount,rw / /system");
			cmd.su.runWaitFor("mkdir /data/system/theme/fonts");
			if (enTtfName != null && new File(sdFontFile, enTtfName).exists()) {
				File sourFile = new File(sdFontFile, enTtfName);
				AppUtil.renameFile("temp", sourFile);

				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/temp>/data/system/theme/fonts/DroidSans.ttf");

				cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/DroidSans.ttf");
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/temp>/data/system/theme/fonts/Arial.ttf");
				cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/Arial.ttf");
				sourFile = new File(sdFontFile, "temp");
				AppUtil.renameFile(enTtfName, sourFile);
			}
			if (zhTtfName != null && new File(sdFontFile, zhTtfName).exists()) {
				File sourFile = new File(sdFontFile, zhTtfName);
				AppUtil.renameFile("temp", sourFile);
				cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
						+ "/temp>/data/system/theme/fonts/DroidSansFallback.ttf");

				cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/DroidSansFallback.ttf");
				if (enTtfName == null) {
					cmd.su.runWaitFor("cat " + sdFontFile.getAbsolutePath()
							+ "/temp>/data/system/theme/fonts/Arial.ttf");
					cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/Arial.ttf");
				}
				sourFile = new File(sdFontFile, "temp");
				AppUtil.renameFile(zhTtfName, sourFile);

			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			LogUtils.d("font", "mainactivity  " + "--------------" + "changefont    "
					+ "changefont end");

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds dialogs for showDialog ids. The Activity keeps each dialog after the first call,
		// so later showDialog calls with the same id reuse it.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_RESTART_PHONE: {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示：");
			dialogBuilder.setMessage("重启手机以生效");
			dialogBuilder.setPositiveButton("现在重启", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					// Calls restartPhone directly. The Handler's restart dialog tries
					// Reboot.reboot first.
					RootUtil.restartPhone();
				}
			});
			dialogBuilder.setNegativeButton("稍后重启", null);
			dialog = dialogBuilder.create();
			break;
		}
		// 警告对话框，没有备份
		case DIALOG_ALERT_NO_BACKUP: {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("警告：");
			dialogBuilder.setMessage("您的系统当前字体尚未备份，确定要修改吗？");
			dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Thread() {
						public void run() {
							// Runs on a worker thread. When it returns, MSG_APPLY_OK closes the
							// progress dialog and brings up the restart prompt.
							changeFont(null, null);
							handler.sendEmptyMessage(Constant.MSG_APPLY_OK);
						}
					}.start();
					// Shown right after the thread starts, on the UI thread, until the apply-OK
					// message arrives.
					displayProgressDialog(PROGRESS_APPLY);
				}
			});
			dialogBuilder.setNegativeButton("取消", null);
			dialog = dialogBuilder.create();
			break;
		}
		// 没找到系统字体备份对话框
		case DIALOG_NOT_FOUND_BACKUP: {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示：");
			dialogBuilder.setMessage("未找到系统字体备份");
			dialogBuilder.setPositiveButton("确定", null);
			dialog = dialogBuilder.create();
			break;
		}
		case DIALOG_STORAGE_FULL: {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("提示：");
			dialogBuilder.setMessage("手机存储空间不足，请删掉部分程序以释放空间。");
			dialogBuilder.setPositiveButton("确定", null);
			dialog = dialogBuilder.create();
			break;
		}
		default:
			// Unknown ids go to the framework default.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item from the adapter attached to the list, not from fontList, so the position
		// matches the rows on screen.
		FontItem fontItem = ((FontListAdapter)lvFonts.getAdapter()).getFontItems().get(position);
		startPreviewAct(this, fontItem, position);
	}
	/**
	 * Static so other screens can open a preview. It passes the row position and the FontItem as
	 * extras, so FontItem must be something an Intent can carry.
	 */
	public static void startPreviewAct(Context ctx, FontItem fontItem, int pos){
		Intent intent = new Intent(ctx,PreViewActivity.class);
		intent.putExtra("position", pos);
		intent.putExtra("fontItem",fontItem);
		ctx.startActivity(intent);
	}

	/**
	 * 检查root：未root时提示，已root则开始备份
	 */
	public void firstDialogCancle(){
		// The short sleeps delay the root check and the backup start a little. All results return
		// through the Handler.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
					// Not rooted leads to the not-root prompt. Rooted leads to MSG_BACKUP_FONT,
					// which starts backupSysFont on its own thread.
					if (!RootUtil.isRooted()) {
						handler.sendEmptyMessage(FLAG_NOT_ROOT);
					} else {
						Thread.sleep(400);
						handler.sendEmptyMessage(Constant.MSG_BACKUP_FONT);
						LogUtils.d("font",
								"main activity --------- "
										+ "initdialog  click begain backup");
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Required by the banner callback interface but empty. Banner visibility is set in configAd
	 * instead.
	 */
	@Override
	public void getBannerAdFinished() {

	}
	/**
	 * Required by the config callback interface but empty. configAd passes its own callback.
	 */
	@Override
	public void doAfterGetConfig(Configer configer, int resultCode) {

	}
	/**
	 * Only resultCode 1 is acted on. With the switch at 1, the ad bar, banner and remove-ads
	 * button are shown. Other switch values hide the banner, and other result codes change
	 * nothing.
	 */
	public void configAd() {
		configService.getConfig(new Config(), 1,
				"http://fonttool.example/config/", new GetConfigCallBack() {
					@Override
					public void doAfterGetConfig(Configer configer, int resultCode) {
						if (resultCode == 1) {
							Config config = (Config) configer;
							LogUtils.d("config", "arg0 is config");

							if (config.getAdBannerSwitch() == 1) {
								layout_ad.setVisibility(View.VISIBLE);
								bannerAd.show();
								// 显示去广告按钮
								btn_ad.setVisibility(View.VISIBLE);
							} else {
								// layout_ad's visibility is left unchanged here, so only the
								// banner is hidden.
								bannerAd.hide();

							}
						}
					}
				});
	}

	/**
	 * A non-cancelable network prompt whose button retries the download and the ad config. Back
	 * presses do nothing here, so the cancel listener below runs only if the dialog is cancelled
	 * in code.
	 */
	public void netFailDialog() {
		final Dialog dialog=new Dialog(this,R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_net);
		Button btnSure=(Button)dialog.findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (FileUtils.hasSd()) {
					downloadData();
				} else {
					handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);
				}
				configAd();
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				layout_all.setVisibility(View.GONE);
				layout_notnet.setVisibility(View.VISIBLE);
			}
		});
		dialog.show();
	}

	/**
	 * Each call builds a new dialog and stores it in notRootdialog, which onCreate checks before
	 * it starts a download.
	 */
	public void showNotRootDialog(){
		notRootdialog=new Dialog(this,R.style.dialog);
		notRootdialog.setCancelable(false);
		notRootdialog.setContentView(R.layout.dialog_root);
		Button btnSure=(Button)notRootdialog.findViewById(R.id.btn_sure);
		Button btn_no=(Button)notRootdialog.findViewById(R.id.btn_no);
		// Declining root still downloads the list, or shows the no-SD layout, and requests the ad
		// config.
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(notRootdialog.isShowing()){
					notRootdialog.dismiss();
				}

				// 下载字体列表
				if (FileUtils.hasSd()) {
					downloadData();
				} else {
					handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);
				}
				configAd();
			}
		});
		// Accepting opens the root help download, then ends the tab host and this process.
		btnSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notRootdialog.dismiss();
				DownListAd.show(OnlineFontActivity.this, AppUtil.strUrl(OnlineFontActivity.this) + 107002);
				MainTabActivity.getInstans().finish();
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});
		// The dialog is not cancelable, so back and outside taps do not trigger this listener. It
		// runs only if cancel is called in code.
		notRootdialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (FileUtils.hasSd()) {
					downloadData();
				} else {
					handler.sendEmptyMessage(Constant.MSG_SDCARD_NOT_EIXT);
				}
				configAd();
			}
		});

		notRootdialog.show();
	}
}
