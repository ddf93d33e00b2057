package com.talbero.toolbox.fontmanager.util;

import cn.solratra.base.util.LogUtils;

/**
 * 提供重新mount /system分区为可写写
 * 
 */
public class MountSystem {
	private static final String TAG = "MountSystemThread";

	/**
	 * Remounts /system read-write through su using the block device found in "mount" output, or
	 * mtdblock0 when none is found, then sets /system/app to 0755 and /data/dalvik-cache to 0771,
	 * writable by their owners only.
	 */
	public static void mountSystem(ShellCommand shellCmd) {
		String sysMount = getSystemMount(shellCmd.su.runWaitFor("mount").stdout);
		String cmd;
		if (sysMount != null) {
			cmd = "mount -o remount,rw " + sysMount + " /system";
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

	/**
	 * 从mount输出中查找挂载到/system的设备，找不到时返回null
	 */
	private static String getSystemMount(String stdout) {
		String mount = null;
		if(stdout!=null && stdout!="") {
			String[] line = stdout.split("\n");
			for(int i=0; i<line.length;i++) {
				LogUtils.d(TAG, line[i]);
				// The spaces on both sides keep mount points such as /system/xbin from matching.
				if(line[i].contains(" /system ")) {
					String[] ele=line[i].split(" ");
					for(int j=0;j<ele.length;j++) {
						LogUtils.d(TAG, ele[j]);
						// The first token that starts with /dev is taken as the device. A matching
						// line with no such token is skipped, and the search goes on.
						if(ele[j].startsWith("/dev")) {
							return ele[j];
						}
					}
				}
			}
		}
		return mount;
	}
}
