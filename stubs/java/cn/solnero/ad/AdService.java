// Stand-in for the ad network's service (SDK not available): only logs what it is asked.
package cn.solnero.ad;

import android.util.Log;

import cn.solratra.base.AppContext;

public class AdService {

	private static final AdService instance = new AdService();

	public static AdService getInstance() {
		return instance;
	}

	public void init(AppContext appContext) {
		Log.d("stub", "AdService.init");
	}
}
