/*
 * Singleton update check: init fixes the query URL, and getStrategy asks ConfigService for a
 * Version object from it, then compares its versionCode with the installed one on the main thread.
 * A newer version shows a dialog whose button opens the download url; manual checks also report
 * failures and the up-to-date case by toast. init must run first: with updateUrl still null, the
 * URL constructor fails inside ConfigService and the check ends as result -1.
 */
package cn.solratra.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.solratra.base.AppContext;
import cn.solratra.base.util.LogUtils;
import cn.solratra.config.ConfigService;
import cn.solratra.config.Configer;
import cn.solratra.config.GetConfigCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：更新地址应答最新版本 {"versionCode":2,"txt":"更新说明","url":"安装包下载地址"}，
 * 比本应用 versionCode 新时弹框提供下载
 */
public class UpdateService {

	private static UpdateService instance;

	private String updateUrl;

	public static synchronized UpdateService getInstance() {
		if (instance == null) {
			instance = new UpdateService();
		}
		return instance;
	}

	/**
	 * @param url 更新地址，查询串带上 SID 与 CID
	 * @param type 调用方传 0，未使用
	 */
	public void init(AppContext appContext, int sid, int cid, String url, int type) {
		updateUrl = url + "?SID=" + sid + "&CID=" + cid;
	}

	/**
	 * @param manual 用户手动检查时为 true：无新版本或检查失败时也提示
	 */
	public void getStrategy(final Activity activity, final boolean manual) {
		// Type 1 asks ConfigService to parse the response as a JSON object.
		ConfigService.getInstance().getConfig(new Version(), 1, updateUrl, new GetConfigCallBack() {
			public void doAfterGetConfig(Configer configer, int result) {
				// The check is asynchronous; if the activity is closing by the time the result
				// arrives, it gets no dialog and no toast.
				if (activity.isFinishing()) {
					return;
				}
				// Both -1 (no answer) and 0 (undecodable response) end here.
				if (result != 1) {
					if (manual) {
						Toast.makeText(activity, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				final Version version = (Version) configer;
				int current = 0;
				// If the lookup of this app's own package fails, current stays 0, and any positive
				// server versionCode counts as newer.
				try {
					current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					LogUtils.e("update", e.toString());
				}
				LogUtils.d("update", "versionCode " + current + " => " + version.versionCode);
				// Installed 3 and server 4 shows the dialog; server 3 or lower shows the toast,
				// and only on a manual check.
				if (version.versionCode > current) {
					new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage(version.txt)
							.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_VIEW hands the url to whichever app handles it;
									// nothing is downloaded by this code itself.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
								}
							}).setNegativeButton("以后再说", null).show();
				} else if (manual) {
					Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static class Version implements Configer {
		int versionCode;
		String txt;
		String url;

		/**
		 * versionCode and url are required, so a response lacking either ends as result 0; txt
		 * falls back to an empty string.
		 */
		public void decodeFromJSON(JSONObject jsonObject) throws JSONException {
			versionCode = jsonObject.getInt("versionCode");
			txt = jsonObject.optString("txt");
			url = jsonObject.getString("url");
		}

		public void decodeFromJSON(JSONArray jsonArray) throws JSONException {
		}
	}
}
