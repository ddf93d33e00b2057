/*
 * Static helpers over the primary external storage directory plus a byte count formatter; each
 * space query reads the filesystem afresh on every call.
 */
package cn.solratra.base.util;

import android.os.Environment;

import java.util.Locale;

/**
 * SD 卡状态与空间（单位：字节）
 */
public class FileUtils {

	public static boolean hasSd() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD 卡上本应用可用的空间
	 */
	public static long sdCardFree() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static long sdCardUsed() {
		// Total minus getFreeSpace, which also counts blocks the app may not use, unlike the
		// usable figure sdCardFree reports.
		return sdCardTotal() - Environment.getExternalStorageDirectory().getFreeSpace();
	}

	public static long sdCardTotal() {
		return Environment.getExternalStorageDirectory().getTotalSpace();
	}

	/**
	 * 文件大小转为可读文字，如 512B、2.5KB、3.42MB
	 */
	public static String getFileSizeReadable(long size) {
		// Units stop at MB: 1023 gives "1023B", 1536 gives "1.5KB", 5 GiB gives "5120.00MB".
		// Locale.US keeps the decimal point a dot whatever the device locale.
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024.0);
		}
		return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024.0));
	}
}
