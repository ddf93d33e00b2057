/*
 * Polls a FileDownloadJob on its own thread and reports progress to a Handler. Each pass sleeps,
 * reads the downloaded size, and derives a scaled percentage and a speed averaged over the last
 * five samples. It then posts these in a DOWNLOAD_INPROCESS message. When the job reports it has
 * finished, or stopMonitor clears the flag, one final message tells the handler why monitoring
 * ended.
 */
package cn.solratra.base.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.util.FileDownloadJob;

/**
 * 文件下载监控线程类
 * 
 */
public class FileDownloadMonitorThread extends Thread {
	
	/**
	 * Static, so switching the progress log off affects every monitor thread.
	 */
	public static boolean IS_PRINT_DOWNLOADING_LOG = true;

	// 下载状态
	public static final int DOWNLOAD_EXIT = 0;			// 下载监控退出(外部
	public static final int DOWNLOAD_INPROCESS = 1;		// 下载中
	public static final int DOWNLOAD_PAUSED = 2;		// 下载暂停(外部
	public static final int DOWNLOAD_FINISHED = 3;		// 下载完成
	public static final int DOWNLOAD_EXCEPTION = 4;		// 下载异常
	
	public static final String DOWNLOAD_SIZE_KEY = "downloadedSize";
	public static final String DOWNLOAD_PERCENT_KEY = "downloadedPercent";
	public static final String DOWNLOAD_SPEED_KEY = "downloadSpeed";

	private Handler handler;
	private FileDownloadJob fileDownloadJob; // 下载任务

	private volatile boolean needMonitor = true; // 监控标志
	/**
	 * Shared by all instances. It is both the polling interval and the divisor of the speed
	 * calculation, so it must be positive.
	 */
	private static int sleepTime = 600; // 线程睡眠时间
	private float[] speeds = new float[5]; // 存放最近5次速度的序列

	public FileDownloadMonitorThread(Handler handler, FileDownloadJob fileDownloadJob) {
		this.handler = handler;
		this.fileDownloadJob = fileDownloadJob;
	}

	// 设置睡眠时间
	public static void setSleepTime(int millis) {
		sleepTime = millis;
	}

	private float getAvgSpeed(float[] speeds) {
		float avgSpeed = 0;
		float total = 0;
		int n = 0;
		for (float f : speeds) {
			// Non-positive entries, such as slots not yet filled at start, are left out: samples
			// 0, 0, 0, 500, 700 give 1200 / 2 = 600.
			if (f > 0) {
				total += f;
				n++;
			}
		}
		if (n > 0)
			avgSpeed = total / n;
		return avgSpeed;
	}

	@Override
	public void run() {
		LogUtils.d("BaseLib", "download monitor thread start"); // 监控线程开始
		// Reset on every start, so stopMonitor only takes effect once the thread is running.
		needMonitor = true;
		int downloadSizeBefore1Sec = 0;
		int downloadedSize = 0;
		int downloadedPercent = 0;
		int downloadedSpeed = 0;

		// The same Bundle instance is refilled, and each progress message carries a copy of it.
		Bundle bundle = new Bundle();
		while (needMonitor) {
			if (fileDownloadJob.isFinishedInProcess())
				break;
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
			}
			// Percent is kept in hundredths: 512 of 1024 bytes gives 0.5 * 10000 = 5000, which the
			// log divides back to 50.
			downloadedSize = fileDownloadJob.getDownloadedSize();
			// 百分比放大100倍保存
			downloadedPercent = (int) ((double) fileDownloadJob.getDownloadedSize() / (double) fileDownloadJob.getTotalSize() * 100 * 100);

			// Bytes per second over the last interval: 300 new bytes after a 600 ms sleep give 300
			// * 1000 / 600 = 500. The long literal keeps the product from overflowing int.
			downloadedSpeed = (int) ((downloadedSize - downloadSizeBefore1Sec) * 1000L / sleepTime);
			speeds[0] = speeds[1];
			speeds[1] = speeds[2];
			speeds[2] = speeds[3];
			speeds[3] = speeds[4];
			speeds[4] = downloadedSpeed;
			downloadSizeBefore1Sec = fileDownloadJob.getDownloadedSize();

			bundle.putInt(DOWNLOAD_SIZE_KEY, downloadedSize);
			bundle.putInt(DOWNLOAD_PERCENT_KEY, downloadedPercent);
			bundle.putFloat(DOWNLOAD_SPEED_KEY, getAvgSpeed(speeds));

			if (IS_PRINT_DOWNLOADING_LOG) {
				LogUtils.d("BaseLib", fileDownloadJob.getDownloadedSize() + " / " + (downloadedPercent/100)  + "%" + " / " + bundle.getFloat(DOWNLOAD_SPEED_KEY));
			}
			// 发送信息
			sendMsg(DOWNLOAD_INPROCESS, new Bundle(bundle));
		}
		// 监控退出，检测下载退出状态并通知
		if (!needMonitor) {
			// 正常退出，DOWNLOAD_EXIT
			sendMsg(DOWNLOAD_EXIT, null);
		} else if (fileDownloadJob.getStatus() == FileDownloadJob.STATUS_FINISHED) {
			// 下载完成，DOWNLOAD_FINISHED
			sendMsg(DOWNLOAD_FINISHED, null);
		} else if (fileDownloadJob.getStatus() == FileDownloadJob.STATUS_PAUSED) {
			// 暂停退出，DOWNLOAD_PAUSED
			sendMsg(DOWNLOAD_PAUSED, null);
		} else if (fileDownloadJob.getStatus() == FileDownloadJob.STATUS_EXCEPTION) {
			sendMsg(DOWNLOAD_EXCEPTION,null);
			// 异常退出，DOWNLOAD_EXCEPTION
		}
		// If the job ended with a status other than finished, paused or exception, no final
		// message is sent.
		LogUtils.d("BaseLib", "download monitor thread end");
	}

	// 发送信息
	private void sendMsg(int what, Bundle bundle) {
		// The final status messages carry null data, so receivers must check what before reading
		// the bundle.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	// 控制开关
	public void stopMonitor() {
		needMonitor = false;
	}

}
