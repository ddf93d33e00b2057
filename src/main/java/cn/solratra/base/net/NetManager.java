/*
 * Classifies the active network into the four TYPE_ codes, separating the cmwap access point from
 * other mobile data by the network's extra info.
 */
package cn.solratra.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.solratra.base.AppContext;

public class NetManager {

	private static final int TYPE_NONE = -1;
	private static final int TYPE_WIFI = 1;
	private static final int TYPE_MOBILE = 2;
	/** cmwap 接入点，需经运营商代理访问 */
	private static final int TYPE_CMWAP = 3;

	/**
	 * 当前网络类型：-1 无网络，1 wifi，3 cmwap，其余为 2
	 */
	public static int checkNetworkType(AppContext appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return TYPE_WIFI;
		}
		// The comparison ignores case, so "CMWAP" matches too; a null extra info compares false
		// and falls through to 2, as do ethernet and every other non-wifi connected type.
		if ("cmwap".equalsIgnoreCase(info.getExtraInfo())) {
			return TYPE_CMWAP;
		}
		return TYPE_MOBILE;
	}
}
