/*
 * Hosts four child activities in a TabHost and drives a custom bottom bar whose highlight image
 * slides between the tab icons. onCreate prepares the external-storage font folders, loads app
 * data, starts the update, config and ad services, then builds the tabs with init() and paints the
 * icons with referTabView. Tab clicks, options-menu items and new intents all switch tabs through
 * moveToTab. On its first call, moveToTab runs replace() to swap the static highlight for a
 * movable one in layout_home, then animates that highlight sideways. mCurrentTab is shared by
 * init, replace, moveToTab and the saved instance state, and getInstans hands out the activity
 * stored by the latest onCreate.
 */
package com.talbero.toolbox.fontmanager.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import cn.solratra.base.util.FileUtils;
import cn.solratra.base.util.LogUtils;
import cn.solratra.config.ConfigService;
import cn.solratra.config.Configer;
import cn.solratra.config.GetConfigCallBack;
import cn.solratra.update.UpdateService;
import cn.solnero.ad.AdService;
import cn.solnero.ad.DownListAd;
import cn.yeahx.ps.SuggestManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.common.AlarmReciver;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.common.FontManagerService;
import com.talbero.toolbox.fontmanager.entity.OtherAds;
import com.talbero.toolbox.fontmanager.util.AppUtil;
import com.talbero.toolbox.fontmanager.util.ShellCommand;

import java.io.File;

/**
 * 
 * @功能描述 主页面<p>
 *
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener, GetConfigCallBack{
	
	private TabHost tabHost;
	
	/**
	 * Tab indices read by moveToTab, init, replace and referTabView; mCurrentTab holds one of
	 * them, and its default of 0 means TAB_ONLINE on a fresh start.
	 */
	public static final int TAB_ONLINE = 0;
	public static final int TAB_NATIVE = 1;
	public static final int TAB_SIZE = 2;
	public static final int TAB_SETTING = 3;
	
	/**
	 * Tags given to the tab specs in init; moveToTab switches content by tag, so each tag here
	 * must be the one its tab was added with.
	 */
	private final String TAB_TAG_ONLINE = "ONLINE";
	private final String TAB_TAG_NATIVE = "NATIVE";
	private final String TAB_TAG_SIZE = "SIZECLORO";
	private final String TAB_TAG_SETTING = "SETTING";
	
	/**
	 * Size of the highlight image, copied in changeTop from the laid-out default highlight;
	 * moveToTab subtracts half of select_width to centre the highlight under an icon.
	 */
	private int select_width, select_height;
	
	/**
	 * Becomes true once the first moveToTab call has run replace(); from then on the movable
	 * highlight tagged "move" exists in layout_home.
	 */
	private boolean isAdd = false;
	private ImageView default_select;
	private ImageView tab_select;
	/**
	 * firstLeft is the highlight's absolute left when it was moved into layout_home; startLeft is
	 * where the last animation ended, measured from firstLeft, so each new animation starts where
	 * the previous one stopped.
	 */
	private int firstLeft, startLeft;
	
	private static final int CHECK_ROOT			= 0x01;
	private static final int DOUBLECLICK_BACK	= 0x02;
	private static final int NONECLICK_BACK     = 0x00;

	/**
	 * Ids of the options-menu items, used together with CHECK_ROOT by onCreateOptionsMenu and
	 * onOptionsItemSelected.
	 */
	private static final int FONT_SIZE			= 0x03;
	private static final int FONT_BACK			= 0x04;
	private static final int FONT_SETTING		= 0x05;
	private static final int FEEDBACK			= 0x06;
	private static final int QUIT			    = 0x07;
	
	private static final int NOT_ROOT			= 0x65;
	
	private ConfigService configService;
	private String configUrl;
	
	private RelativeLayout layout_home;
	private RelativeLayout layout_online, layout_native, layout_size, layout_setting;
	private ImageView iv_home_online, iv_home_native, iv_home_size, iv_home_setting;
	
	private AdService adService;
	private int mCurrentTab;
	private boolean isRooted;
	private FontManagerApp app;
	private ShellCommand shellCmd;
	/**
	 * Set in onCreate to the talbero/fonts and talbero/backFont folders under external storage;
	 * they stay null until the first onCreate.
	 */
	public static File sdFontFile;
	public static File sdBackFontFile;
	private static MainTabActivity instance;
	private Dialog dialog;
	private UpdateService updateService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		
		// Restores the tab saved by onSaveInstanceState, so init adds the default highlight to
		// that tab's layout.
		if(savedInstanceState !=null) {
			mCurrentTab = savedInstanceState.getInt("mCurrentTab");
		}
		instance = this;
		sdFontFile =  new File(Environment.getExternalStorageDirectory(), "talbero/fonts");
		sdBackFontFile =  new File(Environment.getExternalStorageDirectory(), "talbero/backFont");
		
		// Each folder is created only when FileUtils.hasSd reports storage; mkdirs also creates
		// the parent talbero folder.
		if(!sdBackFontFile.exists() && FileUtils.hasSd()){
			sdBackFontFile.mkdirs();
		}
		if(!sdFontFile.exists() && FileUtils.hasSd()){
			sdFontFile.mkdirs();
		}
		shellCmd = new ShellCommand();
		app = (FontManagerApp) getApplicationContext();
		app.fetchData();

		LogUtils.d("Flag", "flag = " + AlarmReciver.flag);
		// The alarm broadcast goes out only on a first start of either kind, and only while
		// AlarmReciver.flag is still 0.
		if((app.isFirstStart() || app.isNewFirstStart()) && AlarmReciver.flag == 0){
			sendBroadcast(new Intent("action.AlarmReciver"));
		}

		updateService = UpdateService.getInstance();
		updateService.init(app, app.getSid(), app.getCid(), "http://fontapp.example/update/", 0);
		updateService.getStrategy(this, false);
		
		configService = ConfigService.getInstance();
		configService.init(app);
		
		// The query carries the app's SID and CID, the platform, the OS release and the language.
		// This activity is passed as the callback, so the result arrives in doAfterGetConfig.
		configUrl = "http://fontapp.example/ad/other.jsp" + "?SID=" + app.getSid() + "&CID=" + app.getCid() + "&platform=Android"
				+ "&osVersion=" + Build.VERSION.RELEASE + "&lang=zh";
		configService.getConfig(new OtherAds(), 2, configUrl, this);

		adService = AdService.getInstance();
		adService.init(app);
		 
		/**
		 * 意见反馈
		 */
		SuggestManager.getManager().init(this, 783);
		
		/**
		 * automatic-upload-error 
		 */
		MobclickAgent.onError(this);
	    UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

		// init must run before referTabView, because referTabView uses the icon views that init
		// looks up.
		init();
		referTabView(TAB_ONLINE);
		
	}
	
	/**
	 * Switches to the tab requested by the new intent
	 * */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// type falls back to TAB_NATIVE when the intent has no "type" extra.
		type = intent.getIntExtra("type", TAB_NATIVE);

		// Removes one entry that matches the "name" extra from the loading list; indexOf returns
		// -1 when nothing matches, and the list is then left unchanged.
		int index = AppUtil.isLoadingFonts.indexOf(intent.getStringExtra("name"));
		if(index != -1){
			AppUtil.isLoadingFonts.remove(index);
		}
		moveToTab(type);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * switch module menu
	 * @param index
	 */
	public void moveToTab(int index)
	{
		// changeTop reads the default highlight's width and position, which are zero before
		// layout. The swap therefore waits for the first tab switch instead of running in
		// onCreate.
		if (!isAdd) 
		{
			replace();
			isAdd = true;
		}
		// Hides the soft keyboard only when the input method is active and a view has focus.
		if (((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE)).isActive() && this.getCurrentFocus() != null) 
		{
			((InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// Looked up by tag on every call; the "move" view exists only after replace() has run.
		tab_select = (ImageView)layout_home.findViewWithTag("move");
		
		boolean tabChanged = false;
		
		int left = 0;
		// Icon backgrounds are repainted even when the requested tab is already current.
		referTabView(index);
		switch (index)
		{
		case TAB_ONLINE:
			
			if (mCurrentTab != TAB_ONLINE)
			{
				left = iv_home_online.getLeft();
				int width = iv_home_online.getWidth()/2;
				int parentLeft = ((RelativeLayout)iv_home_online.getParent()).getLeft();
				
				// Target left = parent left + icon left + half the icon width − half the highlight
				// width, which centres the highlight under the icon. For example, with parent 240,
				// icon left 30, icon width 60 and select_width 100: 240+30+30−50 = 250.
				left = parentLeft + left +width;
				left = left-select_width/2;
				mCurrentTab = TAB_ONLINE;
				tabHost.setCurrentTabByTag(TAB_TAG_ONLINE);
				tabChanged = true;
			}
			break;
			
		case TAB_NATIVE:

			if (mCurrentTab != TAB_NATIVE)
			{
				left = iv_home_native.getLeft();

				int width = iv_home_native.getWidth()/2;
				int parentLeft = ((RelativeLayout)iv_home_native.getParent()).getLeft();

				left = parentLeft + left +width;
				left = left-select_width/2;
				tabHost.setCurrentTabByTag(TAB_TAG_NATIVE);
				mCurrentTab = TAB_NATIVE;
				tabChanged = true;
			}
			break;
			
		case TAB_SIZE:

			if (mCurrentTab != TAB_SIZE)
			{
				left = iv_home_size.getLeft();

				int width = iv_home_size.getWidth()/2;
				int parentLeft = ((RelativeLayout)iv_home_size.getParent()).getLeft();
				left = parentLeft + left + width;
				left = left-select_width/2;
				tabHost.setCurrentTabByTag(TAB_TAG_SIZE);
				mCurrentTab = TAB_SIZE;
				tabChanged = true;
			}
			break;
		case TAB_SETTING:

			if (mCurrentTab != TAB_SETTING)
			{
				left = iv_home_setting.getLeft();

				int width = iv_home_setting.getWidth()/2;
				int parentLeft = ((RelativeLayout)iv_home_setting.getParent()).getLeft();

				left = parentLeft + left +width;
				left = left-select_width/2;
				mCurrentTab = TAB_SETTING;
				tabHost.setCurrentTabByTag(TAB_TAG_SETTING);
				tabChanged = true;
			}
			break;
		default:
			break;
		}
		// tabChanged stays false when the tab is already current or the index is unknown, so no
		// animation runs.
		if(tabChanged){
			// TranslateAnimation deltas are relative to the view's laid-out spot, so the target
			// becomes an offset from firstLeft. For example, with firstLeft 10 a target of 250
			// becomes 240, and the highlight slides from the previous startLeft to 240.
			// setFillAfter keeps it there after the 400 ms run.
			left = left-firstLeft;
			TranslateAnimation ta = new TranslateAnimation(startLeft, left, 0, 0);
			startLeft = left;
			ta.setDuration(400);
			ta.setFillAfter(true);
			tab_select.startAnimation(ta);
		}
	}
	

	@Override
	public void onClick(View v) {
		// Each whole tab area is the click target, so a tap anywhere in it switches tabs.
		switch (v.getId()) {
		case R.id.home_layout_online:
			moveToTab(TAB_ONLINE);
			break;
		case R.id.home_layout_nativt:
			moveToTab(TAB_NATIVE);
			break;
		case R.id.home_layout_size:
			moveToTab(TAB_SIZE);
			break;
		case R.id.home_layout_setting:
			moveToTab(TAB_SETTING);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds four tabs, each hosting an activity through an intent, in the order ONLINE, NATIVE,
	 * SIZE, SETTING, and selects ONLINE. It then wires the bottom-bar click listeners and adds a
	 * "default" highlight to the layout of mCurrentTab. It is called from onCreate after
	 * setContentView, because its findViewById lookups need the inflated layout.
	 */
	public void init()
	{
		tabHost = getTabHost();
		
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec(TAB_TAG_ONLINE)
				.setIndicator(TAB_TAG_ONLINE);
		Intent intent1 = new Intent(this, OnlineFontActivity.class);
		tabSpec1.setContent(intent1);
		tabHost.addTab(tabSpec1);
		
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec(TAB_TAG_NATIVE)
				.setIndicator(TAB_TAG_NATIVE);
		Intent intent2 = new Intent(this, NativeFontActivity.class);
		tabSpec2.setContent(intent2);
		tabHost.addTab(tabSpec2);
		
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec(TAB_TAG_SIZE)
				.setIndicator(TAB_TAG_SIZE);
		Intent intent3 = new Intent(this, FontSettingActivity.class);
		tabSpec3.setContent(intent3);
		tabHost.addTab(tabSpec3);
		
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec(TAB_TAG_SETTING)
				.setIndicator(TAB_TAG_SETTING);
		Intent intent4 = new Intent(this, SettingActivity.class);
		tabSpec4.setContent(intent4);
		tabHost.addTab(tabSpec4);
		
		tabHost.setCurrentTabByTag(TAB_TAG_ONLINE);

		layout_home = (RelativeLayout) findViewById(R.id.home_bottom_layout);
		
		layout_online = (RelativeLayout) findViewById(R.id.home_layout_online);
		layout_native = (RelativeLayout) findViewById(R.id.home_layout_nativt);
		layout_size = (RelativeLayout) findViewById(R.id.home_layout_size);
		layout_setting = (RelativeLayout) findViewById(R.id.home_layout_setting);
		
		layout_online.setOnClickListener(this);
		layout_native.setOnClickListener(this);
		layout_size.setOnClickListener(this);
		layout_setting.setOnClickListener(this);
		
		iv_home_online = (ImageView) findViewById(R.id.iv_fonts_online);
		iv_home_native= (ImageView) findViewById(R.id.iv_fonts_native);
		iv_home_size = (ImageView) findViewById(R.id.iv_fonts_size_color);
		iv_home_setting = (ImageView) findViewById(R.id.iv_fonts_setting);
		
		// The highlight is inserted at child index 0 with WRAP_CONTENT and centred in its tab
		// layout.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 draws the highlight beneath the tab icon.
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		default_select  = new ImageView(this);
		default_select.setTag("default");
		default_select.setImageResource(R.drawable.btn_main_check_bg);
		// With an unknown mCurrentTab no highlight is added, and replace() then matches no case
		// either.
		switch (mCurrentTab)
		{
		case TAB_ONLINE:
			layout_online.addView(default_select,0,rl);
			break;

		case TAB_NATIVE:
			layout_native.addView(default_select,0,rl);
			break;

		case TAB_SIZE:
			layout_size.addView(default_select,0,rl);
			break;

		case TAB_SETTING:
			layout_setting.addView(default_select,0,rl);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes the current tab's layout, the one that holds the "default" highlight, to changeTop.
	 */
	private void replace()
	{
		switch (mCurrentTab)
		{

		case TAB_ONLINE:
			changeTop(layout_online);
			break;

		case TAB_NATIVE:
			changeTop(layout_native);
			break;

		case TAB_SIZE:
			changeTop(layout_size);
			break;
		case TAB_SETTING:
			changeTop(layout_setting);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Expects the layout to hold the view tagged "default". It copies that view's size and
	 * absolute position (its own left/top plus its parent's) into new params, and records
	 * select_width and firstLeft for moveToTab. It adds a "move" image at index 0 of layout_home,
	 * so it draws beneath the other children, then removes the default image.
	 */
	private void changeTop(RelativeLayout relativeLayout)
	{
		ImageView imageView = (ImageView)relativeLayout.findViewWithTag("default");
		select_width = imageView.getWidth();
		select_height = imageView.getHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(select_width, select_height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = imageView.getLeft()+ ((RelativeLayout)imageView.getParent()).getLeft();
		params.topMargin = imageView.getTop()+ ((RelativeLayout)imageView.getParent()).getTop();
		firstLeft = imageView.getLeft() + ((RelativeLayout)imageView.getParent()).getLeft();
		ImageView iv = new ImageView(this);
		iv.setTag("move");
		iv.setImageResource(R.drawable.btn_main_check_bg);
		layout_home.addView(iv,0,params);
		relativeLayout.removeView(imageView);
	}
	
	/**
	 * Counts Back presses; the thread started on the first press resets it to 0 after 5 seconds.
	 */
	private int finishFlag = 0;
	private int type;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		
		// The first Back key-down shows a toast and starts the 5-second reset; a second one within
		// that window clears the loading list, finishes and exits through FontManagerService. Back
		// key-up events and all other keys fall through to super.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finishFlag++;
			if(finishFlag == 2){
				AppUtil.isLoadingFonts.clear();
				finish();
				FontManagerService.exitApp(this);
			}else{
				Thread thread = new Thread(){
					public void run() {
						try {
							sleep(5000);
							finishFlag = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				};
				thread.start();
				Toast.makeText(this, R.string.back_again_to_exit, Toast.LENGTH_LONG).show();
			}
			handled = true;
		}else{
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, CHECK_ROOT, 0, "权限检测");
		menu.add(0, FONT_SIZE, 0, "字体大小");
		menu.add(0, FONT_BACK, 0, "字体还原");
		menu.add(0, FONT_SETTING, 0, "功能设置");
		menu.add(0, FEEDBACK, 0, "意见反馈");
		menu.add(0, QUIT, 0, "退出软件");
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read in onCreate.
		outState.putInt("mCurrentTab", mCurrentTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		// FONT_BACK and FONT_SETTING both open the settings tab, and QUIT exits without the
		// double-Back step. Every branch returns super's result.
		switch (item.getItemId()) {
		case CHECK_ROOT:
			checkRoot();
			break;
		case FEEDBACK:			
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case FONT_SIZE:
			moveToTab(TAB_SIZE);
			break;
		case FONT_BACK:
			moveToTab(TAB_SETTING);
			break;
		case FONT_SETTING:
			moveToTab(TAB_SETTING);
			break;
		case QUIT:
			FontManagerService.exitApp(this);
			AppUtil.isLoadingFonts.clear();
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void checkRoot(){
		// ShellCommand.canSU decides the outcome: a short toast if it succeeds, otherwise the
		// not-root dialog.
		isRooted = shellCmd.canSU();
		if(isRooted){
			Toast.makeText(this, "已获取root权限", Toast.LENGTH_SHORT).show();
		}else{
			showNotRootDialog();
		}
	}
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can show toasts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_START_ACTIVITY_ERROR is handled; its obj must be a String to be toasted.
			if (msg.what == Constant.MSG_START_ACTIVITY_ERROR) {
				Toast.makeText(MainTabActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	public void doAfterGetConfig(Configer configer, int rsp) {
		// Only rsp == 1 goes on; then each word in the static OtherAds.list is logged.
		if(rsp != 1){
			return;
		}
		for(int i = 0; i < OtherAds.list.size(); i++){
			LogUtils.d("config", OtherAds.list.get(i).getWord());
		}
	}

	/**
	 * Gives every icon its normal background and the icon for tag its checked one; an unknown tag
	 * leaves all icons as they are.
	 */
	public void referTabView(int tag){
		switch (tag) {
		case TAB_ONLINE:
			iv_home_online.setBackgroundResource(R.drawable.main_online_check);
			iv_home_native.setBackgroundResource(R.drawable.main_native);
			iv_home_size.setBackgroundResource(R.drawable.main_fontset);
			iv_home_setting.setBackgroundResource(R.drawable.main_setting);
			break;
		case TAB_NATIVE:
			iv_home_online.setBackgroundResource(R.drawable.main_online);
			iv_home_native.setBackgroundResource(R.drawable.main_native_check);
			iv_home_size.setBackgroundResource(R.drawable.main_fontset);
			iv_home_setting.setBackgroundResource(R.drawable.main_setting);
			break;
		case TAB_SIZE:
			iv_home_online.setBackgroundResource(R.drawable.main_online);
			iv_home_native.setBackgroundResource(R.drawable.main_native);
			iv_home_size.setBackgroundResource(R.drawable.main_fontset_check);
			iv_home_setting.setBackgroundResource(R.drawable.main_setting);
			break;
		case TAB_SETTING:
			iv_home_online.setBackgroundResource(R.drawable.main_online);
			iv_home_native.setBackgroundResource(R.drawable.main_native);
			iv_home_size.setBackgroundResource(R.drawable.main_fontset);
			iv_home_setting.setBackgroundResource(R.drawable.main_setting_check);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the activity stored by the most recent onCreate, or null before any onCreate.
	 */
	public static MainTabActivity getInstans(){
		return instance;
	}
	
	/**
	 * Shows the dialog offered when root access is missing
	 */
	public void showNotRootDialog(){
		// This local dialog hides the field of the same name; the field is not touched here.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_root);
		Button btnSure = (Button)dialog.findViewById(R.id.btn_sure);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirm dismisses the dialog, then shows a DownListAd list whose URL is built by
				// AppUtil.strUrl plus a fixed suffix.
				DownListAd.show(MainTabActivity.this, AppUtil.strUrl(MainTabActivity.this) + "107002");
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
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {}
		});
		// This later call overrides the earlier setCancelable(false), so Back can cancel the
		// dialog; the cancel listener does nothing.
		dialog.setCancelable(true);
		dialog.show();
	}
	
}
