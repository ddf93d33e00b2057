/*
 * Demo screen for the ad library. It initializes the AdService singleton with the application
 * context, then binds buttons that show or hide the banner view, open Wap3AdLib2Activity, or show
 * a download list through DownListAd. The banner is hidden whenever the screen pauses.
 */
package cn.solnero.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.R;

public class Wap3AdLibActivity extends Activity {
	
	private BannerAd bannerAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_notification_down);
		LogUtils.enableLogging(true);
		
		ApplicationAppContext appContext = (ApplicationAppContext)this.getApplicationContext();
		AdService as = AdService.getInstance();
		// Done before the banner gets its context and before any listener is set, so the service
		// is initialized before a button can call show.
		as.init(appContext);
		
		bannerAd = (BannerAd)findViewById(R.id.bannerAd);
		bannerAd.setAppContext(appContext);

		Button bt_test = (Button)findViewById(R.id.bt_test1);
		bt_test.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bannerAd.show();				
			}
		});
		
		Button bt_test_hide = (Button)findViewById(R.id.bt_testhide1);
		bt_test_hide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bannerAd.hide();				
			}
		});
		
		Button bt_next = (Button)findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other screen's next button, this one leaves the banner alone; onPause
				// hides it once the new screen covers this one.
				Intent i = new Intent(Wap3AdLibActivity.this, Wap3AdLib2Activity.class);
				startActivity(i);
			}
		});
		
		Button bt_list = (Button)findViewById(R.id.bt_ad_list);
		bt_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownListAd.show(Wap3AdLibActivity.this);
				
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		bannerAd.hide();
	}

}
