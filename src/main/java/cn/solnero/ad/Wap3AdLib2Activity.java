/*
 * Demo screen that wires three buttons to a banner ad view: one shows it, one hides it, and one
 * hides it before opening Wap3AdLibActivity, so the two screens can be switched back and forth.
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

public class Wap3AdLib2Activity extends Activity {
	
	private BannerAd bannerAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_notification_down);
		
		LogUtils.enableLogging(true);
		
		// The cast only succeeds when the application class declared for the app is an
		// ApplicationAppContext subclass, such as FontManagerApp.
		ApplicationAppContext appContext = (ApplicationAppContext)this.getApplicationContext();		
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
				// Hidden first so the banner is not left showing while the next screen opens.
				bannerAd.hide();
				Intent i = new Intent(Wap3AdLib2Activity.this, Wap3AdLibActivity.class);
				startActivity(i);
			}
		});
		
	}

}
