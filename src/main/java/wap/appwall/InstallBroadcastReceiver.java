/*
 * Watches for the install of one package. When that package is added, it launches the package and
 * credits coins from the UrlParameter score if allowed. It then unregisters itself and removes its
 * entry from WallService.myBroadcastReceiverMap.
 */
package wap.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.solratra.base.util.LogUtils;
import cn.solratra.base.util.StringUtils;

public class InstallBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Stays empty when the constructor gets a blank name, so no installed package can match.
	 */
	private String correlatedPackageName = "";
	private UrlParameter urlParameter;
	private boolean canGainScore;
	
	public InstallBroadcastReceiver(String packageName, UrlParameter urlParameter, boolean canGainScore) {
		if (StringUtils.isNotBlank(packageName)) {
			correlatedPackageName = packageName;
			this.urlParameter = urlParameter;
			this.canGainScore = canGainScore;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d("Wall", "receive broadcast intent=" +intent.getAction());
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))
		{
			// Drops the 8 characters of "package:" from the data URI. For example,
			// package:com.example.app yields com.example.app.
			String packageName = intent.getDataString().substring(8);
			LogUtils.d("Wall", packageName + " installed");
			if (StringUtils.isNotBlank(packageName) && correlatedPackageName.equals(packageName)) {
				PackageManager packagemanager = context.getPackageManager();
				Intent runIntent = packagemanager.getLaunchIntentForPackage(packageName);
				// An app without a launcher activity has no intent to start.
				if (runIntent != null) {
					context.startActivity(runIntent);
				}
				LogUtils.i("Wall", "开始运行 => " + packageName);
				if (canGainScore) {
					// The score string must parse as an int, or parseInt throws
					// NumberFormatException before the receiver unregisters.
					AppWall.gainScore(context, Integer.parseInt(urlParameter.getScore()));
				}
				context.unregisterReceiver(this);
				WallService.myBroadcastReceiverMap.remove(packageName);
			} else {
				LogUtils.d("Wall", packageName + " not equal " + correlatedPackageName);
			}
		}
	}
}
