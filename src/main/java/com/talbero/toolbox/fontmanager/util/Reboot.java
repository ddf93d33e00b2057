/*
 * Runs a bundled reboot executable as root. The first call copies the asset named "reboot" into
 * the app's files directory at PATH. Every call then sets that file to mode 700 and runs it
 * through the su shell of the given ShellCommand.
 */
package com.talbero.toolbox.fontmanager.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Reboot {

	public static final String PATH = "/data/data/com.talbero.toolbox.fontmanager/files/reboot";

	public static void reboot(Context mContext, ShellCommand shellCmd) {

		File file = new File(PATH);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		// The asset is copied only when the file is absent, so a file that already exists is
		// reused unchanged.
		if (!file.exists()) {
			copyFile(mContext, file);
		}

		shellCmd.su.runWaitFor("chmod 700 " + PATH);
		shellCmd.su.runWaitFor(PATH);
	}

	/**
	 * Streams the asset in 2048-byte chunks. An IOException is only printed, so reboot still goes
	 * on to chmod and run PATH.
	 */
	private static void copyFile(Context mContext, File file) {
		InputStream mInputStream = null;
		OutputStream fos = null;
		try {
			mInputStream = mContext.getAssets().open("reboot");
			fos = new FileOutputStream(file);
			int count;
			byte[] buffer = new byte[2048];
			while ((count = mInputStream.read(buffer)) != -1) {
				// 写入到自己的文件
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
	}
}
