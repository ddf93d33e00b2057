/*
 * Runs a command by starting a shell process, feeding it the command and an exit on stdin, then
 * collecting stdout, stderr and the exit code into a CommandResult. Any exception is folded into
 * exit code -1, so callers test success() instead of catching.
 */
package com.talbero.toolbox.fontmanager.util;

import cn.solratra.base.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通过 su 执行 shell 命令
 */
public class ShellCommand {

	/**
	 * runWaitFor keeps all of its state in locals, so one SH can run many commands one after
	 * another.
	 */
	public SH su = new SH("su");

	/**
	 * 以 su 执行 id，输出含 uid=0 即已获得 root 权限
	 */
	public boolean canSU() {
		CommandResult r = su.runWaitFor("id");
		// A su that fails or cannot start gives a non-zero exit or -1 and fails this test before
		// stdout is looked at.
		return r.success() && r.stdout.contains("uid=0");
	}

	public class SH {
		private String shell;

		public SH(String shell) {
			this.shell = shell;
		}

		/**
		 * 启动 shell，写入命令后退出，读完输出并等待结束。退出码 0 为成功；shell 无法启动等异常时返回失败结果。
		 */
		public CommandResult runWaitFor(String cmd) {
			Process process = null;
			try {
				process = Runtime.getRuntime().exec(shell);
				final InputStream err = process.getErrorStream();
				final ByteArrayOutputStream errOut = new ByteArrayOutputStream();
				// 另开线程读 stderr，免得两路输出互相阻塞
				Thread errReader = new Thread() {
					public void run() {
						copy(err, errOut);
					}
				};
				errReader.start();
				OutputStream in = process.getOutputStream();
				// Closing stdin after the trailing exit lets the shell reach end of input, so the
				// stdout read below can finish.
				in.write((cmd + "\nexit\n").getBytes("UTF-8"));
				in.close();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads stdout to end of stream on this thread while errReader drains stderr.
				copy(process.getInputStream(), out);
				// Joining before the result is built makes sure errOut holds all of stderr.
				errReader.join();
				int exit = process.waitFor();
				LogUtils.d("command", shell + " : " + cmd + " => " + exit);
				return new CommandResult(exit, out.toString("UTF-8"), errOut.toString("UTF-8"));
			} catch (Exception e) {
				LogUtils.e("command", shell + " : " + cmd + " => " + e.toString());
				if (process != null) {
					// Ends the shell if it had started before the failure.
					process.destroy();
				}
				return new CommandResult(-1, "", e.toString());
			}
		}
	}

	/**
	 * Drains in to end of stream; a read error is logged, and whatever was read so far is kept.
	 */
	private static void copy(InputStream in, ByteArrayOutputStream out) {
		byte[] buf = new byte[4096];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
		} catch (IOException e) {
			LogUtils.e("command", e.toString());
		}
	}

	public static class CommandResult {
		public final int exitValue;
		public final String stdout;
		public final String stderr;

		CommandResult(int exitValue, String stdout, String stderr) {
			this.exitValue = exitValue;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		/**
		 * Only exit code 0 counts, so the -1 from the exception path never does.
		 */
		public boolean success() {
			return exitValue == 0;
		}
	}
}
