/*
 * Remounts /system read-write through a root shell, taking its block device from the output of
 * mount, then sets permissions on /system/app and /data/dalvik-cache.
 */
package wap3.parse.arsc.utils;

import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.util.ShellCommand;

public class MountSystem {

	private static final String TAG = "MountSystemThread";

	public static void mountSystem(
			final ShellCommand shellCmd) {

		String stdout = shellCmd.su.runWaitFor("mount").stdout;
		String device = getSystemMount(stdout);
		final String cmd;
		// With no /system line that names a /dev device, a fixed mtdblock0 device is used instead.
		if (device != null) {
			cmd = "mount -o remount,rw " + device + " /system";
		} else {
			cmd = "mount -o remount,rw /dev/block/mtdblock0 /system";
		}
		LogUtils.d(TAG, cmd);
		LogUtils.d(TAG, "mount system begin");
		shellCmd.su.runWaitFor(cmd);
		shellCmd.su.runWaitFor("chmod 0755 /system/app");
		shellCmd.su.runWaitFor("chmod 0771 /data/dalvik-cache");
		LogUtils.d(TAG, "mount system done");
	}

	// Finds the block device mounted on /system in the output of "mount".
	private static String getSystemMount(String stdout) {
		String device = null;
		if (stdout != null && stdout != "") {
			String[] lines = stdout.split("\n");
			for (int i = 0; i < lines.length; i++) {
				LogUtils.d(TAG, lines[i]);
				// The surrounding spaces match only the exact /system mount point, not paths such
				// as /system/app.
				if (lines[i].contains(" /system ")) {
					String[] items = lines[i].split(" ");
					for (int j = 0; j < items.length; j++) {
						LogUtils.d(TAG, items[j]);
						// The first token starting with /dev is the device, e.g.
						// "/dev/block/mmcblk0p9 /system ext4 ro" yields /dev/block/mmcblk0p9.
						if (items[j].startsWith("/dev")) {
							return items[j];
						}
					}
				}
			}
		}
		return device;
	}
}
