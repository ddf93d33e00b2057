/*
 * Polls a FileDownloadJob every 1200 ms on its own thread and posts progress to a Handler until
 * the job's finished flag is set or stopMonitor is called. Each tick sends DOWNLOAD_INPROCESS with
 * the downloaded bytes, a percentage scaled by 100 and an average speed; on exit, one final
 * message is picked from the stop request or the job's status.
 */
package com.talbero.toolbox.fontmanager.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.solratra.base.util.LogUtils;

public class FileDownloadMonitorThread extends Thread {

	public static final int DOWNLOAD_EXIT = 0;		// 返回给handler的状态
	public static final int DOWNLOAD_INPROCESS = 1;
	public static final int DOWNLOAD_PAUSED = 2;		// 暂停下载
	public static final int DOWNLOAD_FINISHED = 3;	// 下载完成
	public static final int DOWNLOAD_EXCEPTION = 4;	// 下载异常

	public static final String DOWNLOAD_SIZE_KEY = "downloadedSize";
	public static final String DOWNLOAD_PERCENT_KEY = "downloadedPercent";
	public static final String DOWNLOAD_SPEED_KEY = "downloadSpeed";
	
	/**
	 * Static, so turning it off silences the per-tick log of every monitor.
	 */
	public static boolean IS_PRINT_DOWNLOADING_LOG = true;
	
	private static int sleepTime = 600 * 2;
	
	private FileDownloadJob fileDownloadJob;
	private Handler handler;
	private volatile boolean needMonitor = true;

	/**
	 * The last five per-tick speeds, oldest first, shifted left each tick.
	 */
	private float[] speeds = new float[5];
	
	public FileDownloadMonitorThread(Handler handler, FileDownloadJob fileDownloadJob) {
		this.handler = handler;
		this.fileDownloadJob = fileDownloadJob;
	}
	
	/**
	 * Zero samples, from early or stalled ticks, are left out: {0, 0, 0, 1000, 3000} averages to
	 * 2000, and all zeros give 0.
	 */
	private float getAvgSpeed(float[] speeds) {
		float average = 0.0f;
		float speedSum = 0.0f;
		int count = 0;
 
		for (float speed : speeds) {
			if (speed > 0) {
				speedSum += speed;
				++ count;
			}
		}
		if (count > 0) average = speedSum / count;
		
		return average;
	}
	
	@Override
	public void run() {
		LogUtils.d("BaseLib", "download monitor thread start");
		
		// Reset on start, so a stopMonitor call made before run begins is overridden.
		needMonitor = true;
		Bundle bundle = new Bundle();
		
		int tmpDownloadedSize = 0;
		
		while (needMonitor && !fileDownloadJob.isFinishedInProcess()) {
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) { ; }
			
			int downloadedSize = fileDownloadJob.getDownloadedSize();
	        // 512 of 2048 bytes gives 0.25 * 10000 = 2500, read as 25.00%. With totalSize 0 the
	        // division yields NaN, cast to 0, or Infinity, cast to Integer.MAX_VALUE.
	        int downloadedPercent = (int)((double)fileDownloadJob.getDownloadedSize() / fileDownloadJob.getTotalSize() * 100 * 100);
			// Whole bytes per second, truncated before it becomes a float: 24000 bytes in 1200
			// ms gives 20000.
			float downloadSpeed = (downloadedSize - tmpDownloadedSize) * 1000L / sleepTime;
			
			speeds[0] = speeds[1];
			speeds[1] = speeds[2];
			speeds[2] = speeds[3];
			speeds[3] = speeds[4];
			speeds[4] = downloadSpeed;
			
			tmpDownloadedSize = fileDownloadJob.getDownloadedSize();
			
			// The same Bundle instance is refilled; each progress message carries a copy of it.
			bundle.putInt(DOWNLOAD_SIZE_KEY, downloadedSize);
			bundle.putInt(DOWNLOAD_PERCENT_KEY, downloadedPercent);
			bundle.putFloat(DOWNLOAD_SPEED_KEY, getAvgSpeed(speeds));
			
			if (IS_PRINT_DOWNLOADING_LOG)
				LogUtils.d("BaseLib", fileDownloadJob.getDownloadedSize() + " / " + String.valueOf(downloadedPercent / 100) + "%" + " / " + bundle.getFloat(DOWNLOAD_SPEED_KEY));
			sendMsg(DOWNLOAD_INPROCESS, new Bundle(bundle));
		}
		
		// A job whose status is neither finished, paused nor exception, such as one left at
		// STATUS_PREPARE when the downloader cannot open a connection, gets no final message.
		if (!needMonitor) {		// 强制退出
			sendMsg(DOWNLOAD_EXIT, null);
		} else if (fileDownloadJob.getStatus() == FileDownloadJob.STATUS_FINISHED) {
			sendMsg(DOWNLOAD_FINISHED, null);
		} else if (fileDownloadJob.getStatus() == FileDownloadJob.STATUS_PAUSED){
			sendMsg(DOWNLOAD_PAUSED, null);
		} else if(fileDownloadJob.getStatus() == FileDownloadJob.STATUS_EXCEPTION){
			sendMsg(DOWNLOAD_EXCEPTION, null);
		}

		LogUtils.d("BaseLib", "download monitor thread end");
	}
	
	private void sendMsg(int what, Bundle bundle) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Seen only after the current sleep ends; the loop then sends DOWNLOAD_EXIT instead of a
	 * status message.
	 */
	public void stopMonitor() {
		this.needMonitor = false;
	}
}
