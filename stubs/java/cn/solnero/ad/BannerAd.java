// Stand-in for the ad network's banner view (SDK not available): a plain "广告" bar, hidden until show().
package cn.solnero.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import cn.solratra.base.AppContext;

public class BannerAd extends TextView {

	private GetBannerAdCallBack callBack;

	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("广告");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setVisibility(GONE);
	}

	public void setAppContext(AppContext appContext) {
		Log.d("stub", "BannerAd.setAppContext");
	}

	public void setGetBannerAdCallBack(GetBannerAdCallBack callBack) {
		this.callBack = callBack;
	}

	public void show() {
		Log.d("stub", "BannerAd.show");
		setVisibility(VISIBLE);
		if (callBack != null) {
			callBack.getBannerAdFinished();
		}
	}

	public void hide() {
		Log.d("stub", "BannerAd.hide");
		setVisibility(GONE);
	}
}
