/*
 * Lets a rooted user choose a system font size factor and text color, previews them, and writes
 * them into the system font and framework resources before rebooting the phone. onCreate checks
 * for root and an SD card; the first onResume then runs getFontSet on a worker thread, which
 * prepares the fontset files and extracts resources.arsc. The MSG_SHOW_OK message it posts is
 * handled on the main thread, which draws the preview and reveals the controls. Size and color
 * buttons only change defaultSize, defaultColor and the shared static map until the restart
 * dialog's confirm thread applies them, saves them and posts MSG_APPLY_OK to reboot. Separately,
 * configAd fetches a remote config that may reveal an extra download button.
 */
package com.talbero.toolbox.fontmanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.util.LogUtils;
import cn.solratra.config.ConfigService;
import cn.solratra.config.Configer;
import cn.solratra.config.GetConfigCallBack;
import cn.solratra.config.model.Config;
import cn.solnero.ad.DownListAd;
import cn.solnero.ad.GetBannerAdCallBack;

import com.umeng.analytics.MobclickAgent;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.entity.OtherAd;
import com.talbero.toolbox.fontmanager.entity.OtherAds;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.ColorPickerDialog;
import cn.solratra.base.util.FileUtils;
import com.talbero.toolbox.fontmanager.util.ModifyTTFUtil;
import com.talbero.toolbox.fontmanager.util.Reboot;
import com.talbero.toolbox.fontmanager.util.RootUtil;
import com.talbero.toolbox.fontmanager.util.Settings;
import com.talbero.toolbox.fontmanager.util.ShellCommand;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import wap3.parse.arsc.utils.FileZipUtil;

/**
 * Declares the config and banner callbacks, but the config result it acts on arrives through the
 * anonymous callback built in configAd.
 */
public class FontSettingActivity extends Activity implements View.OnClickListener,
		GetConfigCallBack, GetBannerAdCallBack {

	private FontManagerApp app;
	// 0 表示首次 onResume 时需加载字体设置
	private int flag = 0;

	/**
	 * Wired to onClick in init; btn_down_ad is made visible only by configAd, when a matching ad
	 * entry has text.
	 */
	private Button btn_default, btn_cut, btn_add, btn_green, btn_red, btn_blue,
			btn_yellow, btn_huise, btn_huihei, btn_more, btn_sure, btn_down_ad;
	public static final int FONTMINSIZE = 0, FONTMAXSIZE = 20, FONTDEFAULTSIZE = 10;// 添加时最小的值，
	// 减小时最大的值
	// 默认值

	private float defaultSize = 1.0f;
	/**
	 * Derived in init as FONTMAXSIZE minus ten times defaultSize, so a factor of 1.0 gives 10 and
	 * 0.4 gives 16.
	 */
	private int showSize = FONTMINSIZE;

	// 默认的颜色值
	protected int defaultColor;

	/**
	 * Its color follows each color pick at once, and it is handed to ModifyTTFUtil.modifyTTF on
	 * every size change.
	 */
	private TextView tv_preview;
	private ColorPickerDialog colorDialog;
	private LinearLayout layout_fontsize, layout_all, layout_noroot;
	/**
	 * Working directory named fontset beside MainTabActivity.sdFontFile; getFontSet fills it only
	 * when it is missing, and its path goes to modifyTTF and determinechanges.
	 */
	private File fontDir;
	private TextView tv_noroot;

	/**
	 * Built lazily by displayProgressDialog and reused, so it can still be null when the handler
	 * runs.
	 */
	private ProgressDialog progressDialog;
	private Dialog dialog;

	// 替换text颜色Map
	protected final static Map<String, Integer> map = new HashMap<String, Integer>();

	// 广告
	private ConfigService configService;
	private String configUrl;

	// 空进度条
	private View loadingView;
	private ImageView loading_circle;

	/**
	 * Set only by configAd's callback, to the last OtherAds.list entry whose key equals
	 * Constant.ADKEYOFFONTSET; stays null when nothing matches.
	 */
	private OtherAd otherAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontsizecolor);
		app = (FontManagerApp) getApplication();
		tv_noroot = (TextView) findViewById(R.id.tv_notroot);
		layout_noroot = (LinearLayout) findViewById(R.id.layout_notroot);
		final Button btn_root = (Button) findViewById(R.id.btn_sure);
		Button btn_angin = (Button) findViewById(R.id.btn_no);
		btn_angin.setOnClickListener(this);
		btn_root.setOnClickListener(this);
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		// Stays hidden until MSG_SHOW_OK reports that the font files are ready.
		layout_all.setVisibility(View.GONE);
		fontDir = new File(MainTabActivity.sdFontFile.getParentFile(),
				"fontset");

		// Must run before the checks below, because both failure branches hide loadingView, which
		// init looks up.
		init();

		// Without root the getFontSet call from the first onResume does nothing, so a later root
		// grant is picked up only through the recheck button of the not-root layout.
		if (!RootUtil.isRooted()) {
			loadingView.setVisibility(View.GONE);
			showNotRootDialog();
		} else {
			if (!FileUtils.hasSd()) {
				loadingView.setVisibility(View.GONE);
				Toast.makeText(this, "请检查您手机的sd卡是否正确装入。",
						Toast.LENGTH_LONG).show();
				layout_all.setVisibility(View.GONE);
				tv_noroot.setVisibility(View.VISIBLE);
				tv_noroot.setText("未检测到您安装的SD卡,请退出重试");
			} else {
				// The ad config is requested only when both the root and SD card checks pass.
				configService = ConfigService.getInstance();
				configAd();
			}
		}
	}

	/**
	 * Looks up the controls, starts the spinner animation, and restores the saved size factor and
	 * color from Settings. A saved color of -1 is treated as no custom color: the preview keeps
	 * the default TextView colors and the color map is left unfilled.
	 */
	private void init() {
		loadingView = findViewById(R.id.progress);
		loading_circle = (ImageView) loadingView
				.findViewById(R.id.loading_circle);
		loading_circle.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.loading_anim));
		Button btn_right = (Button) findViewById(R.id.btn_setting);
		btn_right.setBackgroundResource(R.drawable.btn_mianze_selector);
		btn_right.setOnClickListener(this);
		btn_down_ad = (Button) findViewById(R.id.btn_jinjie);
		btn_down_ad.setOnClickListener(this);
		tv_preview = (TextView) findViewById(R.id.tv_fontsize);
		tv_preview.setText("1234\n abcd\n 效果预览");
		btn_default = (Button) findViewById(R.id.btn_defaultfont);
		btn_cut = (Button) findViewById(R.id.btn_cutfont);
		btn_add = (Button) findViewById(R.id.btn_addfont);
		btn_sure = (Button) findViewById(R.id.btn_surefont);
		btn_red = (Button) findViewById(R.id.btn_fontred);
		btn_blue = (Button) findViewById(R.id.btn_fontblue);
		btn_green = (Button) findViewById(R.id.btn_fontgreen);
		btn_yellow = (Button) findViewById(R.id.btn_fontoryellow);
		btn_huise = (Button) findViewById(R.id.btn_fonthuise);
		btn_huihei = (Button) findViewById(R.id.btn_fonthuihei);
		btn_more = (Button) findViewById(R.id.btn_fontcolormore);
		layout_fontsize = (LinearLayout) findViewById(R.id.layout_fontsize);

		btn_add.setOnClickListener(this);
		btn_default.setOnClickListener(this);
		btn_cut.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_red.setOnClickListener(this);
		btn_blue.setOnClickListener(this);
		btn_green.setOnClickListener(this);
		btn_yellow.setOnClickListener(this);

		btn_huise.setOnClickListener(this);
		btn_huihei.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		defaultSize = Settings.getDefaultSiez(this);
		showSize = (int) (FONTMAXSIZE - 10 * defaultSize);

		defaultColor = Settings.getDefaultColor(this);

		if (defaultColor == -1) {
			tv_preview.setTextColor(new TextView(this).getTextColors());
		} else {
			tv_preview.setTextColor(defaultColor);
			modifyColor(defaultColor);
		}
	}

	@Override
	public void onClick(View v) {
		// Color cases change only the preview, defaultColor and the static map, and size cases
		// change only defaultSize and redraw through modifyTTF; the system is touched only after
		// confirming in the restart dialog.
		switch (v.getId()) {
		case R.id.btn_setting:
			showMianZeDialog();
			break;
		// The not-root layout uses the btn_sure and btn_no ids, so these two cases serve its
		// buttons; the dialogs look up buttons with the same ids in their own layouts and give
		// them their own listeners.
		case R.id.btn_sure:
			//无Root权限
			DownListAd.show(this, AppUtil.strUrl(this) + "107004");
			break;
		// If root is now granted, the controls are shown at once and getFontSet prepares the
		// files; if not, nothing changes.
		case R.id.btn_no:
			//重新检测Root权限
			if (RootUtil.isRooted()) {
				layout_all.setVisibility(View.VISIBLE);
				layout_noroot.setVisibility(View.GONE);
				getFontSet();
			}
			break;
		case R.id.btn_defaultfont:
			// 设置默认的font值
			defaultSize = 1.0f;
			// The reset value 1.0 is what init's mapping turns into FONTDEFAULTSIZE, 10.
			ModifyTTFUtil.modifyTTF(this, fontDir.getPath(), tv_preview,
					defaultSize);
			break;
		case R.id.btn_addfont:
			// 添加button
			if (defaultSize <= 0.4f) {
				Toast.makeText(this, "达到最大值", Toast.LENGTH_LONG).show();
				break;
			}
			// Add lowers the factor by 0.1 and cut raises it, bounded at 0.4 and 1.6; from 1.0
			// about six presses reach either bound, and each press passes the new factor to
			// modifyTTF.
			defaultSize -= 0.1f;
			ModifyTTFUtil.modifyTTF(this, fontDir.getPath(), tv_preview,
					defaultSize);
			break;
		case R.id.btn_cutfont:
			// 减少button
			if (defaultSize >= 1.6f) {
				Toast.makeText(this, "达到最小值", Toast.LENGTH_LONG).show();
				break;
			}
			defaultSize += 0.1f;
			ModifyTTFUtil.modifyTTF(this, fontDir.getPath(), tv_preview,
					defaultSize);
			break;
		case R.id.btn_fontblue:
			// 蓝色button
			tv_preview
					.setTextColor(FontSettingActivity.this.getResources()
							.getColor(R.color.light_blue));
			// defaultColor is what the restart thread checks against -1 and what Settings saves,
			// while modifyColor fills the map that thread writes.
			defaultColor = FontSettingActivity.this.getResources().getColor(
					R.color.light_blue);
			modifyColor(defaultColor);
			break;
		case R.id.btn_fontred:
			tv_preview.setTextColor(FontSettingActivity.this.getResources()
					.getColor(R.color.red));
			defaultColor = FontSettingActivity.this.getResources().getColor(
					R.color.red);
			modifyColor(defaultColor);
			break;
		case R.id.btn_fontgreen:
			tv_preview.setTextColor(FontSettingActivity.this.getResources()
					.getColor(R.color.green));
			defaultColor = FontSettingActivity.this.getResources().getColor(
					R.color.green);
			modifyColor(defaultColor);
			break;
		case R.id.btn_fontoryellow:
			tv_preview.setTextColor(FontSettingActivity.this.getResources()
					.getColor(R.color.yellow));
			defaultColor = FontSettingActivity.this.getResources().getColor(
					R.color.yellow);
			modifyColor(defaultColor);
			break;
		case R.id.btn_fonthuise:
			tv_preview.setTextColor(FontSettingActivity.this.getResources()
					.getColor(R.color.huise));
			defaultColor = FontSettingActivity.this.getResources().getColor(
					R.color.huise);
			modifyColor(defaultColor);
			break;
		case R.id.btn_fonthuihei:
			tv_preview.setTextColor(FontSettingActivity.this.getResources()
					.getColor(R.color.huihei));
			defaultColor = FontSettingActivity.this.getResources().getColor(
					R.color.huihei);
			modifyColor(defaultColor);
			break;
		case R.id.btn_fontcolormore:
			// 颜色对话框
			colorDialog = new ColorPickerDialog(this, tv_preview
					.getTextColors().getDefaultColor(), "请选择颜色",
					new ColorPickerDialog.OnColorChangedListener() {

						@Override
						public void colorChanged(int color) {
							LogUtils.d("TAG", "color = " + color);
							tv_preview.setTextColor(color);
							defaultColor = color;
							modifyColor(defaultColor);
						}
					});
			colorDialog.setTitle("请选择颜色");
			colorDialog.setCanceledOnTouchOutside(true);
			colorDialog.show();
			break;
		case R.id.btn_surefont:
			//确定并重启
			// 替换颜色或者大小
			showRestartDialog();
			break;
		case R.id.btn_jinjie:
			// Before the config arrives, or when no entry matched, this button does nothing.
			if (otherAd != null && otherAd.getToUrl() != null) {
				DownListAd.show(this,otherAd.getToUrl());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 替换颜色
	 * 
	 * @param color
	 *            用户选的颜色
	 */
	public void modifyColor(int color) {
		// Maps each listed framework color resource name to the chosen color; the map is static,
		// so it outlives this activity, and each pick overwrites every value. A repeated key only
		// overwrites its own entry. The restart thread passes the map to
		// ModifyTTFUtil.modifyColor.
		map.put("hint_foreground_dark", color);
		map.put("bright_foreground_light", color);
		map.put("hint_foreground_holo_light", color);
		map.put("hint_foreground_dark", color);
		map.put("dim_foreground_holo_dark", color);
		map.put("background_holo_dark", color);
		map.put("hint_foreground_holo_dark", color);
		map.put("bright_foreground_holo_dark", color);
		map.put("bright_foreground_holo_light", color);
		map.put("mi_bright_foreground_light", color);
	}

	/**
	 * 加载正在进行
	 */
	public void displayProgressDialog() {
		// setCancelable(false) keeps back presses from closing it; only the MSG_APPLY_OK and
		// MSG_SHOW_OK branches of the handler dismiss it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.msg_dialog_loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Created with the activity on the main thread, so the messages posted by the worker threads
	 * in getFontSet and showRestartDialog are handled here, where views may be touched.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == Constant.MSG_APPLY_OK) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any exception from Reboot.reboot is only printed, and RootUtil.restartPhone runs
				// afterwards either way.
				try {
					Reboot.reboot(FontSettingActivity.this, new ShellCommand());
				} catch (Exception e) {
					e.printStackTrace();
				}
				RootUtil.restartPhone();
			} else if (msg.what == Constant.MSG_SHOW_OK) {
				// MSG_SHOW_OK can arrive without displayProgressDialog ever having been called, so
				// the dialog may be null here.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Redraws the preview with the restored factor now that the files exist, then
				// swaps the spinner for the controls.
				ModifyTTFUtil.modifyTTF(FontSettingActivity.this,
						fontDir.getPath(), tv_preview, defaultSize);
				loadingView.setVisibility(View.GONE);
				layout_all.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * Only the confirm button starts work. Its thread runs determinechanges on fontDir, then
	 * modifyColor and sureColor when a color is set, then saves both values and posts
	 * MSG_APPLY_OK. The later button just closes the dialog and keeps the pending choices. The
	 * local dialog shadows the dialog field.
	 */
	public void showRestartDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_net);
		Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		restartNow.setText("确定并重启");
		Button restartLater = (Button) dialog.findViewById(R.id.btn_no);
		restartNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new Thread() {

					public void run() {
						ModifyTTFUtil.determinechanges(fontDir.getPath());
						if (defaultColor != -1) {
							ModifyTTFUtil.modifyColor(map);
							ModifyTTFUtil.sureColor();
						}
						// 保存默认值
						Settings.saveDefaultSize(FontSettingActivity.this,
								defaultSize);
						Settings.saveDefaultColor(FontSettingActivity.this,
								defaultColor);
						// Sent only after the settings are saved, because MSG_APPLY_OK reboots the
						// phone; moving it earlier could lose the new size and color.
						handler.sendEmptyMessage(Constant.MSG_APPLY_OK);
					}

				}.start();
				// Not cancelable, so it stays up until MSG_APPLY_OK dismisses it just before the
				// reboot.
				displayProgressDialog();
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

	protected void onPause() {
		super.onPause();
		// Ends the analytics session paired with MobclickAgent.onResume.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		// flag limits this call to the first resume, so returning to the screen does not prepare
		// the files again.
		if (flag == 0) {
			getFontSet();
			flag++;
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Left empty; the config result is handled by the anonymous callback passed in configAd.
	 */
	@Override
	public void doAfterGetConfig(Configer configer, int resultCode) {

	}

	@Override
	public void getBannerAdFinished() {

	}

	public void configAd() {
		configService.getConfig(new Config(), 1, "http://config-host.example/config/",
				new GetConfigCallBack() {

					@Override
					public void doAfterGetConfig(Configer configer, int resultCode) {
						// Acts only on result code 1, and only when the config's ad list switch is
						// also 1.
						if (resultCode == 1) {
							Config config = (Config) configer;
							LogUtils.d("config", "arg0 is config");
							// 判断广告列表开关
							if (config.getAdListSwitch() == 1) {
								otherAd = null;
								if (OtherAds.list.size() > 0) {
									// The loop has no break, so when several entries share the key
									// the last one wins.
									for (int i = 0; i < OtherAds.list.size(); i++) {
										if (OtherAds.list.get(i).getKey()
												.equals(Constant.ADKEYOFFONTSET)) {
											otherAd = OtherAds.list.get(i);
										}
									}
								}
								if (otherAd != null && otherAd.getWord() != null) {
									btn_down_ad.setVisibility(View.VISIBLE);
									btn_down_ad.setText(otherAd.getWord());
								}
							}
						}
					}
				});
	}

	/**
	 * Shows the dialog_set_mianze layout in a cancelable dialog, closed by its single button or by
	 * back.
	 */
	public void showMianZeDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_set_mianze);
		Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		restartNow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 提示没有Root权限
	 */
	public void showNotRootDialog(){
		// Starts non-cancelable, but the setCancelable(true) before show wins, so back cancels it
		// and onCancel does what the no button does: hide the controls and show the not-root
		// layout. The sure button does the same and also opens DownListAd with AppUtil.strUrl plus
		// 107002.
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_root);
		Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		Button btn_no=(Button) dialog.findViewById(R.id.btn_no);
		restartNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				layout_all.setVisibility(View.GONE);
				layout_noroot.setVisibility(View.VISIBLE);
				//开始请求下载
				//2.无Root权限
				DownListAd.show(FontSettingActivity.this, AppUtil.strUrl(FontSettingActivity.this) + "107002");
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				layout_all.setVisibility(View.GONE);
				layout_noroot.setVisibility(View.VISIBLE);
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				layout_all.setVisibility(View.GONE);
				layout_noroot.setVisibility(View.VISIBLE);
				
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 准备字体设置所需的文件，完成后通知界面初始化预览
	 */
	public void getFontSet() {
		// Without root or an SD card nothing is prepared and MSG_SHOW_OK is never sent, so
		// layout_all stays hidden.
		if (RootUtil.isRooted() && FileUtils.hasSd()) {
			// Runs off the main thread and reports back through the handler. When fontDir is
			// missing it gets the framework and TTF files, choosing PHONETYPE_MIUI only when
			// Build.ID is "MIUI" and /data/system/theme/fonts exists. MSG_SHOW_OK is posted at the
			// end, with no check of earlier results.
			new Thread() {
				@Override
				public void run() {
					if (!fontDir.exists()) {
						ModifyTTFUtil.getFramework();
						if ("MIUI".equals(android.os.Build.ID)) {
							if (new File("/data/system/theme/fonts").exists()) {
								ModifyTTFUtil.getTTFFile(
										FontSettingActivity.this,
										fontDir.getPath(), Constant.PHONETYPE_MIUI);
							} else {
								ModifyTTFUtil.getTTFFile(
										FontSettingActivity.this,
										fontDir.getPath(), Constant.PHONETYPE_DEFAULT);
							}
						} else {
							ModifyTTFUtil.getTTFFile(FontSettingActivity.this,
									fontDir.getPath(), Constant.PHONETYPE_DEFAULT);
						}

					}
					// Runs even when fontDir already exists, so a directory without
					// framework-res.apk still gets it.
					if (!new File(fontDir, "framework-res.apk").exists()) {
						ModifyTTFUtil.getFramework();
					}
					LogUtils.d("TAG", "defaultsize = " + defaultSize);
					// Uses fixed paths under /mnt/sdcard/talbero/fontset rather than fontDir's
					// path.
					FileZipUtil.getResourceArsc("/mnt/sdcard/talbero/fontset/framework-res.apk",
							"/mnt/sdcard/talbero/fontset/resources.arsc");
					handler.sendEmptyMessage(Constant.MSG_SHOW_OK);
				}

			}.start();
		}

	}
}
