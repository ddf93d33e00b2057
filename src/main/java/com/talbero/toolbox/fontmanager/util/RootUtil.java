/*
 * Root helpers: the check delegates to IsRoot, and the reboot runs through ShellCommand's su
 * shell, ignoring its result.
 */
package com.talbero.toolbox.fontmanager.util;

import cn.solratra.base.util.IsRoot;

public class RootUtil {

	public static boolean isRooted() {
		return IsRoot.isRoot();
	}

	/**
	 * 通过 su 重启手机
	 */
	public static void restartPhone() {
		new ShellCommand().su.runWaitFor("reboot");
	}
}
