/*
 * Runs both MountSystem classes against the fake root Phone sets up and compares what they sent to
 * su. Each run must send exactly one remount line. The first test also checks that the system/app
 * and data/dalvik-cache directories end up not writable by others. The second swaps in a su whose
 * "mount" reply lists no matching /system device, and expects the mtdblock0 fallback.
 */
package com.talbero.toolbox.fontmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talbero.toolbox.fontmanager.Phone;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Both copies of MountSystem remount /system read-write on the device `mount` names for it. */
@RunWith(RobolectricTestRunner.class)
public class MountSystemTest {

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
	}

	private static void mountBoth(ShellCommand cmd) {
		// Both classes run on the same ShellCommand, so the su log must hold the same line twice,
		// once from each.
		MountSystem.mountSystem(cmd);
		wap3.parse.arsc.utils.MountSystem.mountSystem(cmd);
	}

	@Test
	public void remountsTheDeviceMountedOnSystem() throws Exception {
		File[] dirs = { new File(Phone.ROOT, "system/app"), new File(Phone.ROOT, "data/dalvik-cache") };
		for (File dir : dirs) {
			dir.mkdirs();
		}
		mountBoth(new ShellCommand());
		String line = "mount -o remount,rw /dev/block/mtdblock3 /system\n";
		assertEquals(line + line, Phone.suLog());
		for (File dir : dirs) {
			assertFalse(dir.getName(), Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		}
	}

	@Test
	public void fallsBackToMtdblock0WhenNoDeviceIsMountedOnSystem() throws Exception {
		ShellCommand cmd = new ShellCommand();
		final ShellCommand.SH su = cmd.su;
		// Only "mount" gets the canned table. Every other command still goes to the original su,
		// so the remount is still logged. In the table, mtdblock6 is mounted on /system/xbin and
		// /system itself is mounted from ubi0:system, which is not a /dev/block path.
		cmd.su = cmd.new SH("su") {
			@Override
			public ShellCommand.CommandResult runWaitFor(String command) {
				return "mount".equals(command) ? new ShellCommand.CommandResult(0, "rootfs / rootfs ro 0 0\n"
						+ "/dev/block/mtdblock6 /system/xbin yaffs2 ro 0 0\nubi0:system /system ubifs ro 0 0\n", "")
						: su.runWaitFor(command);
			}
		};
		mountBoth(cmd);
		String line = "mount -o remount,rw /dev/block/mtdblock0 /system\n";
		assertEquals(line + line, Phone.suLog());
	}
}
