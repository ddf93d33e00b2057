/*
 * Abstraction over the host application that library code such as HttpManager, NetManager,
 * ConfigService and UpdateService receives instead of a bare Context, giving the channel and
 * software ids and common system services.
 */
package cn.solratra.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

/**
 * 应用上下文：提供渠道号、软件号和常用系统服务
 */
public interface AppContext {

	Context getApplicationContext();

	int getCid();

	int getSid();

	PackageManager getGlobalPackageManager();

	TelephonyManager getTelephonyManager();

	LocationManager getLocationManager();
}
