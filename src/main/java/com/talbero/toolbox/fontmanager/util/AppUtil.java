/*
 * Collects the font manager's static helpers: starting font downloads with a progress
 * notification, unpacking finished archives into the font folders, listing downloaded fonts from
 * storage, parsing font metadata JSON, copying and joining files, opening browser links and
 * uninstalling font packages through a root shell. A download call builds a FileDownloadJob,
 * records it in downloadJobs and starts both an AsyncRemoteFileDownloader and a
 * FileDownloadMonitorThread on the same job. The monitor posts progress and finish messages to an
 * inner handler, which updates the notification and extracts the archive. The static context,
 * notificationManager, lastTime and the fontItems and isLoadingFonts lists are shared by every
 * download, so downFile or downBackFont must run before a handler needs them.
 */
package com.talbero.toolbox.fontmanager.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.solratra.base.util.LogUtils;
import cn.yeahx.ps.AdService;

import com.google.gson.stream.JsonReader;
import com.talbero.toolbox.fontmanager.FontManagerApp;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.activity.NativeFontActivity;
import com.talbero.toolbox.fontmanager.activity.OnlineFontActivity;
import com.talbero.toolbox.fontmanager.activity.PreViewActivity;
import com.talbero.toolbox.fontmanager.common.Constant;
import com.talbero.toolbox.fontmanager.entity.FontItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;

public class AppUtil {
	
	/**
	 * Base address for browser jumps; go2Browse and strUrl append cid, sid, platform and other
	 * query parameters to it.
	 */
	public static final String JUMPBROWSE = "http://fontapp.example/jump.jsp";
	public static final String ROOTTUTORIAL_URL = "http://fontapp.example/linkgo/fontgoroot.jsp";	
	// 第一个分片的序号
	private static final int ASSETS_SUFFIX_BEGIN = 0;
	// 最后一个分片的序号
	private static final int ASSETS_SUFFIX_END = 12;
	/**
	 * margeFile appends the numbers 0 through 12 to this asset name, so thirteen pieces are read
	 * in numeric order.
	 */
	private static final String ASSETS_FILE_NAME = "huakangshaonv.ttf.3h";
	/**
	 * Jobs started by downFile and downBackFont. Lookups use FileDownloadJob equality on a job
	 * that has only its URL set, so a second request for the same URL finds the earlier job.
	 * Finished jobs stay in the list until the same URL is requested again.
	 */
	private static List<FileDownloadJob> downloadJobs = new ArrayList<FileDownloadJob>();
	/**
	 * Context of the most recent downFile call. MyHandler uses it to reload a preview screen and
	 * to start the package installer, so each new download overwrites it.
	 */
	private static Context context ;
	/**
	 * Assigned by each download call before its first notify. The handlers reuse it, so they
	 * assume a download method has already run.
	 */
	public static NotificationManager notificationManager;
	/**
	 * Last progress refresh slot, counted in two-second units. It is shared by both handler types
	 * and all jobs, so concurrent downloads share one throttle.
	 */
	private static long lastTime ;
	/**
	 * Every item passed to the notifying downFile is appended here, and this class never removes
	 * any.
	 */
	public static List<FontItem> fontItems = new ArrayList<FontItem>();
	/**
	 * Names of fonts still loading. MyHandler removes the download's display name on finish, and
	 * BackHandler removes the fixed default-font label.
	 */
	public static List<String> isLoadingFonts = new ArrayList<String>();
	
	/**
	 * Receives monitor messages for one font download. It is an inner, non-static class, so it is
	 * created through an AppUtil instance. It updates the notification and, on finish, unpacks the
	 * archive and refreshes the font lists.
	 */
	class MyHandler extends Handler {
		private FileDownloadJob fileDownloadJob;

		public MyHandler(FileDownloadJob fileDownloadJob) {
			this.fileDownloadJob = fileDownloadJob;
		}

		@Override
		public void handleMessage(Message msg) {
			
			// The notification built in downFile is changed in place and reposted under the job's
			// id, so every update replaces the same entry.
			Notification notification = fileDownloadJob.getNotification();
			switch (msg.what) {
			// downloadedPercent uses a 0 to 10000 scale matching the progress bar maximum. The
			// text divides it by 100, so 4567 shows as 45%.
			case FileDownloadMonitorThread.DOWNLOAD_INPROCESS:
				LogUtils.d(AdService.tag, "downHandler DOWNLOAD_INPROCESS");
				Bundle bundle = msg.getData();
				// 通知栏显示文件下载的进度
				notification.contentView.setProgressBar(
						R.id.down_progressBar, 10000,
						bundle.getInt("downloadedPercent"), false);

				notification.contentView.setTextViewText(R.id.tv_progress,
						String.valueOf(bundle.getInt("downloadedPercent") / 100)
								+ "%");
				// Dividing milliseconds by 2000 gives a slot number that changes every two
				// seconds. notify runs only when the slot differs from lastTime; bar changes made
				// in between stay in the RemoteViews and appear at the next post.
				long curTime = System.currentTimeMillis()/2000;
				// 设置下载进度以2秒刷新一次。
				if (curTime != lastTime) {
					LogUtils.d("font", "apputil   handler   progress   send sssssssss");
					notificationManager.notify(
	  						fileDownloadJob.getNotificationId(),
	  						notification);
					lastTime = curTime;

				}
				break;
			case FileDownloadMonitorThread.DOWNLOAD_FINISHED:
				LogUtils.d(AdService.tag, "downHandler DOWNLOAD_FINISHED");
				
				// Forces the bar to full and swaps the icon, whatever the last reported progress
				// was.
				notification.icon = R.drawable.img_downloadicon_ok;
				notification.contentView.setProgressBar(
						R.id.down_progressBar, 10000,
						10000, false);
				notification.contentView.setTextViewText(R.id.tv_progress,
						"100%");
				
				// The title strips the .apk suffix that downFile appended to the font name.
				// indexOf gives -1 if the suffix is missing, and substring then throws.
				notification.contentView.setTextViewText(R.id.title_text,
						fileDownloadJob.getFileName().substring(0,fileDownloadJob.getFileName().indexOf(".apk")) +"下载完成！");
				
				notification.contentView.setImageViewResource(R.id.imageView1,R.drawable.img_downloadicon_ok);
				notificationManager
						.notify(fileDownloadJob.getNotificationId(), notification);
				
				try {
					// The file title is the font's English ttf name set in downFile, so cutting at
					// -en.ttf leaves the base name used for all three extracted entries. A title
					// without that suffix throws before anything is extracted.
					String ttfName = fileDownloadJob.getFileTitle().substring(0,fileDownloadJob.getFileTitle().indexOf("-en.ttf"));
					LogUtils.d("ttf", "ttfname = " + ttfName);
					// The same downloaded archive is opened three times. The Chinese ttf from
					// assets/fonts and the English ttf from assets/font-en go into the font
					// folder. The meta file from assets/meta goes into the parent folder, which is
					// where getDownFontsFromSD looks for .meta files.
					UpZipUtil.upZipFile(new File(MainTabActivity.sdFontFile.getParentFile(),
							fileDownloadJob.getFileName()), MainTabActivity.sdFontFile.getAbsolutePath(),
							"assets/fonts",
							ttfName + "-zh" + ".ttf");
					UpZipUtil.upZipFile(new File(MainTabActivity.sdFontFile.getParentFile(),
							fileDownloadJob.getFileName()),  MainTabActivity.sdFontFile.getAbsolutePath(),
							"assets/font-en",
							ttfName + "-en" + ".ttf");
					UpZipUtil.upZipFile(new File(MainTabActivity.sdFontFile.getParentFile(),
							fileDownloadJob.getFileName()),  MainTabActivity.sdFontFile.getParent(),
							"assets/meta",
							ttfName +  ".meta");
					// Only a preview screen is reloaded here; the list adapters on both tabs are
					// then refreshed statically so they see the new files.
					if(context instanceof PreViewActivity){
						((PreViewActivity) context).reView();
					}
					OnlineFontActivity.refreshAdapter();
					NativeFontActivity.refreshAdapter();
					// The loading marker is the display name without .apk; the index check avoids
					// calling remove with -1.
					if(isLoadingFonts.indexOf(fileDownloadJob.getFileName().substring(0, fileDownloadJob.getFileName().indexOf(".apk"))) != -1){
						isLoadingFonts.remove(isLoadingFonts.indexOf(fileDownloadJob.getFileName().substring(0, fileDownloadJob.getFileName().indexOf(".apk"))));
					}
					// On devices passing the manufacturer check, the downloaded archive is also
					// handed to the package installer as an APK, using the stored context.
					if(isSAMSUNG()){
						Uri uri = Uri.fromFile(fileDownloadJob.getFile());  
						Intent intent = new Intent(Intent.ACTION_VIEW);  
						intent.setDataAndType(uri, "application/vnd.android.package-archive");  
						context.startActivity(intent);
					}
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}
	
	/**
	 * Handles progress the same way as MyHandler, but for the default-font backup job started by
	 * downBackFont, with a fixed title and fixed file names.
	 */
	class BackHandler extends Handler {
		private FileDownloadJob fileDownloadJob;

		public BackHandler(FileDownloadJob fileDownloadJob) {
			this.fileDownloadJob = fileDownloadJob;
		}

		@Override
		public void handleMessage(Message msg) {
			
			Notification notification = fileDownloadJob.getNotification();
			switch (msg.what) {
			case FileDownloadMonitorThread.DOWNLOAD_INPROCESS:
				LogUtils.d(AdService.tag, "downHandler DOWNLOAD_INPROCESS");
				Bundle bundle = msg.getData();
				// 通知栏显示文件下载的进度
				notification.contentView.setProgressBar(
						R.id.down_progressBar, 10000,
						bundle.getInt("downloadedPercent"), false);

				notification.contentView.setTextViewText(R.id.tv_progress,
						String.valueOf(bundle.getInt("downloadedPercent") / 100)
								+ "%");
				long curTime = System.currentTimeMillis()/2000;
				// 设置下载进度以2秒刷新一次。
				if (curTime != lastTime) {
					LogUtils.d("font", "apputil   handler   progress   send sssssssss");
					notificationManager.notify(
	  						fileDownloadJob.getNotificationId(),
	  						notification);
					lastTime = curTime;

				}
				break;
			case FileDownloadMonitorThread.DOWNLOAD_FINISHED:
				LogUtils.d(AdService.tag, "downHandler DOWNLOAD_FINISHED");
				
				notification.icon = R.drawable.img_downloadicon_ok;
				notification.contentView.setProgressBar(
						R.id.down_progressBar, 10000,
						10000, false);
				notification.contentView.setTextViewText(R.id.tv_progress,
						"100%");
				
				notification.contentView.setTextViewText(R.id.title_text,
						
								"系统默认字体下载完成！");
				
				notification.contentView.setImageViewResource(R.id.imageView1,R.drawable.img_downloadicon_ok);
				notificationManager
						.notify(fileDownloadJob.getNotificationId(), notification);
				
				try {
					// The backup uses the fixed base name backfont, so extraction writes
					// backfont-zh.ttf, backfont-en.ttf and backfont.meta. All three go into the
					// backup font folder; the meta file is not split off into a parent folder.
					String ttfName = "backfont";
					// The archive path is the backFont directory that downBackFont set as the job
					// path.
					UpZipUtil.upZipFile(new File(MainTabActivity.sdFontFile.getParent()+"/backFont",
							fileDownloadJob.getFileName()), MainTabActivity.sdBackFontFile.getAbsolutePath(),
							"assets/fonts",
							ttfName + "-zh" + ".ttf");
					UpZipUtil.upZipFile(new File(MainTabActivity.sdFontFile.getParent()+"/backFont",
							fileDownloadJob.getFileName()), MainTabActivity.sdBackFontFile.getAbsolutePath(),
							"assets/font-en",
							ttfName + "-en" + ".ttf");
					UpZipUtil.upZipFile(new File(MainTabActivity.sdFontFile.getParent()+"/backFont",
							fileDownloadJob.getFileName()), MainTabActivity.sdBackFontFile.getAbsolutePath(),
							"assets/meta",
							ttfName +  ".meta");
					// Removes the fixed default-font label from isLoadingFonts. No preview or
					// adapter refresh happens for this job.
					isLoadingFonts.remove("系统默认字体");
				} catch (ZipException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}
	/**
	 * Builds the downloaded font list by scanning .ttf files in the font folder and merging the
	 * -en and -zh halves of one font into a single item. It then replaces any item that has a
	 * matching .meta file in the parent folder with the item parsed from that metadata. Throws if
	 * a meta file cannot be opened or parsed.
	 */
	public static List<FontItem> getDownFontsFromSD() throws FileNotFoundException, IOException {
		List<FontItem> fonts = new ArrayList<FontItem>();
		File[] files = MainTabActivity.sdFontFile.listFiles(
				new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						return pathname.getName().endsWith(".ttf") || pathname.getName().endsWith(".TTF") ;
					}
				});
		File[]  metas = MainTabActivity.sdFontFile.getParentFile().listFiles(
				new FileFilter() {

					@Override
					public boolean accept(File pathname) {
						
						return pathname.getName().endsWith(".meta") ;
					}
				});
		// listFiles returns null when the folder is missing or unreadable; that case skips the
		// scan and leaves the list empty.
		if (files != null) {
			for (File file : files) {
				FontItem fontItem = null;
				String name = file.getName();

					// Files whose names contain backup are skipped in every branch. Known base
					// names get a fixed display name; any other name uses the part before -en.ttf.
					if (name.endsWith("-en.ttf") && !name.contains("backup")) {
						fontItem = new FontItem();
						if (name.startsWith("anzhuomoren")) {
							fontItem.setName("安卓默认字体");
						} else if (name.startsWith("chaomengluoli")) {
							fontItem.setName("超萌萝莉字体");
						} else if (name.startsWith("fangzhengkatong")) {
							fontItem.setName("方正卡通字体");
						} else if (name.startsWith("fangzhengmiaowu")) {
							fontItem.setName("方正喵呜字体");
						} else if (name.startsWith("huakangshaonv")) {
							fontItem.setName("华康少女字体");
						} else if (name.startsWith("huakangwawa")) {
							fontItem.setName("华康娃娃字体");
						} else if (name.startsWith("dongqingiphone")) {
							fontItem.setName("冬青苹果字体");
						} else if (name.startsWith("jianfanwawa")) {
							fontItem.setName("简繁娃娃字体");
						} else if (name.startsWith("pop")) {
							fontItem.setName("POP字体");
						} else if (name.startsWith("weiruanyahei")) {
							fontItem.setName("微软雅黑字体");
						} else if (name.startsWith("jingleijiacu")) {
							fontItem.setName("徐静蕾加粗字体");
						} else if (name.startsWith("langmanyayuan")) {
							fontItem.setName("浪漫雅圆字体");
						} else if (name.startsWith("hudieyu")) {
							fontItem.setName("蝴蝶语字体");
						}else if (name.startsWith("yanliu")) {
							fontItem.setName("颜柳字体");
						}else if (name.startsWith("huawenlishu")) {
							fontItem.setName("华文隶书字体");
						}else {
							
							fontItem.setName(name.substring(0,name.indexOf("-en.ttf")));
						}
						fontItem.setSuportEN(true);
						fontItem.setSize(file.length());
						fontItem.setEnTtfName(name);
						fontItem.setDownloaded(true);
					} else if (name.endsWith("-zh.ttf") && !name.contains("backup")) {
						fontItem = new FontItem();
						if (name.startsWith("anzhuomoren")) {
							fontItem.setName("安卓默认字体");
						} else if (name.startsWith("chaomengluoli")) {
							fontItem.setName("超萌萝莉字体");
						} else if (name.startsWith("fangzhengkatong")) {
							fontItem.setName("方正卡通字体");
						} else if (name.startsWith("fangzhengmiaowu")) {
							fontItem.setName("方正喵呜字体");
						} else if (name.startsWith("huakangshaonv")) {
							fontItem.setName("华康少女字体");
						} else if (name.startsWith("huakangwawa")) {
							fontItem.setName("华康娃娃字体");
						} else if (name.startsWith("dongqingiphone")) {
							fontItem.setName("冬青苹果字体");
						} else if (name.startsWith("jianfanwawa")) {
							fontItem.setName("简繁娃娃字体");
						} else if (name.startsWith("pop")) {
							fontItem.setName("POP字体");
						} else if (name.startsWith("weiruanyahei")) {
							fontItem.setName("微软雅黑字体");
						} else if (name.startsWith("jingleijiacu")) {
							fontItem.setName("徐静蕾加粗字体");
						} else if (name.startsWith("langmanyayuan")) {
							fontItem.setName("浪漫雅圆字体");
						} else if (name.startsWith("hudieyu")) {
							fontItem.setName("蝴蝶语字体");
						}else if (name.startsWith("yanliu")) {
							fontItem.setName("颜柳字体");
						}else if (name.startsWith("huawenlishu")) {
							fontItem.setName("华文隶书字体");
						}else {
							
							fontItem.setName(name.substring(0,name.indexOf("-zh.ttf")));
						}
						fontItem.setSuportZH(true);
						fontItem.setSuportTW(true);
						fontItem.setSize(file.length());
						fontItem.setZhTtfName(name);
						fontItem.setDownloaded(true);
					} else {
						// A file of exactly 1000000 bytes matches neither size branch, so fontItem
						// stays null and the file is left out.
						if((name.endsWith(".ttf") || name.endsWith(".TTF")) && !name.contains("backup")){
							// 大于1000000字节的字体视为同时支持中文和英文
							if(file.length() > 1000000){
								fontItem = new FontItem();
								if(name.endsWith(".ttf")){
									fontItem.setName(name.substring(0,name.indexOf(".ttf")));
								}else if(name.endsWith(".TTF")){
									fontItem.setName(name.substring(0,name.indexOf(".TTF")));
								}
								fontItem.setSuportZH(true);
								fontItem.setSuportEN(true);
								fontItem.setSize(file.length());
								fontItem.setZhTtfName(name);
								fontItem.setDownloaded(true);
							}else if(file.length() < 1000000){
							fontItem = new FontItem();
							if(name.endsWith(".ttf")){
								fontItem.setName(name.substring(0,name.indexOf(".ttf")));
							}else if(name.endsWith(".TTF")){
								fontItem.setName(name.substring(0,name.indexOf(".TTF")));
							}
							fontItem.setSuportEN(true);
							fontItem.setSize(file.length());
							fontItem.setEnTtfName(name);
							fontItem.setDownloaded(true);
							}
						}
						
					}
					// The contains check relies on FontItem equality. When a match is found, both
					// halves become one item supporting all three languages, with summed size:
					// x-en.ttf of 3 MB plus x-zh.ttf of 5 MB gives one 8 MB item. A null fontItem
					// never matches, because nulls are never added, and it is dropped in the else
					// branch.
					if(fonts.contains(fontItem)){
						FontItem item = fonts.get(fonts.indexOf(fontItem));
						item.setSuportEN(true);
						item.setSuportTW(true);
						item.setSuportZH(true);
						item.setSize(item.getSize()+fontItem.getSize());
						// The missing file name is derived from the other one: an item first seen
						// as x-en.ttf gets x-zh.ttf.
						if(item.getEnTtfName() != null){
							item.setZhTtfName(item.getEnTtfName().substring(0,item.getEnTtfName().indexOf("-en.ttf")) + "-zh.ttf");
						}else if(item.getZhTtfName() != null){
							item.setEnTtfName(item.getZhTtfName().substring(0,item.getZhTtfName().indexOf("-zh.ttf")) + "-en.ttf");
						}
						
					}else{
						if(fontItem != null){
						fonts.add(fontItem);
						}
					}
				}
		}
		// Each .meta file is parsed as one JSON object, and its English ttf name minus -en.ttf is
		// the key. A temporary item holding only that name is removed from the list. When that
		// removal succeeds, the metadata item is added at the end, so metadata replaces a scanned
		// item but an unmatched meta adds nothing.
		if(metas != null){
			for(File meta : metas){
				FileInputStream in = new FileInputStream(meta);
				FontItem f =getFontInfo(in);
				in.close();
				FontItem tempItem = new FontItem();
				// A meta without enttfName, or whose enttfName lacks the -en.ttf suffix, throws
				// here and ends the whole scan.
				String name = f.getEnTtfName().substring(0,f.getEnTtfName().indexOf("-en.ttf"));
				tempItem.setName(name);
				if(fonts.remove(tempItem)){
					fonts.add(f);
				}
			}
		}
		LogUtils.d("font", "apputil   get list form sd" + fonts);
		return fonts;
	}

	/**
	 * Reads a JSON array of font objects with Gson's streaming reader, lenient about loose
	 * formatting. Each object's known keys set the matching FontItem field, and the list keeps
	 * array order.
	 */
	public static List<FontItem> getFontInfoList(InputStream in)
			throws IOException {
		List<FontItem> fontItems = new ArrayList<FontItem>();
		JsonReader reader = new JsonReader(new InputStreamReader(in));
		reader.setLenient(true);
		reader.beginArray();
		while (reader.hasNext()) {
			FontItem fontItem = new FontItem();

			reader.beginObject();
			// Each key is expected to be one of those listed below, with a matching value type:
			// nextBoolean for the language flags, nextLong for zipSize and nextString for the
			// rest.
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				LogUtils.d("font", "apputil  getFontInfoList  tagName :" + tagName);
				if ("zh".equals(tagName)) {
					fontItem.setSuportZH(reader.nextBoolean());
				} else if ("tw".equals(tagName)) {
					fontItem.setSuportTW(reader.nextBoolean());
				} else if ("en".equals(tagName)) {
					fontItem.setSuportEN(reader.nextBoolean());
				} else if ("name".equals(tagName)) {
					fontItem.setName(reader.nextString());
				} else if ("zipSize".equals(tagName)) {
					// zipSize fills size, the same field that getDownFontsFromSD fills from file
					// lengths.
					fontItem.setSize(reader.nextLong());
				} else if ("enttfName".equals(tagName)) {
					fontItem.setEnTtfName(reader.nextString());
				} else if ("zhttfName".equals(tagName)) {
					fontItem.setZhTtfName(reader.nextString());
				} else if ("url_preview".equals(tagName)) {
					fontItem.setUrlPreview(reader.nextString());
				} else if ("url_zip".equals(tagName)) {
					fontItem.setUrlZip(reader.nextString());
				} else if ("url_list_item".equals(tagName)) {
					fontItem.setUrlListItemPrev(reader.nextString());
				} else if ("from".equals(tagName)) {
					fontItem.setFrom(reader.nextString());
				} else if ("url_preview2".equals(tagName)) {
					fontItem.setNewUrlPreview(reader.nextString());
				} else if ("url_list_item2".equals(tagName)) {
					fontItem.setNewUrlListItemPrew(reader.nextString());
				} else if("url_samsungzip".equals(tagName)){
					fontItem.setUrlSamsungZip(reader.nextString());
				}
			}
			reader.endObject();
			fontItems.add(fontItem);
		}
		reader.endArray();
		return fontItems;
	}

	/**
	 * Parses a single JSON object with the same keys as getFontInfoList and marks the item
	 * downloaded, since it is used for meta files already on storage. The caller closes the
	 * stream.
	 */
	public static FontItem getFontInfo(InputStream inputStream)
			throws IOException {
		FontItem fontItem = new FontItem();
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
		reader.setLenient(true);
		reader.beginObject();
		while (reader.hasNext()) {
			String tagName = reader.nextName();
			if ("zh".equals(tagName)) {
				fontItem.setSuportZH(reader.nextBoolean());
			} else if ("tw".equals(tagName)) {
				fontItem.setSuportTW(reader.nextBoolean());
			} else if ("en".equals(tagName)) {
				fontItem.setSuportEN(reader.nextBoolean());
			} else if ("name".equals(tagName)) {
				fontItem.setName(reader.nextString());
			} else if ("zipSize".equals(tagName)) {
				fontItem.setSize(reader.nextLong());
			} else if ("enttfName".equals(tagName)) {
				fontItem.setEnTtfName(reader.nextString());
			} else if ("zhttfName".equals(tagName)) {
				fontItem.setZhTtfName(reader.nextString());
			} else if ("url_preview".equals(tagName)) {
				fontItem.setUrlPreview(reader.nextString());
			} else if ("url_zip".equals(tagName)) {
				fontItem.setUrlZip(reader.nextString());
			} else if ("url_list_item".equals(tagName)) {
				fontItem.setUrlListItemPrev(reader.nextString());
			} else if ("from".equals(tagName)) {
				fontItem.setFrom(reader.nextString());
			} else if ("url_preview2".equals(tagName)) {
				fontItem.setNewUrlPreview(reader.nextString());
			} else if ("url_list_item2".equals(tagName)) {
				fontItem.setNewUrlListItemPrew(reader.nextString());
			} else if("url_samsungzip".equals(tagName)){
				fontItem.setUrlSamsungZip(reader.nextString());
			}
			fontItem.setDownloaded(true);
		}
		reader.endObject();
		return fontItem;
	}

	/**
	 * Opens the source file and delegates to the stream overload, which closes it. A missing
	 * source returns false.
	 */
	public static boolean pasteFile(File file, String des, String newName) {
		boolean result = false;
		try {
			FileInputStream inputStream = new FileInputStream(file);
			result = AppUtil.pasteFile(inputStream, des, newName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copies the stream into des/newName in 512 KB chunks and returns true on success. An existing
	 * target counts as success without reading anything, and any IO error returns false. Both
	 * streams, including the caller's input, are closed in finally.
	 */
	public static boolean pasteFile(InputStream inputStream, String des,
			String newName) {
		boolean result = false;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(inputStream);
			File newFile = new File(des, newName);
			if (newFile.exists()) {
				// 目标文件已存在，视为成功
				result = true;
			} else {
				bos = new BufferedOutputStream(new FileOutputStream(newFile));
				byte[] buffer = new byte[512 * 1024];
				int len = 0;
				while ((len = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 手机是否是sumsung
	 * 
	 * @return
	 */
	public static boolean isSAMSUNG() {
		// True only when both manufacturer and brand exactly equal the fixed lowercase name and
		// the API level is above FROYO (8). MyHandler uses this to decide whether to launch the
		// installer.
		String phoneManufacturer = android.os.Build.MANUFACTURER;
		final String SAMSUNG_MANUFACTURER_NAME = "samsung";
		final String SYS_BRAND = Build.BRAND;
		int SYS_LEVEL = android.os.Build.VERSION.SDK_INT;

		return (SAMSUNG_MANUFACTURER_NAME.equals(phoneManufacturer)
				&& SAMSUNG_MANUFACTURER_NAME.equals(SYS_BRAND) && SYS_LEVEL > Build.VERSION_CODES.FROYO);

	}

	/**
	 * 合并Asset中的分片文件
	 * 
	 * @param context
	 * @param outFile -
	 *            合并输出的文件
	 * @throws IOException
	 */
	public static void  margeFile(Context context, File outFile)
			throws IOException {
		// Joins the numbered asset pieces 0 to 12 in order into outFile. An existing outFile,
		// complete or not, is kept as is and nothing is read.
		if (!outFile.exists()) {
			FileOutputStream myOutput = new FileOutputStream(outFile);
			for (int i = ASSETS_SUFFIX_BEGIN; i <= ASSETS_SUFFIX_END; i++) {
				// 找到要连接的文件
				String filename = ASSETS_FILE_NAME + i;
				InputStream myInput = context.getAssets().open(filename);
				byte[] buffer = new byte[1024];
				int length;
				// 连接到末尾
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				// 刷新缓冲
				myOutput.flush();
				myInput.close();
			}
			myOutput.close();
		}
		
	}

	/**
	 * Opens the tutorial page in a browser with the app's cid and sid as query parameters. If
	 * starting the view intent fails, an error string goes to mainHandler as
	 * MSG_START_ACTIVITY_ERROR.
	 */
	public static void go2RootTutorial(Context context, Handler mainHandler){
		// The application context must be a FontManagerApp, or the cast throws.
		FontManagerApp app = (FontManagerApp) context.getApplicationContext();
        int cid = app.getCid();
        int sid = app.getSid();
        String parmeter = "?cid="+cid+"&sid="+sid;
        String stringUrl =  ROOTTUTORIAL_URL + parmeter ;
        Intent intent =new Intent(); 
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
		try {
			uri = Uri.parse(stringUrl);
	        intent.setData(uri);
	        try {
	        	context.startActivity(intent);
	        } catch (Exception e) {
	        	mainHandler.sendMessage(mainHandler.obtainMessage(Constant.MSG_START_ACTIVITY_ERROR,
						context.getString(R.string.action_browse_error)));
	        	e.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @param context
	 * @param mainHandler
	 * @param from 来源
	 * @param isAd 为true时直接打开from地址
	 */
	public static void go2Browse(Context context,Handler mainHandler,String from, boolean isAd) {

		FontManagerApp app = (FontManagerApp) context.getApplicationContext();
		String stringUrl;
		// With isAd, from is used as the whole address. Otherwise it becomes the last query
		// parameter, after cid, sid, platform, the build id as osVersion and a fixed language.
		if(isAd){
			stringUrl = from;
		}else{
			int cid = app.getCid();
			int sid = app.getSid();
			String parmeter = "?cid=" + cid + "&sid=" + sid;
			stringUrl = JUMPBROWSE + parmeter + "&platform=Android" + "&osVersion="
					+ Build.ID + "&lang=" + "zh" + "&from=" + from;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri;
		try {
			uri = Uri.parse(stringUrl);
			intent.setData(uri);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				// 出现异常，浏览器链接打开失败。
				mainHandler.sendMessage(mainHandler.obtainMessage(Constant.MSG_START_ACTIVITY_ERROR,
						context.getString(R.string.action_browse_error)));
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a font download with its own notification. The notification id and the PendingIntent
	 * request code are both position, so different positions give separate notifications.
	 */
	public static void downFile(String urlString,FontItem fontItem,int position,Context context) {
		fontItems.add(fontItem);
		AppUtil.context = context;
		FileDownloadJob fileDownloadJob = new FileDownloadJob();
		fileDownloadJob.setFileUrl(urlString);
		
		// A job equal to the new one is looked up by URL. If it is still downloading, the user
		// gets a toast and nothing starts; otherwise the old job is dropped and replaced.
		if(downloadJobs.contains(fileDownloadJob)){
			FileDownloadJob donwloadjob = downloadJobs.get(downloadJobs.indexOf(fileDownloadJob));
			
			LogUtils.d("font", "apputil      download file             donwloadjob.status" + donwloadjob.getStatus());
			if(donwloadjob.getStatus() == FileDownloadJob.STATUS_DOWNLOADING){
				Toast.makeText(context, "字体正在下载中", Toast.LENGTH_LONG).show();
				return;
			}else{
				downloadJobs.remove(donwloadjob);
			}
		}
		String showName = fontItem.getName();
		// The .apk suffix added here is what the notification title and MyHandler strip off again
		// to get the display name.
		fileDownloadJob.setFileName(showName + ".apk");
		// The English ttf name stored as the title is what MyHandler cuts at -en.ttf when
		// extracting.
		fileDownloadJob.setFileTitle(fontItem.getEnTtfName());
		try {
			// If the storage path cannot be resolved, the error is only logged and the job is
			// still added and started.
			fileDownloadJob.setPath(Environment.getExternalStorageDirectory()
					.getCanonicalPath() + "/talbero/");
			fileDownloadJob.init();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		downloadJobs.add(fileDownloadJob);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The initial text and icon show loading; MyHandler later switches this same object to the
		// finished state.
		Notification notification = new Notification(R.anim.welcome_loading,
				"正在下载，请稍后...", System.currentTimeMillis());
		// 进行一些自定义的修改
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.app_notification_down);
		notification.contentView.setProgressBar(R.id.down_progressBar, 10000,
				0, false);
		notification.contentView.setTextViewText(R.id.tv_progress, "0%");
		notification.contentView.setTextViewText(R.id.title_text,
				fileDownloadJob.getFileName().substring(0,fileDownloadJob.getFileName().indexOf(".apk")) +"下载中...");
		notification.contentView.setImageViewResource(R.id.imageView1,R.anim.welcome_loading);
		Intent pushIntent = new Intent(context,MainTabActivity.class);
		// type 1 and the display name tell MainTabActivity which font the notification refers to
		// when tapped.
		pushIntent.putExtra("type", 1);
		pushIntent.putExtra("name", fileDownloadJob.getFileName().substring(0,fileDownloadJob.getFileName().indexOf(".apk")));
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				position, pushIntent, 0);

		notification.contentIntent = contentIntent;
		// 点击后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		fileDownloadJob.setNotification(notification);

		fileDownloadJob.setNotificationId(position);

		// MyHandler is an inner class, so a throwaway AppUtil instance is created only to
		// construct it.
		MyHandler downHandler = new AppUtil().new MyHandler(fileDownloadJob);

		// The downloader and the monitor thread share one job, and the monitor reports that job's
		// progress to downHandler.
		AsyncRemoteFileDownloader downloader = new AsyncRemoteFileDownloader(
				fileDownloadJob, (FontManagerApp) context
						.getApplicationContext());
		downloader.execute();
		// 创建并启动下载监控线程
		new FileDownloadMonitorThread(downHandler, fileDownloadJob).start();
		LogUtils.i(AdService.tag, "开始下载 => " + fileDownloadJob.getFileUrl());

		// 显示通告栏
		notificationManager.notify(position, notification);
		
		
	}
	
	/**
	 * Plain download with no notification, job tracking or duplicate check. Progress and finish
	 * messages go straight to the caller's msgHandler.
	 */
	public static void downFile(String urlString, String name ,
			Context context, Handler msgHandler) {
		FileDownloadJob fileDownloadJob = new FileDownloadJob();
		fileDownloadJob.setFileUrl(urlString);
		fileDownloadJob.setFileName(name);
		try {
			fileDownloadJob.setPath(Environment.getExternalStorageDirectory()
					.getCanonicalPath() + "/talbero/");
			fileDownloadJob.init();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		AsyncRemoteFileDownloader downloader = new AsyncRemoteFileDownloader(
				fileDownloadJob, (FontManagerApp) context
						.getApplicationContext());
		downloader.execute();
		// 创建并启动下载监控线程
		new FileDownloadMonitorThread(msgHandler, fileDownloadJob).start();

		LogUtils.i(AdService.tag, "开始下载 => " + fileDownloadJob.getFileUrl());
	}
	
	
	// 强制删除
	public static boolean uninstallFromPm(List<String> packageName, ShellCommand shell) {
		try {
			boolean flag = !packageName.isEmpty();
			for(String fontPackageName : packageName){
				LogUtils.d("font", "apputile  unistall from ... " +fontPackageName);
				String command = "pm uninstall "+fontPackageName;
				final ShellCommand.CommandResult result = shell.su.runWaitFor(command);
				// flag starts false for an empty list, so an empty list returns false without
				// running any command.
				flag = result.success() && flag;
				LogUtils.d("font", "apputile  unistall from ... " +flag);
			}
			return flag;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
/**
 * Collects installed packages whose names start with a fixed prefix, skipping this app itself,
 * then uninstalls them on a background thread. The handler gets MSG_UNINSTALL_ING at once and
 * MSG_UNINSTALL_OK when the thread ends, whatever the uninstall result.
 */
public static void removeSingleFontApp(Context context,final Handler handler){
		
		final List<String> fontPackageNames = new ArrayList<String>();
		List<PackageInfo> allPkgs = context.getPackageManager().getInstalledPackages(0);
		int size = allPkgs.size();
		for (int i = 0; i < size; i++){
			PackageInfo pack = allPkgs.get(i);
			if(pack.packageName.equalsIgnoreCase(context.getPackageName())){
				continue;
			}
			if(pack.packageName.startsWith("com.monotype.android.font.talbero")){
				fontPackageNames.add(pack.packageName);
			}
		}
		Thread uninstallThread = new Thread() {
			public void run() {
				uninstallFromPm(fontPackageNames,new ShellCommand());
				handler.sendEmptyMessage(Constant.MSG_UNINSTALL_OK);
			}
		};
		uninstallThread.start();
		handler.sendEmptyMessage(Constant.MSG_UNINSTALL_ING);
			
	}

/**
 * Renames the file within its own folder and returns renameTo's result; false means the file kept
 * its old name.
 */
public static boolean  renameFile(String name,File file){
	File newFile  = new File(file.getParentFile(),name);
	return file.renameTo(newFile);
}

/**
 * Builds the same jump address as go2Browse does without isAd, but ends with an empty from
 * parameter for callers to append their own value.
 */
public static String strUrl(Context context){
	FontManagerApp app = (FontManagerApp) context.getApplicationContext();
    int cid = app.getCid();
    int sid = app.getSid();
    String parmeter = "?cid="+cid+"&sid="+sid;
    String stringUrl = JUMPBROWSE + parmeter + "&platform=Android" + "&osVersion="
			+ Build.ID + "&lang=" + "zh" + "&from=";
    return stringUrl;
}

/**
 * Starts the backup default-font download the way downFile does, but with a fixed file name, title
 * and backFont subfolder, notification id and request code 1001, and BackHandler to finish it.
 * Because the id is fixed, every call reuses the same notification.
 */
public static void downBackFont(Context context,String url) {
	FileDownloadJob fileDownloadJob = new FileDownloadJob();
	fileDownloadJob.setFileUrl(url);
	
	if(downloadJobs.contains(fileDownloadJob)){
		FileDownloadJob donwloadjob = downloadJobs.get(downloadJobs.indexOf(fileDownloadJob));
		
		LogUtils.d("font", "apputil      download file             donwloadjob.status" + donwloadjob.getStatus());
		if(donwloadjob.getStatus() == FileDownloadJob.STATUS_DOWNLOADING){
			Toast.makeText(context, "字体正在下载中", Toast.LENGTH_LONG).show();
			return;
		}else{
			downloadJobs.remove(donwloadjob);
		}
	}
	fileDownloadJob.setFileName("backFont" + ".apk");
	fileDownloadJob.setFileTitle("backFont");
	try {
		fileDownloadJob.setPath(Environment.getExternalStorageDirectory()
				.getCanonicalPath() + "/talbero/backFont/");
		fileDownloadJob.init();
	} catch (IOException e1) {
		e1.printStackTrace();
	}
	downloadJobs.add(fileDownloadJob);
	notificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
	Notification notification = new Notification(R.anim.welcome_loading,
			"正在下载，请稍后...", System.currentTimeMillis());
	// 进行一些自定义的修改
	notification.contentView = new RemoteViews(context.getPackageName(),
			R.layout.app_notification_down);
	notification.contentView.setProgressBar(R.id.down_progressBar, 10000,
			0, false);
	notification.contentView.setTextViewText(R.id.tv_progress, "0%");
	notification.contentView.setTextViewText(R.id.title_text,
			"系统默认字体下载中...");
	notification.contentView.setImageViewResource(R.id.imageView1,R.anim.welcome_loading);
	Intent pushIntent = new Intent(context,MainTabActivity.class);
	// type 3 lets MainTabActivity tell this notification apart from font downloads, which send
	// type 1.
	pushIntent.putExtra("type", 3);
	pushIntent.putExtra("name","系统默认字体");
	PendingIntent contentIntent = PendingIntent.getActivity(context,
			1001, pushIntent, 0);

	notification.contentIntent = contentIntent;
	// 点击后自动清除
	notification.flags |= Notification.FLAG_AUTO_CANCEL;

	fileDownloadJob.setNotification(notification);

	fileDownloadJob.setNotificationId(1001);

	// BackHandler extracts into the backup font folder instead of the regular font folder.
	BackHandler downHandler = new AppUtil().new BackHandler(fileDownloadJob);

	AsyncRemoteFileDownloader downloader = new AsyncRemoteFileDownloader(
			fileDownloadJob, (FontManagerApp) context
					.getApplicationContext());
	downloader.execute();
	// 创建并启动下载监控线程
	new FileDownloadMonitorThread(downHandler, fileDownloadJob).start();
	LogUtils.i(AdService.tag, "开始下载 => " + fileDownloadJob.getFileUrl());

	// 显示通告栏
	notificationManager.notify(1001, notification);
	
	
}

}
