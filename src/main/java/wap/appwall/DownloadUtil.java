/*
 * Tells whether a package is installed by asking PackageManager for its info.
 */
package wap.appwall;

import android.content.Context;

public class DownloadUtil {

	/**
	 * 手机中是否已安装该包名的软件
	 */
	public static boolean isInstalldAppIn(Context context, String packageName) {
		try {
			// Any exception, NameNotFoundException included, is read as not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
