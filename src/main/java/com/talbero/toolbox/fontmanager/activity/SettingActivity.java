/*
 * Shows the settings screen and handles its buttons: restoring the previous font or the system
 * default font, feedback, update checks, ad lists, a root check, sharing, and a checkbox for
 * new-font notifications. onCreate matches the stored last font name against the fonts found on
 * external storage and leaves lastFont and hasLastFile for the restore buttons to read. A restore
 * goes through showBackDialog. On confirmation it starts a background thread that copies font
 * files over system fonts with su, updates the stored font names, rebuilds the font set and
 * reboots, while displayProgressDialog covers the screen. rebackFont is static and reads
 * sdBackDir, so it only works after an instance's onCreate has set that directory.
 */
package com.talbero.toolbox.fontmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.net.NetManager;
import cn.solratra.base.util.LogUtils;
import cn.solratra.update.UpdateService;
import cn.solnero.ad.DownListAd;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.umeng.fb.UMFeedbackService;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.entity.FontItem;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.ModifyTTFUtil;
import com.talbero.toolbox.fontmanager.util.Reboot;
import com.talbero.toolbox.fontmanager.util.RootUtil;
import com.talbero.toolbox.fontmanager.util.Settings;
import com.talbero.toolbox.fontmanager.util.ShellCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox cb;
	private ShellCommand shellCmd;
	private boolean isRooted;
	private FontManagerApp app;
	/**
	 * Set just before showBackDialog is called; inside showBackDialog the parameter of the same
	 * name shadows this field.
	 */
	private static int dialogType = 0;
	/**
	 * Name of the font used before the current one, read from FontManagerApp; onClick treats the
	 * value "nothing" as meaning there was no earlier font.
	 */
	private String lastName;
	/**
	 * Becomes true in onCreate only when a downloaded font named lastName is found, and lastFont
	 * is set at the same moment; both stay unset if the scan fails or returns null.
	 */
	private boolean hasLastFile;
	private FontItem lastFont;
	private final static int DIALOGLASTFONT = 1;
	private final static int DIALOGBACKFONT = 2;
	/**
	 * Static so the static rebackFont can reach it; it is null until onCreate runs, and holds
	 * backFont.apk, backfont-en.ttf and backfont-zh.ttf.
	 */
	private static File sdBackDir;
	/**
	 * Created lazily and reused; this class never dismisses it, because both restore threads end
	 * by rebooting.
	 */
	private  ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		shellCmd = new ShellCommand();
		app = (FontManagerApp) getApplication();
		initView();
		// Only the path talbero/backFont under external storage is computed here; no directory is
		// created.
		File sdDir = new File(Environment.getExternalStorageDirectory(),"talbero");
		sdBackDir = new File(sdDir,"backFont");
		hasLastFile = false;
		// 先在已下载的字体中查找上一次的字体是否存在,存在则有效,不存在显示为异常
		try {
			// If this scan throws, lastName below is never assigned and stays null, so the
			// non-default branch in onClick skips the "nothing" check and shows the missing-file
			// message.
			List<FontItem> downedFont = AppUtil.getDownFontsFromSD();
			lastName = app.getLastFontName();
			// A null list returns early, but lastName has already been read, so the button can
			// still tell "nothing" apart from a missing file.
			if (downedFont == null) {
				return;
			}
			// There is no break, so if several downloaded fonts share the name, the last one in
			// the list becomes lastFont.
			for (int i = 0; i < downedFont.size(); i++) {
				LogUtils.d("Setting",
						"downName = " + downedFont.get(i).getName());
				if (downedFont.get(i).getName().equals(lastName)) {
					lastFont = downedFont.get(i);
					hasLastFile = true;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Button btn_set = (Button) findViewById(R.id.btn_setting);
		// The generic setting button from the shared layout is hidden on this screen.
		btn_set.setVisibility(View.GONE);
		cb = (CheckBox) findViewById(R.id.setting_cb_newfont);
		// The checkbox takes the stored notify flag before the listener is attached, so setting
		// the initial value does not write it back through onCheckedChanged.
		boolean isnotify = Settings.isNotify(this);
		cb.setChecked(isnotify);
		cb.setOnCheckedChangeListener(this);
		Button btn_connect = (Button) findViewById(R.id.btn_connect);
		Button btn_update = (Button) findViewById(R.id.btn_cheack_update);
		Button btn_root = (Button) findViewById(R.id.btn_root);
		Button btn_fontlast = (Button) findViewById(R.id.btn_fontlast);
		Button btn_fontback = (Button) findViewById(R.id.btn_fontback);
		Button btn_more = (Button)findViewById(R.id.btn_more);
		Button btn_check = (Button) findViewById(R.id.btn_checkroot);
		Button btn_share = (Button)findViewById(R.id.btn_share);
		btn_connect.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_root.setOnClickListener(this);
		btn_fontlast.setOnClickListener(this);
		btn_fontback.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fontlast:
			// When AppUtil.isSAMSUNG() is true, no root copy is made: a null lastFont opens the
			// system display settings, and otherwise jumpSetting chooses between the package
			// installer and the display settings.
			if(AppUtil.isSAMSUNG()){
				if (lastFont == null) {
					Toast.makeText(this, "字体文件异常,前往设置界面", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");

					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.DisplaySettings");
					intent.setComponent(comp);
					startActivity(intent);
				} else {
					jumpSetting();
				}
			}else{
				// On other devices the confirm dialog needs an earlier font (lastName not
				// "nothing") that onCreate also found on storage; only then is DIALOGLASTFONT
				// shown.
				if ("nothing".equals(lastName)) {
					Toast.makeText(this, "还没有更换过字体或上次为系统初始字体", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!hasLastFile) {
						Toast.makeText(this, "检测到上一次字体文件不存在", Toast.LENGTH_LONG)
								.show();
					} else {
						dialogType = DIALOGLASTFONT;
						showBackDialog(dialogType);
					}
				}
			}
			
			break;
		case R.id.btn_fontback:
			//判断手机是否是三星系列
			if(AppUtil.isSAMSUNG()){
				// On the same device check, the default font is chosen in the system display
				// settings instead of being copied.
				Toast.makeText(this, "可在设置-显示中设置", Toast.LENGTH_LONG).show();
				Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
				ComponentName comp = new ComponentName("com.android.settings","com.android.settings.DisplaySettings");
				intent.setComponent(comp);
				startActivity(intent);
			}else {
				
			// Copying system fonts requires root, so without it the root dialog is shown instead.
			if(!RootUtil.isRooted()){
				showNotRootDialog();
			}else {
				// The restore runs only when the directory, backFont.apk and both extracted ttf
				// files exist; any missing piece starts a download instead.
				File backapk = new File(sdBackDir, "backFont" +".apk");
				if (!sdBackDir.exists() || !backapk.exists()) {
					
					// The "系统默认字体" entry in AppUtil.isLoadingFonts keeps the same download from
					// starting twice; it is added only after downBackFont is called, and a network
					// type of -1 shows the connection error instead.
					if(AppUtil.isLoadingFonts.contains("系统默认字体")){
						Toast.makeText(this, "该字体正在下载", Toast.LENGTH_LONG).show();
					}else {
						FontManagerApp app = (FontManagerApp)getApplication();
						int netType = NetManager.checkNetworkType(app);
						if (netType != -1) {
							AppUtil.downBackFont(this,AppUtil.strUrl(this)+"107005");
							AppUtil.isLoadingFonts.add("系统默认字体");
						} else {
							Toast.makeText(this, "网络连接失败，请检查您的手机网络是否正常。",
									Toast.LENGTH_LONG).show();
						}
					}
					
				} else {
					// Both files are needed because rebackFont copies the English and Chinese
					// files to different system font files.
					File zhttf = new File(sdBackDir, "backfont-zh.ttf");
					File enttf = new File(sdBackDir, "backfont-en.ttf");

					if (!zhttf.exists() || !enttf.exists()) {
						if(AppUtil.isLoadingFonts.contains("系统默认字体")){
							Toast.makeText(this, "该字体正在下载", Toast.LENGTH_LONG).show();
						}else {
							FontManagerApp app = (FontManagerApp)getApplication();
							int netType = NetManager.checkNetworkType(app);
							if (netType != -1) {
								AppUtil.downBackFont(this,AppUtil.strUrl(this)+"107005");
								AppUtil.isLoadingFonts.add("系统默认字体");
							} else {
								Toast.makeText(this, "网络连接失败，请检查您的手机网络是否正常。",
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// All files are present, so the confirm dialog opens in DIALOGBACKFONT
						// mode.
						dialogType = DIALOGBACKFONT;
						showBackDialog(dialogType);
					}
				}
			}
			
			}
			break;
		case R.id.btn_connect:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.btn_cheack_update:
			UpdateService update = UpdateService.getInstance();
			update.getStrategy(this, true);
			break;
		// Each ad-list and share URL is AppUtil.strUrl plus a fixed suffix per button.
		case R.id.btn_more:
			//调用更多应用
			DownListAd.show(this, AppUtil.strUrl(this)+"107001");
			break;
		case R.id.btn_root://调用更换root工具
			DownListAd.show(this, AppUtil.strUrl(this)+"107003");
			break;
		case R.id.btn_checkroot://检查手机是否获得root权限
			checkRoot();
			break;
		case R.id.btn_share://调用分享功能
			UMSnsService.shareToSina(this, "我在用字体管家-Android版修改手机字体,可爱超Q的字体任意免费换,还能修改字体的颜色跟大小,非常好用,快下载一个试试.下载地址:"+AppUtil.strUrl(this)+"107006", null);
			break;
		}

	}
	/**
	 * 是否获得root权限
	 */
	private void checkRoot() {
		// canSU probes for su again on every press; a positive result only shows a toast, while a
		// negative one opens the root dialog.
		isRooted = shellCmd.canSU();
		if (isRooted) {
			Toast.makeText(this, "已获取root权限", Toast.LENGTH_SHORT).show();
		} else {
			showNotRootDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls come as a pair, so each must be kept
		// together with the other.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void showBackDialog(final int dialogType) {
		// The dialog is not cancelable, so Back cannot close it; only its two buttons dismiss it.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_changefont);
		Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		restartNow.setText("确认并重启");
		Button restartLater = (Button) dialog.findViewById(R.id.btn_no);
		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_changefont_tv);
		// Any mode other than the two constants leaves the layout's own text.
		if (dialogType == DIALOGLASTFONT) {
			tv.setText("请确认还原为上个字体并自动重启手机。");
		} else if (dialogType == DIALOGBACKFONT) {
			tv.setText("请确认还原为默认字体并重启手机。");
		}
		restartNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so that only the progress dialog stays on screen
				// while the thread works.
				if (dialog != null) {
					dialog.dismiss();
				}
				// 还原为上一个字体并重启手机
				if (dialogType == DIALOGLASTFONT) {
					// lastFont can only be null here if onCreate found no match; this guard keeps
					// fontBack from being called with null.
					if (lastFont != null) {
						fontBack(lastFont);
					} else {
						Toast.makeText(SettingActivity.this, "字体文件异常",
								Toast.LENGTH_SHORT).show();
					}
				} else if (dialogType == DIALOGBACKFONT) {// 还原为系统默认字体
					// The shell commands block, so the work runs off the UI thread; the progress
					// dialog is shown right after start, and the thread ends with a reboot.
					new Thread(){
						public void run() {
							// 修改字体库
							rebackFont("backfont-en.ttf","backfont-zh.ttf");

							// 修改app中配置的字体名字
							app.saveLastFontName(app.getCurrentFontName());
							// The name that was current has just been stored as the last font;
							// "nothing" now marks the system default as active.
							app.saveCurrentFontName("nothing");

							// The font set under the parent of MainTabActivity.sdFontFile is
							// rebuilt, with the phone type chosen by whether Build.ID equals
							// "MIUI", matching the two branches in rebackFont.
							if ("MIUI".equals(Build.ID)) {
							   ModifyTTFUtil.getTTFFile(SettingActivity.this,MainTabActivity.sdFontFile.getParent() + "/fontset",Constant.PHONETYPE_MIUI);
							} else {
							   ModifyTTFUtil.getTTFFile(SettingActivity.this,MainTabActivity.sdFontFile.getParent() + "/fontset",Constant.PHONETYPE_DEFAULT);
							}

							//还原字体颜色和大小
							Settings.saveDefaultColor(SettingActivity.this, -1);
							// Color -1 and size 1.0 are stored as the defaults alongside the
							// default font.
							Settings.saveDefaultSize(SettingActivity.this, 1.0F);
							// 重启手机
							try {
								// A failed reboot is only logged; RootUtil.restartPhone runs
								// afterwards whether or not it threw.
								Reboot.reboot(SettingActivity.this, new ShellCommand());
							} catch (Exception e) {
								e.printStackTrace();
							}
							RootUtil.restartPhone();
						}
					}.start();
					

					displayProgressDialog();
				}

			}
		});
		restartLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Follows the same flow as the default restore, but OnlineFontActivity.changeFont copies
	 * lastFont's ttf files, and lastFont's name becomes the current font name.
	 */
	private void fontBack(final FontItem lastFont) {
		// 在线程中修改字体
		new Thread() {
			@Override
			public void run() {
				// 修改字体库
				OnlineFontActivity.changeFont(lastFont.getEnTtfName(),lastFont.getZhTtfName());

				if ("MIUI".equals(Build.ID)) {
					ModifyTTFUtil.getTTFFile(SettingActivity.this,MainTabActivity.sdFontFile.getParent() + "/fontset",Constant.PHONETYPE_MIUI);
				} else {
					ModifyTTFUtil.getTTFFile(SettingActivity.this,MainTabActivity.sdFontFile.getParent() + "/fontset",Constant.PHONETYPE_DEFAULT);
				}

				// 修改app中配置的字体名字
				FontManagerApp app = (FontManagerApp) getApplicationContext();
				// The font that was in use becomes the new last font, so after the reboot the same
				// button can switch back to it.
				app.saveLastFontName(app.getCurrentFontName());
				app.saveCurrentFontName(lastFont.getName());
				// Both language files of lastFont are applied, so English and Chinese support are
				// both marked true.
				app.saveIsSuportEN(true);
				app.saveIsSuportZH(true);
				try {
					Reboot.reboot(SettingActivity.this, new ShellCommand());
				} catch (Exception e) {
					e.printStackTrace();
				}
				RootUtil.restartPhone();
			}
		}.start();

		// This is called on the UI thread right after start, so the screen is blocked until the
		// reboot.
		displayProgressDialog();

	}
	
	/**
	 * One ProgressDialog is kept per activity; a second call shows the same instance again with
	 * the loading text.
	 */
	public void displayProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

		}
		progressDialog.setMessage(getString(R.string.msg_dialog_loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 获取数据存储的对象
		SharedPreferences settings = getSharedPreferences(
				"FontManager", MODE_PRIVATE);
		// The flag is written to the "FontManager" preferences file, then the value that
		// Settings.isNotify reports is logged.
		Settings.saveIsNotity(isChecked, settings);
		LogUtils.d("Setting", "notify = " + Settings.isNotify(this));
	}
	/**
	 * Called only with a non-null lastFont. A typeface key is cut from the English ttf name; for
	 * example "Round-en.ttf" gives "Round", and the code then looks for an installed package
	 * com.monotype.android.font.talbero.Round.
	 */
	public void jumpSetting() {
		boolean installed = false;
		PackageManager pm = this.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		int pkgCount = pinfo.size();

		
		// A null name, or one without the -en.ttf suffix, skips the search and leaves installed
		// false.
		if (lastFont.getEnTtfName() != null
				&& lastFont.getEnTtfName().endsWith("-en.ttf")) {
			String typeface = lastFont.getEnTtfName()
					.substring(0, lastFont.getEnTtfName().indexOf("-en.ttf"));
			for (int i = 0; i < pkgCount; i++) {
				PackageInfo info = pinfo.get(i);
				if (info.packageName.equals("com.monotype.android.font.talbero."
						+ typeface)) {
					installed = true;
				}
			}
		}
		if (!installed) {
			// The font's package is looked for as <name>.apk in the parent of
			// MainTabActivity.sdFontFile; if it exists it is handed to the package installer, and
			// if not a toast says it was deleted.
			File file = new File(MainTabActivity.sdFontFile.getParentFile(), lastFont.getName() + ".apk");
			LogUtils.d("font",
					"preview activity     button onclick file.exists()"
							+ file.exists());
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				Toast.makeText(this, "上一次字体文件已被删除", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");

			ComponentName comp = new ComponentName("com.android.settings",
					"com.android.settings.DisplaySettings");
			intent.setComponent(comp);
			startActivity(intent);
		}

	}
	/**
	 * 显示用户没有root权限的对话框
	 */
	public void showNotRootDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_root);
		Button btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirm closes the dialog and opens a DownListAd list at strUrl plus its own
				// suffix.
				DownListAd.show(SettingActivity.this, AppUtil.strUrl(SettingActivity.this)+"107002");
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
					
				}
			}
		});
		// This overrides the earlier setCancelable(false) before show, so Back does dismiss this
		// dialog.
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * 单纯地还原字体(不重启)
	 */
	public static void rebackFont(String enTtfName,String zhTtfName) {
		LogUtils.d("font", "enTtfName:" + enTtfName + "   zhTtfName: "
				+ zhTtfName);
		// Unless Build.ID equals "MIUI", the targets are in /system/fonts, which is remounted
		// read-write first.
		if (!"MIUI".equals(Build.ID)) {
			LogUtils.d("font",
					"mainactivity  --------------changefont    changefont begain");
			ShellCommand cmd = new ShellCommand();
			cmd.su.runWaitFor("mount -o remount,rw / /system");
			// The English file replaces both DroidSans.ttf and Arial.ttf.
			if (enTtfName != null) {
				File oldFile = new File(sdBackDir, enTtfName);
				if (oldFile.exists()) {
					AppUtil.renameFile("temp", oldFile);
					cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
							+ "/temp>/system/fonts/DroidSans.ttf");
					cmd.su.runWaitFor("chmod 644 /system/fonts/DroidSans.ttf");
					cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
							+ "/temp>/system/fonts/Arial.ttf");
					cmd.su.runWaitFor("chmod 644 /system/fonts/Arial.ttf");
					File newFile = new File(sdBackDir, "temp");
					AppUtil.renameFile(enTtfName, newFile);
				}
			}
			if (zhTtfName != null) {
				File oldFile = new File(sdBackDir, zhTtfName);
				if (oldFile.exists()) {
					AppUtil.renameFile("temp", oldFile);
					cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
							+ "/temp>/system/fonts/DroidSansFallback.ttf");
					cmd.su.runWaitFor("chmod 644 /system/fonts/DroidSansFallback.ttf");
					// With no English file given, the Chinese file also replaces Arial.ttf, so
					// Arial is still written.
					if(enTtfName==null){
						cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
								+ "/temp>/system/fonts/Arial.ttf");
						cmd.su.runWaitFor("chmod 644 /system/fonts/Arial.ttf");
					}
					// The file is renamed back so that onClick's existence checks for
					// backfont-*.ttf still find it next time instead of starting a download.
					File newFile = new File(sdBackDir, "temp");
					AppUtil.renameFile(zhTtfName, newFile);
				}
			}
			LogUtils.d("font",
					"mainactivity  --------------changefont    changefont end");
			// An interrupt during the one-second pause is only logged, and the method returns
			// normally.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			LogUtils.d("font",
					"mainactivity  --------------changefont    changefont begain");
			ShellCommand cmd = new ShellCommand();
			cmd.su.runWaitFor("mount -o remount,rw / /system");
			// On MIUI the files go to /data/system/theme/fonts instead, created with mkdir first;
			// the same rename, cat and chmod steps follow.
			cmd.su.runWaitFor("mkdir /data/system/theme/fonts");
			//修改英文
			if(enTtfName!=null){
				File enOldFile = new File(sdBackDir, enTtfName);
				if (enOldFile.exists()) {
					AppUtil.renameFile("temp", enOldFile);
					cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
							+ "/temp>/data/system/theme/fonts/DroidSans.ttf");
					cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/DroidSans.ttf");
					cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
							+ "/temp>/data/system/theme/fonts/Arial.ttf");
					cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/Arial.ttf");
					File enNewFile = new File(sdBackDir, "temp");
					AppUtil.renameFile(enTtfName, enNewFile);
			}
			}
			//修改中文
			if(zhTtfName!=null){
				File zhOldFile = new File(sdBackDir, zhTtfName);
				if (zhOldFile.exists()) {
					AppUtil.renameFile("temp", zhOldFile);
					cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
							+ "/temp>/data/system/theme/fonts/DroidSansFallback.ttf");
					cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/DroidSansFallback.ttf");
					// As in the other branch, Arial.ttf takes the Chinese file when no English
					// file is given.
					if(enTtfName==null){
						cmd.su.runWaitFor("cat " + sdBackDir.getAbsolutePath()
								+ "/temp>/data/system/theme/fonts/Arial.ttf");
						cmd.su.runWaitFor("chmod 644 /data/system/theme/fonts/Arial.ttf");
					}
					File zhNewFile = new File(sdBackDir, "temp");
					AppUtil.renameFile(zhTtfName, zhNewFile);
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogUtils.d("font",
					"mainactivity  --------------changefont    changefont end");

		}
	}
	
}
