/*
 * Application subclass backing AppContext: fetchData reads integer CID and SID meta-data into
 * fields that the getters then return, and the service getters delegate to the Application's own
 * Context. The ids stay at their previous values, 0 initially, until fetchData succeeds, so it has
 * to run before anything reads them.
 */
package cn.solratra.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.solratra.base.util.LogUtils;

/**
 * 以 Application 实现的 AppContext。渠道号(CID)与软件号(SID)来自清单 application 的 meta-data，
 * 调用 fetchData 之前均为 0。
 */
public class ApplicationAppContext extends Application implements AppContext {

	private int cid;
	private int sid;

	/**
	 * 从清单的 meta-data 读取 CID 与 SID（整数）
	 */
	public void fetchData() {
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// An application with no meta-data at all gives a null bundle, and the fields then
			// keep their current values; getInt yields 0 for a missing key or a non-integer value.
			if (metaData != null) {
				cid = metaData.getInt("CID");
				sid = metaData.getInt("SID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for this app's own package; on failure the ids are left unchanged and
			// the error is only logged.
			LogUtils.e("BaseLib", e.toString());
		}
		LogUtils.d("BaseLib", "fetchData => cid=" + cid + " / sid=" + sid);
	}

	public int getCid() {
		return cid;
	}

	public int getSid() {
		return sid;
	}

	public PackageManager getGlobalPackageManager() {
		return getPackageManager();
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	public LocationManager getLocationManager() {
		return (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
}
