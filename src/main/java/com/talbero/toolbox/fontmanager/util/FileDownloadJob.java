/*
 * Mutable record of one file download, written by AsyncRemoteFileDownloader and read by
 * FileDownloadMonitorThread: source URL, target directory and name, sizes, byte positions, a
 * status code, and cancel and finished flags. The three-argument constructor validates its inputs,
 * parses the URL and creates the directory; the no-argument one relies on setters, which reject a
 * blank URL, path or file name. initFile needs totalSize set first, because it preallocates that
 * many bytes.
 */
package com.talbero.toolbox.fontmanager.util;

import android.app.Notification;

import cn.solratra.base.util.LogUtils;
import cn.solratra.base.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadJob {
	private int id = 0;
	private int adId = 0;
	private String fileTitle = "";		// 下载文件的标题
	private String fileUrl = "";		// 下载的完整url
	private URL url = null;
	private String path = "";			// 下载文件的保存路径
	private String fileName = "";		// 下载保存的文件名
	private File file = null;			// 下载文件
	/**
	 * An int, matching getContentLength; -1 means the server sent no length.
	 */
	private int totalSize = 0;			// 文件总大小
	private int downloadedSize = 0;		// 已下载的总大小
	private boolean isRestart = false;	// 标记文件是重新下载还是已下载的文件需要继续下载
	private int threadNum = 1;				// 用来统计要完成下载在开启的线程数目
	private int status = STATUS_PREPARE;	// 当前下载任务的状态, 默认为未开始
	private String name = "";
	/**
	 * curPos is the offset of the next byte to write and endPos the exclusive limit, set to
	 * totalSize by the downloader; the downloader only logs startPos.
	 */
	private int startPos = 0;
	private int endPos = 0;
	private int curPos = 0;
	/**
	 * Written by the download thread and polled by the monitor thread, hence volatile.
	 */
	private volatile boolean isFinished = false;		// 判断当前任务是否已经完成
	/**
	 * Set through cancel(); the downloader checks it before each read and then marks the job
	 * STATUS_PAUSED.
	 */
	private boolean isCanceled = false;
	private Notification notification;
	private int notificationId = 0;
	
	/**
	 * The downloader moves a job from STATUS_PREPARE to STATUS_DOWNLOADING and then to one of the
	 * last three; the monitor maps those three to its own message codes.
	 */
	public static final int STATUS_PREPARE = 1;					// 准备下载
	public static final int STATUS_DOWNLOADING = 2;				// 下载中
	public static final int STATUS_PAUSED = 3;					// 暂停
	public static final int STATUS_FINISHED = 4;				// 下载结束
	public static final int STATUS_EXCEPTION = 5;				// 下载中异常
	
	/**
	 * 本构造方法需要配合setXXX使用
	 */
	public FileDownloadJob() {
		;
	}
	
	/**
	 * A blank argument or a malformed URL throws IllegalArgumentException with no message or
	 * cause.
	 */
	public FileDownloadJob(String fileUrl, String path, String fileName) {
		if (StringUtils.isBlank(fileUrl) || StringUtils.isBlank(path) || StringUtils.isBlank(fileName)) {
			throw new IllegalArgumentException();
		}
		
		this.fileUrl = fileUrl;
		try {
			this.url = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
		
		this.path = path;
		this.fileName = fileName;
		init();
	}
	
	public void cancel() {
		setCanceled(true);
	}
	
	public int getAdId() {
		return adId;
	}
	
	public int getCurPos() {
		return curPos;
	}
	
	public int getDownloadedSize() {
		return downloadedSize;
	}
	
	public int getEndPos() {
		return endPos;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getFileTitle() {
		return fileTitle;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Returns the same value as getId.
	 */
	public int getJobID() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public int getStartPos() {
		return startPos;
	}
	
	public int getStatus() {
		return status;
	}
	
	public int getThreadNum() {
		return threadNum;
	}
	
	public int getTotalSize() {
		return totalSize;
	}
	
	public URL getUrl() {
		return url;
	}
	
	/**
	 * Creates the directory of path with any missing parents. Failures are only logged.
	 */
	public void init() {
		try {
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("BaseLib", e.getMessage());
		}
	}
	
	/**
	 * path and fileName are joined as plain strings, so path needs a trailing separator: "fonts/"
	 * plus "a.zip" gives "fonts/a.zip", while "fonts" gives "fontsa.zip". An existing file is
	 * reused as is, whatever its length. If setLength fails, as with a totalSize of -1, the file
	 * has already been created empty and the error is only printed.
	 */
	public void initFile() {
		file = new File(path + fileName);
		
		if (!file.exists()) {
			RandomAccessFile rafile = null;
			try {
				rafile = new RandomAccessFile(file, "rwd");
				rafile.setLength(totalSize);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (rafile != null) rafile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}
	
	public boolean isFinishedInProcess() {
		return isFinished;
	}
	
	public boolean isRestart() {
		return isRestart;
	}
	
	public void setAdId(int adId) {
		this.adId = adId;
	}
	
	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	
	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}
	
	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	
	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}
	
	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
	
	public int getNotificationId() {
		return notificationId;
	}
	
	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setFile(File file) {
		this.file = file;
	}
	
	public void setFileName(String fileName) {
		if (StringUtils.isBlank(fileName)) {
			throw new IllegalArgumentException();
		}
		this.fileName = fileName;
	}
	
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	
	public void setFileUrl(String fileUrl) {
		if (StringUtils.isBlank(fileUrl)) {
			throw new IllegalArgumentException();
		}
		
		this.fileUrl = fileUrl;
		try {
			this.url = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new IllegalArgumentException();
		}
	}
	
	public void setFinishedInProcess(boolean isFinished) {
		this.isFinished = isFinished;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Does not create the directory; with the no-argument constructor, call init() before initFile
	 * so the file can be opened.
	 */
	public void setPath(String path) {
		if (StringUtils.isBlank(path)) {
			throw new IllegalArgumentException();
		}
		this.path = path;
	}
	
	public void setRestart(boolean isRestart) {
		this.isRestart = isRestart;
	}
	
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}
	
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
	
	/**
	 * Replaces the URL object alone; fileUrl keeps its old text, and equals and the proxied
	 * connection both use that text.
	 */
	public void setUrl(URL url) {
		this.url = url;
	}
	
	@Override
	public int hashCode() {
		// A constant keeps hashCode consistent with URL-based equals, but it puts every job in one
		// hash bucket, where lookups fall back to equals.
		return 1;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		FileDownloadJob other = (FileDownloadJob) obj;
		// Two jobs are equal when their URL strings match, regardless of path, name or progress.
		if (fileUrl == null) {
			if (other.fileUrl != null) return false;
		} else if (!fileUrl.equals(other.fileUrl)) return false;
		return true;
	}
	
}
