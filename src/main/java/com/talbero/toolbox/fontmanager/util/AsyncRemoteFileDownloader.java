/*
 * Downloads one FileDownloadJob's remote file on an AsyncTask background thread, reporting
 * progress and outcome only through the job's fields, which FileDownloadMonitorThread polls. A
 * first connection reads the content length to size the job and create the target file; a second
 * asks for the bytes from curPos to endPos and streams them into the file at curPos. The job's
 * canceled flag is checked between reads, and each path that returns a value first sets
 * setFinishedInProcess(true), which ends the monitor's loop.
 */
package com.talbero.toolbox.fontmanager.util;

import android.os.AsyncTask;
import android.util.Log;

import cn.solratra.base.AppContext;
import cn.solratra.base.net.NetManager;
import cn.solratra.base.util.LogUtils;
import cn.solratra.base.util.StringUtils;

import com.talbero.toolbox.fontmanager.FontManagerApp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class AsyncRemoteFileDownloader extends AsyncTask<Integer, Integer, String> {
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Used only as the connect timeout in openConn, in milliseconds.
	 */
	private static int timeOut = 60 * 1000;
	
	private FileDownloadJob fileDownloadJob;
	private int networkType;
	private AppContext appContext;
	
	public AsyncRemoteFileDownloader(FileDownloadJob downloadJob, AppContext appContext) {
		this.fileDownloadJob = downloadJob;
		this.appContext = appContext;
		// The network type is read once here; a network change after construction does not alter
		// how openConn connects.
		networkType = NetManager.checkNetworkType(this.appContext);
	}
	public AsyncRemoteFileDownloader(FileDownloadJob downloadJob, int networkType) {
		this.fileDownloadJob = downloadJob;
		this.networkType = networkType;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		Log.d("BaseLib", fileDownloadJob.getFileName() + " : url=" + fileDownloadJob.getFileUrl());
		
		byte[] buf = new byte[BUFFER_SIZE];
		BufferedInputStream bis = null;
		RandomAccessFile outFile = null;
		
		try {
			// Null only when openConn could not build the URL or open the connection; the job then
			// ends with its status unchanged.
			HttpURLConnection conn = openConn();
			if (conn == null) {
				fileDownloadJob.setFinishedInProcess(true);
				return "failed";
			}
			
			// 获得文件长度
			fileDownloadJob.setTotalSize(conn.getContentLength());
			LogUtils.d("BaseLib", "totalSize = " + fileDownloadJob.getTotalSize());
			
			// If the server gives no length, getContentLength returns -1, endPos becomes -1 and
			// the job cannot reach STATUS_FINISHED, since downloadedSize would have to equal -1.
			fileDownloadJob.setEndPos(fileDownloadJob.getTotalSize());
			fileDownloadJob.initFile();
			
			// Reading the length already made the request; this connection is dropped so a fresh
			// one can carry the Range header.
			conn.disconnect();
			
			Log.d("BaseLib", fileDownloadJob.getFileName() + " : start=" + fileDownloadJob.getStartPos() + " / end=" + fileDownloadJob.getEndPos() + " / current=" + fileDownloadJob.getCurPos());
			
			// 重新连接服务器
			conn = openConn();
			if (conn == null) {
				fileDownloadJob.setFinishedInProcess(true);
				return "failed";
			}

			conn.setAllowUserInteraction(true);
			// With curPos 4096 and endPos 10000 the header reads "bytes=4096-10000".
			conn.setRequestProperty("Range", "bytes=" + fileDownloadJob.getCurPos() + "-" + fileDownloadJob.getEndPos());
			conn.setRequestProperty("Connection", "Keep-Alive");
			// An error response such as 404 makes getInputStream throw, which the catch below
			// turns into STATUS_EXCEPTION.
			bis = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
			// A server that ignores the range sends the whole file (200, not 206): it is written
			// from the start again.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				fileDownloadJob.setCurPos(0);
				fileDownloadJob.setDownloadedSize(0);
			}
			// Mode "rwd" writes each chunk's content through to the device before write returns.
			outFile = new RandomAccessFile(fileDownloadJob.getFile(), "rwd");
			// 跳转到文件的当前写入位置
			outFile.seek(fileDownloadJob.getCurPos());
			fileDownloadJob.setStatus(FileDownloadJob.STATUS_DOWNLOADING);
			while (fileDownloadJob.getCurPos() < fileDownloadJob.getEndPos()) {
				// Cancellation is seen only between reads, so a pause takes effect after at most
				// one more buffer has been written.
				if (fileDownloadJob.isCanceled()) {
					fileDownloadJob.setStatus(FileDownloadJob.STATUS_PAUSED);
					break;
				}
				int len = bis.read(buf, 0, BUFFER_SIZE);	// 此方法返回长度为-1，表示读取到了文件结尾
				if (len == -1) {
					fileDownloadJob.setStatus(FileDownloadJob.STATUS_EXCEPTION);
					break;
				}
				outFile.write(buf, 0, len);
				fileDownloadJob.setCurPos(fileDownloadJob.getCurPos() + len);
				// Clamping keeps curPos within endPos and sets downloadedSize to endPos, which
				// equals totalSize, so the check after the loop can report success.
				if (fileDownloadJob.getCurPos() > fileDownloadJob.getEndPos()) {
						LogUtils.d("BaseLib", "AsyncRemoteFileDownloader.doInBackground() => current:" + fileDownloadJob.getCurPos() + " > end:" + fileDownloadJob.getEndPos());
						fileDownloadJob.setCurPos(fileDownloadJob.getEndPos());	// 更新完成状态
				    	fileDownloadJob.setDownloadedSize(fileDownloadJob.getEndPos());	// 更新下载了的内容的大小
					} else {
						fileDownloadJob.setDownloadedSize(fileDownloadJob.getDownloadedSize() + len);	// 累加下载了的内容的大小
					}
			}
			
			// Only a loop that ended by reaching endPos still has STATUS_DOWNLOADING; paused and
			// exception outcomes set above are kept. Success needs downloadedSize to equal
			// totalSize, so a job started with curPos above 0 must also carry the matching
			// downloadedSize.
			if (fileDownloadJob.getStatus() == FileDownloadJob.STATUS_DOWNLOADING) {
				if (fileDownloadJob.getDownloadedSize() == fileDownloadJob.getTotalSize()) {
					fileDownloadJob.setStatus(FileDownloadJob.STATUS_FINISHED);
				} else {
					fileDownloadJob.setStatus(FileDownloadJob.STATUS_EXCEPTION);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("BaseLib", fileDownloadJob.getFileName() + "Exception:\n" + e.getMessage());
			fileDownloadJob.setStatus(FileDownloadJob.STATUS_EXCEPTION);
		} finally {
			try {
				if (bis != null) bis.close();
				if (outFile != null) outFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		fileDownloadJob.setFinishedInProcess(true);
		Log.d("BaseLib", fileDownloadJob.getFileName() + " exit! current=" + fileDownloadJob.getCurPos() + " / end=" + fileDownloadJob.getEndPos());
		
		return "Finished";
	}
	
	/**
	 * Returns null only if building the URL or opening the connection throws; if setRequestMethod
	 * fails, the created connection is still returned.
	 */
	private HttpURLConnection openConn() {
		HttpURLConnection conn = null;
		try {
			// cmwap 网络需经代理访问
			if (networkType == 3) {
				// Element 0 is sent as X-Online-Host and element 1 is appended after the fixed
				// proxy address.
				String[] hostAndPath = StringUtils.parseUrlForCmwap(fileDownloadJob.getFileUrl());
				URL url = new URL("http://" + "10.0.0.172" + hostAndPath[1]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("X-Online-Host", hostAndPath[0]);
			} else {
				conn = (HttpURLConnection) fileDownloadJob.getUrl().openConnection();
			}
			conn.setConnectTimeout(timeOut);
			conn.setRequestMethod("GET");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}
}
