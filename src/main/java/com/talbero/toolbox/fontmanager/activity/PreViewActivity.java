/*
 * Shows a preview of one font passed in the launching intent and lets the user download, apply or
 * delete it. onCreate reads the FontItem extra and sets up the title bar and buttons through
 * initView. For a font not yet downloaded, it starts a LoadImageAsyncTask for the online preview
 * image; otherwise it loads the Chinese typeface from the font folder on a worker thread. The
 * worker threads for loading, applying and deleting never touch views: each ends by sending a
 * message to the main-thread handler, which dismisses the shared progress dialog and updates the
 * screen. fontItem, urlZip, position and tfCH are instance state shared by onCreate, the click
 * handlers, those threads and the handler.
 */
package com.talbero.toolbox.fontmanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.net.NetManager;
import cn.solratra.base.util.LogUtils;
import cn.solnero.ad.DownListAd;

import com.umeng.analytics.MobclickAgent;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.common.LoadImageAsyncTask;
import com.talbero.toolbox.fontmanager.common.ViewHolder;
import com.talbero.toolbox.fontmanager.entity.FontItem;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.ModifyTTFUtil;
import com.talbero.toolbox.fontmanager.util.Reboot;
import com.talbero.toolbox.fontmanager.util.RootUtil;
import com.talbero.toolbox.fontmanager.util.Settings;
import com.talbero.toolbox.fontmanager.util.ShellCommand;

import java.io.File;
import java.util.List;

/**
 * Acts as its own listener for both view clicks and dialog button clicks; view clicks are told
 * apart by id in onClick(View).
 */
public class PreViewActivity extends Activity implements OnClickListener,
		android.content.DialogInterface.OnClickListener {
	private FontItem fontItem;
	private PreviewViewHolder holder;
	/**
	 * Read from the "position" extra (default -1) only when the font is not downloaded, which is
	 * the only case in which it is passed on, to the preview task and to AppUtil.downFile.
	 */
	private int position;
	/**
	 * Created lazily and reused by displayProgressDialog; every handler branch that ends a
	 * background job dismisses it if it is showing.
	 */
	private ProgressDialog progressDialog;
	private Button btn_delete, btnUse;
	/**
	 * Written by the loader thread in onCreate and read by the handler on MSG_SHOW_OK; it may stay
	 * null.
	 */
	private Typeface tfCH;
	/**
	 * Chosen once in onCreate from the device check, then used by the download click in onClick.
	 */
	private String urlZip;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns the same handler that the worker threads in this class post to.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Created on the main thread, so every message runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Ends the typeface load: applies tfCH to the online sample and resets its text by the
			// font's TW flag, the same choice initView makes.
			if (msg.what == Constant.MSG_SHOW_OK) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				LogUtils.d("font", "PreViewActivity----handler-----MSG_SHOW_OK  tfch:" + tfCH);
				holder.tvPreviewOnline.setTypeface(tfCH);

				if (fontItem.isSuportTW()) {
					holder.tvPreviewOnline.setText(getString(R.string.priview_tw));
				} else {

					holder.tvPreviewOnline.setText(getString(R.string.priview_zh));
				}

			} else if (msg.what == Constant.MSG_APPLY_OK) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					Reboot.reboot(PreViewActivity.this, new ShellCommand());
				} catch (Exception e) {
					e.printStackTrace();
				}
				RootUtil.restartPhone();
			} else if (msg.what == Constant.MSG_SDCARD_NOT_EIXT) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(PreViewActivity.this, "您的sd卡为正确插入或者不存在，请检查。", Toast.LENGTH_LONG).show();

			} else if (msg.what == Constant.MSG_DELETE_OK) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(PreViewActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				fontItem.setDownloaded(false);
				referView();
				NativeFontActivity.refreshAdapter();
				OnlineFontActivity.refreshAdapter();
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preview);
		
		// The holder must exist before initView, which fills its two text views.
		holder = new PreviewViewHolder();
		Intent intent = getIntent();
		// The extra is required: fontItem is dereferenced right after this, so a missing extra
		// would fail here in onCreate.
		fontItem = (FontItem) intent.getSerializableExtra("fontItem");
		
		initView();
		
		if (!fontItem.isDownloaded()) {
			String urlPreview = fontItem.getNewUrlPreview();
			//添加三星判断
			if (AppUtil.isSAMSUNG()) {
				urlZip = fontItem.getUrlSamsungZip();
			} else {
				urlZip = fontItem.getUrlZip();
			}

			position = intent.getIntExtra("position", -1);
			// Fetches the preview image into the holder, using OnlineFontActivity.cachePreview as
			// its cache. FLAG_PREVIEW_ACTIVITY tells the task which screen called it.
			new LoadImageAsyncTask(this, holder, OnlineFontActivity.cachePreview, position, Constant.FLAG_PREVIEW_ACTIVITY).execute(Uri.parse(urlPreview));

		} else {
			// Typeface.createFromFile reads the font file off the UI thread. The view is only
			// updated through MSG_SHOW_OK, because views must be touched on the main thread.
			new Thread() {
				public void run() {
					String zhTtfName = fontItem.getZhTtfName();
					String enTtfName = fontItem.getEnTtfName();
					LogUtils.d("font", "preview     zhTtfName      " + zhTtfName);
					LogUtils.d("font", "preview     enTtfName      " + enTtfName);
					// If the Chinese ttf name is null or the file is missing, tfCH stays null.
					// MSG_SHOW_OK is still sent so the progress dialog always closes.
					if (zhTtfName != null && new File(MainTabActivity.sdFontFile, zhTtfName).exists()) {
						tfCH = Typeface.createFromFile(new File(MainTabActivity.sdFontFile, zhTtfName));
					}
					LogUtils.d("font", "preview     enTtfName     MSG_SHOW_OK ");
					handler.sendEmptyMessage(Constant.MSG_SHOW_OK);
				};
			}.start();
			// The dialog is shown after the thread starts, but MSG_SHOW_OK still dismisses it. The
			// handler processes the message on the main thread only after onCreate returns.
			displayProgressDialog();

		}
	}

	/**
	 * tvPreviewNative shows sample text chosen by the app-wide TW flag, which showRestartDialog
	 * saves when a font is applied. tvPreviewOnline shows the selected font's sample.
	 */
	public class PreviewViewHolder extends ViewHolder {

		public TextView tvPreviewNative;
		public TextView tvPreviewOnline;

	}

	/**
	 * Binds the views and sets the title and button states. It relies on fontItem and holder
	 * already being set.
	 */
	private void initView() {
		holder.tvPreviewNative = (TextView) findViewById(R.id.tv_preview_native);
		holder.tvPreviewOnline = (TextView) findViewById(R.id.tv_preview_online);
		FontManagerApp app  = (FontManagerApp) getApplicationContext();
		if (app.isSuportTW()) {
			holder.tvPreviewNative.setText(getString(R.string.priview_tw));
		} else {
			holder.tvPreviewNative.setText(getString(R.string.priview_zh));
		}
		if (fontItem.isSuportTW()) {
			holder.tvPreviewOnline.setText(getString(R.string.priview_tw));
		} else {
			holder.tvPreviewOnline.setText(getString(R.string.priview_zh));
		}
		
		Button btnBack = (Button) findViewById(R.id.btn_left);
		btnBack.setVisibility(View.VISIBLE);
		Button btnRight = (Button) findViewById(R.id.btn_setting);
		ImageView img = (ImageView) findViewById(R.id.title_middle);
		ImageView img_font = (ImageView) findViewById(R.id.title_img_font);
		TextView tv = (TextView) findViewById(R.id.title_text);
		TextView tv_from = (TextView) findViewById(R.id.title_from);
		btnRight.setVisibility(View.GONE);
		img_font.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		tv.setVisibility(View.VISIBLE);
		tv.setText(fontItem.getName() + "");
		// The source label is shown only for a non-null, non-empty source; otherwise it keeps the
		// visibility set in the layout.
		if (fontItem.getFrom() != null && fontItem.getFrom().length() > 0) {
			tv_from.setVisibility(View.VISIBLE);
			tv_from.setText("字体来源于" + fontItem.getFrom());
		}
		btnBack.setOnClickListener(this);
		btnUse = (Button) findViewById(R.id.btn_use);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btnUse.setOnClickListener(this);
		// A downloaded font offers apply and delete. Any other font offers download, unless its
		// name is already in AppUtil.isLoadingFonts, in which case the in-progress text is shown.
		if (fontItem.isDownloaded()) {
			btnUse.setText("更换为该字体");
			btn_delete.setVisibility(View.VISIBLE);
		} else {
			btn_delete.setVisibility(View.GONE);
			btnUse.setText("下载" + fontItem.getName() + "");

			// The set is keyed by font name; onClick checks and fills the same set to block a
			// second download of one font.
			if (AppUtil.isLoadingFonts.contains(fontItem.getName())) {
				btnUse.setText("字体下载中，通知栏可查看进度");

			}
		}
	}

	/**
	 * Reuses one non-cancelable dialog, so the user waits until a handler message dismisses it.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:

			finish();
			break;
		case R.id.btn_use:
			if (fontItem.isDownloaded()) {
				// On this device path the font is an installed package rather than a root file
				// swap.
				if (AppUtil.isSAMSUNG()) {

					boolean isInstalled = false;
					// 三星rom则安装apk
					PackageManager pm = getPackageManager(); // 获得PackageManager对象
					// Return a List of all packages that are installed on the
					// device
					List<PackageInfo> allPkgs = pm.getInstalledPackages(0);

					int size = allPkgs.size();
					// Derives the package name from the English ttf name. For example,
					// "abc-en.ttf" gives "com.monotype.android.font.talbero.abc". A null name or
					// one not ending in "-en.ttf" leaves isInstalled false.
					if (fontItem.getEnTtfName() != null && fontItem.getEnTtfName().endsWith("-en.ttf")) {
						String name = fontItem.getEnTtfName().substring(0, fontItem.getEnTtfName().indexOf("-en.ttf"));

						for (int i = 0; i < size; i++) {
							PackageInfo pkgInfo = allPkgs.get(i);

							if (pkgInfo.packageName.equals("com.monotype.android.font.talbero." + name)) {
								isInstalled = true;
							}
						}
					}

					// If no matching package is installed, an .apk named after the font, found
					// beside the font folder, is opened in the package installer. With no .apk, a
					// rooted device gets a hint dialog that leads to showRestartDialog, and a
					// non-rooted device gets no response.
					if (!isInstalled) {
						File file = new File(MainTabActivity.sdFontFile.getParentFile(), fontItem.getName() + ".apk");
						LogUtils.d("font", "preview activity     button onclick file.exists()" + file.exists());
						if (file.exists()) {
							Uri uri = Uri.fromFile(file);
							Intent intentNew = new Intent(Intent.ACTION_VIEW);
							intentNew.setDataAndType(uri, "application/vnd.android.package-archive");
							startActivity(intentNew);
						} else {
							if (RootUtil.isRooted()) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle("提示");
								builder.setMessage("修改字体完成后,如果没有看到自己的字体风格，只要在“设置-显示-手机字体”中，把字体改为默认字体，这样您就可以看到自己的字体风格了哦。");
								builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										showRestartDialog();

									}
								});
								builder.show();

							}
						}

					} else {
						// The package is already installed, so the display settings screen is
						// opened directly for the user to pick the font there.
						Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
						ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.DisplaySettings");
						intent.setComponent(comp);
						startActivity(intent);
					}
				} else {
					// Replacing the system font needs root; without it, showNotRootDialog is shown
					// instead.
					if (RootUtil.isRooted()) {
						showRestartDialog();
					} else {
						showNotRootDialog();
					}
				}

			} else {

				// The name check stops a second download while the first is still running.
				if (AppUtil.isLoadingFonts.contains(fontItem.getName())) {
					Toast.makeText(this, "该字体正在下载", Toast.LENGTH_LONG).show();
				} else {
					// A network type of -1 means there is no connection, which gives the failure
					// toast below.
					int type = NetManager.checkNetworkType((FontManagerApp) getApplication());
					if (type != -1) {
						// Starts the download, then records the name so later clicks, and initView
						// on a new preview of the same font, show that it is in progress.
						AppUtil.downFile(urlZip, fontItem, position, PreViewActivity.this);
						AppUtil.isLoadingFonts.add(fontItem.getName());
						btnUse.setText("字体下载中，通知栏可查看进度");
					} else {
						Toast.makeText(this, "网络连接失败，请检查您的手机网络是否正常。", Toast.LENGTH_LONG).show();
					}
				}

			}
			break;

		case R.id.btn_delete:

			showDeleteDialog();


			break;
		default:
			break;
		}

	}

	/**
	 * Switches the screen to the downloaded state: the apply text, a visible delete button and the
	 * flag set to true. referView below does the reverse.
	 */
	public void reView() {

		btnUse.setText("更换为该字体");
		btn_delete.setVisibility(View.VISIBLE);
		fontItem.setDownloaded(true);

	}

	public void referView() {

		btnUse.setText("下载" + fontItem.getName() + "");
		btn_delete.setVisibility(View.GONE);
		fontItem.setDownloaded(false);

	}

	/**
	 * The confirm button dismisses the dialog and opens DownListAd with AppUtil.strUrl plus a
	 * fixed suffix. The dialog ends up cancelable because setCancelable(true) runs last, and
	 * cancelling does nothing extra.
	 */
	public void showNotRootDialog() {

		final Dialog dialog = new Dialog(PreViewActivity.this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_root);
		Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		restartNow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				DownListAd.show(PreViewActivity.this,AppUtil.strUrl (PreViewActivity.this)+"107002");

			}
		});
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * On confirm, the font files are written and the settings saved on a worker thread, and then
	 * MSG_APPLY_OK makes the handler reboot the phone.
	 */
	public void showRestartDialog() {
		final Dialog dialog = new Dialog(PreViewActivity.this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_changefont);
		Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		restartNow.setText("确认并重启");
		Button restartLater = (Button) dialog.findViewById(R.id.btn_no);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_changefont_tv);
		tv.setText("请确认是否更换为该字体并自动重启手机.");
		restartNow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				new Thread() {

					public void run() {
						// changeFont receives the English and Chinese ttf names. getTTFFile then
						// writes into a "fontset" folder beside the font folder, with the phone
						// type picked by comparing Build.ID to a fixed string.
						OnlineFontActivity.changeFont(fontItem.getEnTtfName(), fontItem.getZhTtfName());
						if ("MIUI".equals(Build.ID)) {
							ModifyTTFUtil.getTTFFile(PreViewActivity.this, (MainTabActivity.sdFontFile.getParent() + "/" + "fontset"), Constant.PHONETYPE_MIUI);
						} else {
							ModifyTTFUtil.getTTFFile(PreViewActivity.this, (MainTabActivity.sdFontFile.getParent() + "/" + "fontset"), Constant.PHONETYPE_DEFAULT);
						}
						// Resets the saved default size to 1 along with the font change.
						Settings.saveDefaultSize(PreViewActivity.this, 1);

						FontManagerApp app = (FontManagerApp) getApplicationContext();
						// The current name must be saved as the last name before
						// saveCurrentFontName overwrites it; reversing the two lines would store
						// the new font in both.
						app.saveLastFontName(app.getCurrentFontName());
						app.saveCurrentFontName(fontItem.getName());
						app.saveIsSuportEN(true);
						app.saveIsSuportZH(true);
						app.saveIsSuportTW(fontItem.isSuportTW());
						// Sent only after every setting is saved, so the reboot in the handler
						// comes after all writes.
						handler.sendEmptyMessage(Constant.MSG_APPLY_OK);

					};

				}.start();
				displayProgressDialog();
			}
		});
		restartLater.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Reuses the change-font dialog layout as a delete prompt. On confirm, up to four files are
	 * removed on a worker thread.
	 */
	private void showDeleteDialog() {
		final Dialog dialog = new Dialog(PreViewActivity.this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_changefont);
		final Button restartNow = (Button) dialog.findViewById(R.id.btn_sure);
		Button restartLater = (Button) dialog.findViewById(R.id.btn_no);
		final TextView tv = (TextView) dialog.findViewById(R.id.dialog_changefont_tv);
		tv.setText("你确认删除" + fontItem.getName() + "字体？");
		restartNow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

				new Thread() {

					public void run() {
						// The .apk is looked up in a "talbero" folder at the root of external
						// storage, and the two ttf files in MainTabActivity.sdFontFile.
						File parentFile = new File(Environment.getExternalStorageDirectory(), "talbero");
						File apkFile = new File(parentFile, fontItem.getName() + ".apk");
						File zhzhFile = fontItem.getZhTtfName() == null ? null : new File(MainTabActivity.sdFontFile, fontItem.getZhTtfName());
						File enenFile = fontItem.getEnTtfName() == null ? null : new File(MainTabActivity.sdFontFile, fontItem.getEnTtfName());
						
						// The meta is named after the English name without "-en.ttf": "abc-en.ttf"
						// gives "abc.meta" in the talbero folder. A missing name has no file.
						File metaFile = enenFile == null || !fontItem.getEnTtfName().contains("-en.ttf") ? null
								: new File(parentFile, fontItem.getEnTtfName().substring(0, fontItem.getEnTtfName().indexOf("-en.ttf"))+".meta");
						// Each delete is guarded by an exists check, and its boolean result is not
						// checked; MSG_DELETE_OK is sent in every case.
						if (apkFile.exists()) {
							apkFile.delete();
						}
						if (zhzhFile != null && zhzhFile.exists()) {
							zhzhFile.delete();
						}
						if (enenFile != null && enenFile.exists()) {
							enenFile.delete();
						}
						if (metaFile != null && metaFile.exists()) {
							metaFile.delete();
						}

						// MSG_DELETE_OK clears the downloaded flag, refreshes both font lists and
						// closes this screen.
						handler.sendEmptyMessage(Constant.MSG_DELETE_OK);

					};

				}.start();
				displayProgressDialog();

			}
		});
		restartLater.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Both the positive and the negative button only dismiss the dialog; any other button value is
	 * ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			if (dialog != null) {

				dialog.dismiss();
			}
			break;
		case Dialog.BUTTON_NEGATIVE:
			if (dialog != null) {

				dialog.dismiss();
			}
			break;
		default:
			break;
		}

	}
}
