/*
 * Copies resources.arsc out of an apk, and builds a new apk from an existing one with that entry
 * swapped for a file on disk. The replacement is written stored, so its size and CRC are measured
 * from the file before any entry is written, and every other entry is copied in its original
 * order. Both methods rely on copy, which closes the input it reads but leaves the output open.
 */
package wap3.parse.arsc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import cn.solratra.base.util.LogUtils;

public class FileZipUtil {

	private static final String ARSC = "resources.arsc";

	/**
	 * 从apk中取出resources.arsc，写到arscPath
	 */
	public static void getResourceArsc(String apkPath, String arscPath) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			InputStream in = zip.getInputStream(zip.getEntry(ARSC));
			OutputStream out = new FileOutputStream(arscPath);
			copy(in, out);
			out.close();
		} catch (IOException e) {
			LogUtils.d("zip", e.toString());
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					LogUtils.d("zip", e.toString());
				}
			}
		}
	}

	/**
	 * 把apk中的resources.arsc换成arscPath的文件（不压缩，像aapt一样），其余条目原样写到outPath
	 */
	public static void replaceFromZipFile(String apkPath, String arscPath,
			String outPath) throws IOException {
		File arsc = new File(arscPath);
		// The CRC must cover the whole file up front, because a stored entry's size, compressed
		// size and CRC have to be set before putNextEntry.
		CRC32 crc = new CRC32();
		byte[] buf = new byte[65536];
		InputStream in = new FileInputStream(arsc);
		for (int n; (n = in.read(buf)) > 0;) {
			crc.update(buf, 0, n);
		}
		in.close();

		ZipFile zip = new ZipFile(apkPath);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outPath));
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				ZipEntry newEntry = new ZipEntry(entry);
				if (ARSC.equals(entry.getName())) {
					newEntry.setMethod(ZipEntry.STORED);
					newEntry.setSize(arsc.length());
					newEntry.setCompressedSize(arsc.length());
					newEntry.setCrc(crc.getValue());
					in = new FileInputStream(arsc);
				} else {
					// Stored entries keep the sizes and CRC copied from the old entry, which
					// ZipOutputStream requires for them.
					if (entry.getMethod() != ZipEntry.STORED) {
						// compressed again, perhaps to another size
						newEntry.setCompressedSize(-1);
					}
					in = zip.getInputStream(entry);
				}
				out.putNextEntry(newEntry);
				// copy closes each entry's input but not out, so later entries can still be
				// written.
				copy(in, out);
				out.closeEntry();
			}
		} finally {
			out.close();
			zip.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[65536];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
