/*
 * Extracts a single file from a zip archive under a new name; ZipException and IOException
 * propagate to the caller.
 */
package com.talbero.toolbox.fontmanager.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UpZipUtil {

	/**
	 * 把压缩包中 entryDir 目录下找到的第一个文件解压为 folderPath/newName；该目录下没有文件时不写任何文件
	 */
	public static void upZipFile(File zipFile, String folderPath, String entryDir, String newName)
			throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Prefix match: with entryDir "fonts", "fonts/a.ttf" and "fonts/sub/b.ttf"
				// qualify, but "fontsX/a.ttf" and the directory entries do not; the first match in
				// the archive's entry order wins.
				if (entry.isDirectory() || !entry.getName().startsWith(entryDir + "/")) {
					continue;
				}
				// Every matching entry maps to this same target, so an existing file of that name
				// is overwritten.
				File desFile = new File(folderPath, newName);
				// Creates any missing parent directories, so folderPath need not exist beforehand.
				desFile.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);
				OutputStream out = new FileOutputStream(desFile);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
				// Stops after the first extracted file; later matches are ignored.
				return;
			}
		} finally {
			// Closing in finally covers the early return as well as exceptions.
			zf.close();
		}
	}
}
