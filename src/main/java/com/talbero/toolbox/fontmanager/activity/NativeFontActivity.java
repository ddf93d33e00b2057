/*
 * Lists the fonts already downloaded to external storage, opens a preview screen for a tapped
 * font, and shows or hides banner and download-list ads based on a remotely fetched config.
 * onCreate creates the font folder, starts the config request and binds the views. It then shows
 * either the font list or an empty-state message, depending on whether any downloaded fonts are
 * found. On each resume the static adapter is rebuilt from storage, with matching records taken
 * from a font list file. The adapter, folder and preview cache are static and public, so code
 * without an instance can reach them.
 */
package com.talbero.toolbox.fontmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solratra.base.util.FileUtils;
import cn.solratra.base.util.LogUtils;
import cn.solratra.config.ConfigService;
import cn.solratra.config.Configer;
import cn.solratra.config.GetConfigCallBack;
import cn.solratra.config.model.Config;
import cn.solnero.ad.BannerAd;
import cn.solnero.ad.DownListAd;
import cn.solnero.ad.GetBannerAdCallBack;

import com.umeng.analytics.MobclickAgent;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.common.Cache;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.common.FontListAdapter;
import com.talbero.toolbox.fontmanager.entity.FontItem;
import com.talbero.toolbox.fontmanager.entity.OtherAd;
import com.talbero.toolbox.fontmanager.entity.OtherAds;
import com.talbero.toolbox.fontmanager.util.AppUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import wap.appwall.AppWall;
import wap.appwall.AppWallInfo;

/**
 * 本地字体
 */
public class NativeFontActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, GetBannerAdCallBack, GetConfigCallBack {

	private Button btnRefer;
	private ListView lvFonts;
	private static final String TAG = "NativeFontActivity";

	/**
	 * Static so the static refreshAdapter can update it; onCreate, initView and the refresh button
	 * each replace it with a new instance.
	 */
	public static FontListAdapter nativeAdapter;

	private FontManagerApp app;

	/**
	 * Font folder under external storage, set in onCreate, which runs before other classes can
	 * read it through this static field.
	 */
	public static File sdFontFile;

	private ImageView imgNoFont;

	private TextView tvNoFont;

	/**
	 * A fresh cache is created at the end of every onCreate, replacing any earlier one.
	 */
	public static Cache cachePreview;
	private View loadingView;
	private ImageView loading_circle;
	private ConfigService configService;
	private String configUrl;

	private BannerAd bannerAd;

	private Button btn_ad;

	private LinearLayout layout_ad;

	private Button btn_down_ad;

	/**
	 * Ad entry chosen in configAd by key; it stays null until a config with the list switch on
	 * finds one, and the download button checks it before use.
	 */
	private OtherAd otherAd;

	/**
	 * Created on the thread that builds the activity, so its messages run on the UI thread and may
	 * show toasts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MSG_START_ACTIVITY_ERROR shows msg.obj as a short toast.
			case Constant.MSG_START_ACTIVITY_ERROR:
				Toast.makeText(NativeFontActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Reads downloaded fonts from storage and replaces each one with the record of the same name
	 * from fontlist.dat, found beside MainTabActivity's font folder. Example: storage has A and B
	 * and the file lists B and C, so the result is A as read plus B from the file; C is not added.
	 * Read errors are printed and the adapter is left unchanged.
	 */
	public static void refreshAdapter() {
		try {
			List<FontItem> downedFont = AppUtil.getDownFontsFromSD();
			List<FontItem> fontList = AppUtil.getFontInfoList(new FileInputStream(new File(MainTabActivity.sdFontFile.getParentFile(), "fontlist.dat")));
			for (int i = 0; i < fontList.size(); i++) {
				for (int j = 0; j < downedFont.size(); j++) {
					if (downedFont.get(j).getName().equals(fontList.get(i).getName())) {
						downedFont.set(j, fontList.get(i));
						LogUtils.d("downed", "name" + downedFont.get(j).getName() + "||tw = " + downedFont.get(j).isSuportTW());
					}
				}
			}
			// Null when nothing has built an adapter yet, in which case the merged list is
			// dropped.
			if (nativeAdapter != null) {
				nativeAdapter.setDownedFont(downedFont);
				nativeAdapter.notifyDataSetChanged();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontonline);

		LogUtils.enableLogging(true);
		app = (FontManagerApp) this.getApplicationContext();
		app.fetchData();
		File root = new File(Environment.getExternalStorageDirectory(),
				"talbero");
		sdFontFile = new File(root, "fonts");
		// The folder is created only when hasSd reports a card; otherwise it stays missing.
		if (!sdFontFile.exists()) {
			if (FileUtils.hasSd()) {
				sdFontFile.mkdirs();
			}
		}
		configService = ConfigService.getInstance();
		configService.init(app);
		configUrl = "http://fontapp.example/ad/other.jsp?SID=" + app.getSid()
				+ "&CID=" + app.getCid()
				+ "&platform=Android&osVersion=" + Build.VERSION.RELEASE
				+ "&lang=zh";
		configAd();
		initView();

		if (FileUtils.hasSd()) {
			try {
				// A null list and an empty list are both treated as no fonts: the list is hidden
				// and the message and image are shown.
				if (AppUtil.getDownFontsFromSD() == null
						|| AppUtil.getDownFontsFromSD().size() == 0) {
					lvFonts.setVisibility(View.GONE);
					tvNoFont.setVisibility(View.VISIBLE);
					tvNoFont.setText(getResources().getString(R.string.no_font));
					imgNoFont.setVisibility(View.VISIBLE);
				} else {
					nativeAdapter = new FontListAdapter(this);
					lvFonts.setAdapter(nativeAdapter);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// Without a card, only the message and image are changed; the list keeps its layout
			// visibility.
			Toast.makeText(this, "请检查您手机的sd卡是否正确装入。", Toast.LENGTH_LONG).show();
			imgNoFont.setVisibility(View.VISIBLE);
			tvNoFont.setVisibility(View.VISIBLE);
			tvNoFont.setText("未检测到您手机中的SD卡，请确认并重启字体管家");
		}

		cachePreview = new Cache();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		loadingView = findViewById(R.id.progress);
		loading_circle = (ImageView) loadingView
				.findViewById(R.id.loading_circle);
		// The spinner animation is started, but the whole loading view is hidden right after.
		loading_circle.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.loading_anim));
		loadingView.setVisibility(View.GONE);
		btnRefer = (Button) findViewById(R.id.btn_setting);
		btnRefer.setBackgroundResource(R.drawable.btn_refer_selector);
		btnRefer.setOnClickListener(this);
		lvFonts = (ListView) findViewById(R.id.listView1);
		lvFonts.setOnItemClickListener(this);
		imgNoFont = (ImageView) findViewById(R.id.img_no_font);
		tvNoFont = (TextView) findViewById(R.id.tv_no_font);
		// Built here but not attached; onCreate attaches its own adapter only when fonts are
		// found.
		nativeAdapter = new FontListAdapter(this);
		bannerAd = (BannerAd) findViewById(R.id.bannerAd);
		bannerAd.setAppContext(app);
		bannerAd.setGetBannerAdCallBack(this);
		btn_ad = (Button) findViewById(R.id.btn_ad);
		btn_ad.setOnClickListener(this);
		layout_ad = (LinearLayout) findViewById(R.id.layout_ad);
		btn_down_ad = (Button) findViewById(R.id.btn_down_ad);
		btn_down_ad.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads storage on every resume, so fonts downloaded while the user was elsewhere
		// appear on return.
		refreshAdapter();

		LogUtils.d("font", "mainactivity -------------  onResume");
		// Paired with the call in onPause, so time on this screen is measured between the two.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d("font", "mainactivity -------------  onPause");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		LogUtils.d("font", "mainactivity -------------  onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtils.d("font", "mainactivity -------------  onRestart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d("font", "mainactivity -------------  onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Re-reads storage to switch between the list and the empty state, then always attaches a
		// new adapter. Its contents come from the FontListAdapter constructor, not from the name
		// merge in refreshAdapter.
		case R.id.btn_setting:
			try {
				List<FontItem> FontList = AppUtil.getDownFontsFromSD();
				if (FontList.size() <= 0) {
					lvFonts.setVisibility(View.GONE);
					tvNoFont.setVisibility(View.VISIBLE);
					tvNoFont.setText(getResources().getString(R.string.no_font));
					imgNoFont.setVisibility(View.VISIBLE);
				} else {
					lvFonts.setVisibility(View.VISIBLE);
					tvNoFont.setVisibility(View.GONE);
					imgNoFont.setVisibility(View.GONE);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			nativeAdapter = new FontListAdapter(this);
			lvFonts.setAdapter(nativeAdapter);
			Toast.makeText(NativeFontActivity.this, "本地字库已刷新", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_ad:

			AppWallInfo info = new AppWallInfo(10001, 10, "去除广告需要10个金币", "请使用金币去除广告");

			String curpointurl = AppUtil.strUrl(this) + "107008";
			// When the wall is cleared, the callback hides the ad bar and the banner for this
			// screen.
			AppWall.wall(this, curpointurl, info, new AppWall.WallRelieve() {

				@Override
				public void onWallRelieve() {
					layout_ad.setVisibility(View.GONE);
					bannerAd.hide();
				}
			});

			break;

		case R.id.btn_down_ad:
			// Does nothing until configAd has found an ad that has a target address.
			if (otherAd != null && otherAd.getToUrl()!= null) {
				DownListAd.show(this, otherAd.getToUrl());
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the adapter currently on the list, so the position matches the row
		// the user tapped.
		FontItem fontItem = ((FontListAdapter) lvFonts.getAdapter())
				.getFontItems().get(position);
		startPreviewAct(NativeFontActivity.this, fontItem, position);
	}

	/**
	 * Static so other screens can open the preview; putExtra accepts the item only because
	 * FontItem is Serializable or Parcelable.
	 */
	public static void startPreviewAct(Context context, FontItem fontItem,
			int position) {
		Intent it = new Intent(context, PreViewActivity.class);
		it.putExtra("position", position);
		it.putExtra("fontItem", fontItem);
		context.startActivity(it);
	}

	/**
	 * Left empty; the banner needs no follow-up here.
	 */
	@Override
	public void getBannerAdFinished() {

	}

	/**
	 * Left empty; the config result is handled by the anonymous callback in configAd.
	 */
	@Override
	public void doAfterGetConfig(Configer configer, int resultCode) {
	}

	/**
	 * Requests the config and applies two switches. A banner switch of 1 shows the ad bar, the ad
	 * button and the banner; any other value hides the banner. A list switch of 1 scans
	 * OtherAds.list for the native-page key. The loop never stops early, so the last matching
	 * entry wins: with two matches, the second is kept.
	 */
	public void configAd() {
		configService
						.getConfig(new Config(), 1, "http://fontapp.example/config/",
								new GetConfigCallBack() {

									@Override
									public void doAfterGetConfig(Configer configer,
											int resultCode) {
										// configer is cast to Config only when the result code is 1.
										// For any other code nothing changes.
										if (resultCode == 1) {
											Config config = (Config) configer;
											LogUtils.d("config", "arg0 is config="+config.getAdBannerSwitch());
											if (config.getAdBannerSwitch() == 1) {
												layout_ad.setVisibility(View.VISIBLE);
												btn_ad.setVisibility(View.VISIBLE);
												bannerAd.show();
											} else {
												bannerAd.hide();
											}
											if (config.getAdListSwitch() == 1) {
												// Cleared first so an entry from an earlier config
												// is not kept when no key matches now.
												otherAd = null;
												if (OtherAds.list.size() >0 ) {
													for (int i = 0; i < OtherAds.list.size(); i++) {
														if (OtherAds.list.get(i).getKey().equals(Constant.ADKEYOFNATIVE)) {
															otherAd = OtherAds.list.get(i);
														} 
													}
												}
												
												// The download button is shown only when the entry
												// has label text, which becomes the button caption.
												if (otherAd != null && otherAd.getWord() != null) {
													btn_down_ad.setVisibility(View.VISIBLE);
													btn_down_ad.setText(otherAd.getWord());
												}
												
											}
										}
									}
								});
	}
}
