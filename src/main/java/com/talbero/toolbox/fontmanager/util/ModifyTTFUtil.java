/*
 * Copies the system font files (DroidSans, an optional Arial and DroidSansFallback) into a working
 * directory through a root shell, records each font's unitsPerEm in the "ttf" shared preferences,
 * rewrites those values in the copies for a preview, and writes the copies back over the system or
 * theme fonts. A second path copies framework-res.apk out of /system, edits color entries in a
 * resources.arsc, repacks it and writes it back. All root work goes through one lazily created
 * ShellCommand kept in a static field. modifyTTF reads the values getTTFFile saves, and sureColor
 * repacks the resources.arsc that modifyColor edits into the apk that getFramework copies.
 */
package com.talbero.toolbox.fontmanager.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import cn.solratra.base.util.LogUtils;

import com.talbero.toolbox.fontmanager.common.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import wap3.parse.arsc.bean.ResColorValue;
import wap3.parse.arsc.bean.ResPackage;
import wap3.parse.arsc.bean.ResResource;
import wap3.parse.arsc.bean.ResValuesFile;
import wap3.parse.arsc.utils.ARSCDecoder;
import wap3.parse.arsc.utils.AndrolibException;
import wap3.parse.arsc.utils.FileZipUtil;
import wap3.parse.arsc.utils.MountSystem;
import wap3.parse.arsc.utils.MyRandomAccessFile;

public class ModifyTTFUtil {

	/**
	 * Name of the SharedPreferences file holding the original unitsPerEm values; getTTFFile writes
	 * it and modifyTTF reads it, so both must use this same name.
	 */
	public static final String sharedPreference = "ttf";
	/**
	 * Root shell wrapper created on first use by whichever method needs it first and reused by
	 * every later call.
	 */
	private static ShellCommand cmd;

	/**
	 * 获取字库文件
	 * 
	 * @param context
	 *            用于保存字库的 unitsPerEm 位置
	 * @param path
	 *            文件路径
	 * @param phoneType
	 *            机型标识，为 Constant.PHONETYPE_MIUI 时从 /data/system/theme/fonts 读取字库
	 * @return 是否获取到 root 权限
	 */
	public static boolean getTTFFile(Context context, String path, int phoneType) {
		boolean canSU = false;
		File file = new File(path);
		// Creates the target directory so dd has somewhere to write; the result of mkdirs is not
		// checked.
		if (!file.exists()) {
			file.mkdirs();
		}
		if (cmd == null) {
			cmd = new ShellCommand();
		}
		// Without root nothing is copied or parsed and false is returned, though the directory may
		// already have been created.
		canSU = cmd.canSU();

		if (canSU) {
			LogUtils.d("File", "phoneType = " + phoneType);
			// The source directory depends on phoneType alone; both branches copy the same three
			// names in the same order.
			if (phoneType == Constant.PHONETYPE_MIUI) {
				// dd output is only logged; a failed copy shows up later as an exception when the
				// copy is opened.
				ShellCommand.CommandResult r = cmd.su
						.runWaitFor("dd if=/data/system/theme/fonts/DroidSansFallback.ttf of="
								+ file.getPath()
								+ "/DroidSansFallback.ttf");
				LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);

				// Arial.ttf is optional: it is copied only when present in the source directory,
				// and every later step checks for it again.
				File f = new File("/data/system/theme/fonts", "Arial.ttf");
				if (f.exists()) {
					r = cmd.su.runWaitFor("dd if=/data/system/theme/fonts/Arial.ttf of="
									+ file.getPath() + "/Arial.ttf");
					LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);
					LogUtils.d("File", "Get Arial.ttf is exist");
				}
				r = cmd.su.runWaitFor("dd if=/data/system/theme/fonts/DroidSans.ttf of="
						+ file.getPath() + "/DroidSans.ttf");
				LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);
			} else {
				ShellCommand.CommandResult r = cmd.su
						.runWaitFor("dd if=/system/fonts/DroidSansFallback.ttf of="
								+ file.getPath()
								+ "/DroidSansFallback.ttf");
				LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);

				File f = new File("/system/fonts", "Arial.ttf");
				if (f.exists()) {
					r = cmd.su.runWaitFor("dd if=/system/fonts/Arial.ttf of="
									+ file.getPath() + "/Arial.ttf");
					LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);
					LogUtils.d("File", "Get Arial.ttf is exist");
				}
				r = cmd.su.runWaitFor("dd if=/system/fonts/DroidSans.ttf of="
						+ file.getPath() + "/DroidSans.ttf");
				LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);
			}

			ParseTtfRandomAccessFile droidSansFile = null;
			ParseTtfRandomAccessFile arialFile = null;
			ParseTtfRandomAccessFile fallbackFile = null;
			try {
				droidSansFile = new ParseTtfRandomAccessFile(
						file.getPath() + "/DroidSans.ttf", "rw");
				// Checks the working copy, not the source, so an Arial that failed to copy is
				// simply skipped here.
				File check = new File(file.getPath(), "Arial.ttf");
				if (check.exists()) {
					arialFile = new ParseTtfRandomAccessFile(file.getPath()
							+ "/Arial.ttf", "rw");
					LogUtils.d("File", "Get Arial.ttf of file 2 is exist");
				}
				fallbackFile = new ParseTtfRandomAccessFile(file.getPath()
						+ "/DroidSansFallback.ttf", "rw");

				// Each value goes under its own key: DroidSans, Arial under DroidSans_Bold,
				// fallback under DroidSansFallback. If DroidSans cannot be opened, the exception
				// skips all three saves.
				Settings.saveDroidSans(
						context.getSharedPreferences(sharedPreference,
								Context.MODE_PRIVATE),
						droidSansFile.getUnitsPerEm());
				if (arialFile != null) {
					Settings.saveDroidSans_Bold(
							context.getSharedPreferences(sharedPreference,
									Context.MODE_PRIVATE),
							arialFile.getUnitsPerEm());
				}
				Settings.saveDroidSansFallback(
						context.getSharedPreferences(sharedPreference,
								Context.MODE_PRIVATE),
						fallbackFile.getUnitsPerEm());

			} catch (FileNotFoundException e) {
				LogUtils.d("decode", e.toString());
			} catch (IOException e) {
				LogUtils.d("decode", e.toString());
			} finally {
				// Closes each file separately so one failed close does not leave the others open;
				// null entries (Arial absent or an earlier open failed) are skipped.
				for (RandomAccessFile f : new RandomAccessFile[] { droidSansFile, arialFile, fallbackFile }) {
					try {
						if (f != null) f.close();
					} catch (IOException e) {
						LogUtils.d("decode", e.toString());
					}
				}
			}
		}

		// Reports only whether root was available, not whether the copies or saves succeeded.
		return canSU;
	}

	/**
	 * 替换默认的字体
	 * @param path
	 *            字库文件所在目录
	 * @return 是否获取到 root 权限
	 */
	public static boolean determinechanges(String path) {
		boolean canSU = false;
		File file = new File(path);
		if (cmd == null) {
			cmd = new ShellCommand();
		}
		canSU = cmd.canSU();
		if (canSU) {
			// MountSystem.mountSystem runs with the shared shell before any write, in both
			// branches.
			MountSystem.mountSystem(cmd);
			// Unlike getTTFFile, the destination is chosen from Build.ID: only exactly "MIUI"
			// selects /data/system/theme/fonts, anything else /system/fonts.
			if (!"MIUI".equals(Build.ID)) {
				ShellCommand.CommandResult r = cmd.su
						.runWaitFor("dd if="
								+ file.getPath()
								+ "/DroidSans.ttf of=/system/fonts/DroidSans.ttf");
				LogUtils.d("updatemiui", r.stderr + " " + r.stdout);

				// Arial is written back only when a working copy exists in the source directory.
				File f = new File(file.getPath(), "Arial.ttf");
				if (f.exists()) {
					r = cmd.su.runWaitFor("dd if=" + file.getPath()
							+ "/Arial.ttf of=/system/fonts/Arial.ttf");
					LogUtils.d("updatemiui", r.stderr + " " + r.stdout);
					LogUtils.d("File", "Sure Arial.ttf is exist");
				}
				r = cmd.su
						.runWaitFor("dd if="
								+ file.getPath()
								+ "/DroidSansFallback.ttf of=/system/fonts/DroidSansFallback.ttf");
				LogUtils.d("updatemiui", r.stderr + " " + r.stdout);
			} else// 适配小米的改变
			{
				 ShellCommand.CommandResult r = cmd.su .runWaitFor("dd if="
				 		+ file.getPath() 
				 		+ "/DroidSans.ttf of=/data/system/theme/fonts/DroidSans.ttf");
						
				 LogUtils.d("update", r.stderr + " " + r.stdout);

				 File f = new File(file.getPath(), "Arial.ttf");
				 if (f.exists()) {
					 r = cmd.su.runWaitFor("dd if="
									 + file.getPath() + "/Arial.ttf of=/data/system/theme/fonts/Arial.ttf");
					 	LogUtils.d("update", r.stderr + " " + r.stdout);
					 	LogUtils.d("File", "Sure MIUI Arial.ttf is exist");
				 }
				 r = cmd.su.runWaitFor("dd if="
						 + file.getPath() 
						 + "/DroidSansFallback.ttf of=/data/system/theme/fonts/DroidSansFallback.ttf");
				 LogUtils.d("update", r.stderr + " " + r.stdout);
			}
		}
		return canSU;
	}

	/**
	 * 替换预览控件的 字体
	 * @param context
	 *            用于读取保存的 unitsPerEm 位置
	 * @param path
	 *            字库文件所在目录
	 * @param textView
	 *            预览控件
	 * @param defaultsize
	 *            字体缩放倍数
	 */
	
	public static synchronized void modifyTTF(Context context, String path, TextView textView, float defaultsize) {
		// Sets each copy's unitsPerEm to the saved original times defaultsize, truncated to int,
		// then loads the fallback copy into the preview. Example: saved 2048 with defaultsize 0.9
		// gives (int) 1843.2 = 1843. Since the saved original is always the base, repeated calls
		// do not compound. Under TrueType a smaller unitsPerEm draws the same outlines larger. The
		// method is synchronized so two callers do not rewrite the same files at once.
		LogUtils.d("File", "defaultsize = " + defaultsize);
		File file = new File(path);

		ParseTtfRandomAccessFile droidSansFile = null;
		ParseTtfRandomAccessFile arialFile = null;
		ParseTtfRandomAccessFile fallbackFile = null;

		try {
			droidSansFile = new ParseTtfRandomAccessFile(file.getPath()
					+ "/DroidSans.ttf", "rw");

			File check = new File(file.getPath(), "Arial.ttf");
			// Arial is rescaled only if its working copy exists, matching how getTTFFile saved it.
			if (check.exists()) {
				arialFile = new ParseTtfRandomAccessFile(file.getPath()
						+ "/Arial.ttf", "rw");
				LogUtils.d("File", "Modify Arial.ttf is exist");
			}

			fallbackFile = new ParseTtfRandomAccessFile(file.getPath()
					+ "/DroidSansFallback.ttf", "rw");

			droidSansFile.modifyUnitsPerEm((int) (Settings
					.getDroidSans(context.getSharedPreferences(sharedPreference,
							Context.MODE_PRIVATE)) * defaultsize));
			if (arialFile != null) {
				arialFile.modifyUnitsPerEm((int) (Settings
								.getDroidSans_Bold(context
										.getSharedPreferences(sharedPreference,
												Context.MODE_PRIVATE)) * defaultsize));
				LogUtils.d("File", "Modify Arial.ttf of file 2 is exist");
			}
			fallbackFile.modifyUnitsPerEm((int) (Settings
					.getDroidSansFallback(context.getSharedPreferences(
							sharedPreference, Context.MODE_PRIVATE)) * defaultsize));

			// Only the fallback font goes into the TextView; the DroidSans and Arial copies are
			// rewritten only so determinechanges can install them.
			String typefacePath = file.getPath() + "/DroidSansFallback.ttf";
			LogUtils.d("modifty", "typefacePath = " + typefacePath);
			Typeface typeface = Typeface.createFromFile(typefacePath);
			LogUtils.d("modifty", "typeface = " + typeface.hashCode());
			textView.setTypeface(typeface);

		} catch (FileNotFoundException e) {
			// Open or write failures are printed and swallowed, so the TextView keeps its previous
			// typeface.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Arial and fallback are closed inside the DroidSans branch; that is enough because
			// DroidSans opens first, so if it failed neither of the others was opened.
			if (droidSansFile != null) {
				try {
					droidSansFile.close();
				} catch (IOException e) {
					LogUtils.d("decode", e.toString());
				} finally {
					if (arialFile != null) {
						try {
							arialFile.close();
						} catch (IOException e) {
							LogUtils.d("decode", e.toString());
						}
					}
					if (fallbackFile != null) {
						try {
							fallbackFile.close();
						} catch (IOException e) {
							LogUtils.d("decode", e.toString());
						}
					}
				}
			}
		}

	}

	public static void getFramework() {
		if (cmd == null) {
			cmd = new ShellCommand();
		}
		// Working folder shared by getFramework, modifyColor and sureColor.
		File file = new File("/mnt/sdcard/talbero/fontset");
		if (!file.exists()) {
			file.mkdirs();
		}
		// Removes any earlier copy before the root cat writes a fresh one; both results are only
		// logged.
		ShellCommand.CommandResult r = cmd.su
				.runWaitFor("rm /mnt/sdcard/talbero/fontset/framework-res.apk");
		LogUtils.d("command", r.stderr + " " + r.stdout);
		r = cmd.su
				.runWaitFor("cat /system/framework/framework-res.apk > /mnt/sdcard/talbero/fontset/framework-res.apk");
		LogUtils.d("command", r.stderr + " " + r.stdout);
	}

	/**
	 * Edits the resources.arsc in the fontset folder in place: ARSCDecoder.modifyArsc reads it
	 * through a MyRandomAccessFile opened "rw" and applies colorsMap. It then walks every package,
	 * values file and resource, logging the path of each color resource and, for a ResColorValue,
	 * its XML form.
	 */
	public static void modifyColor(Map<String, Integer> colorsMap) {
		MyRandomAccessFile f = null;
		File file = new File("/mnt/sdcard/talbero/fontset/resources.arsc");
		try {
			f = new MyRandomAccessFile(new RandomAccessFile(file, "rw"));
			// The timing covers only the modifyArsc step, not the logging walk after it.
			long current = System.currentTimeMillis();
			ARSCDecoder.ARSCData arscData = ARSCDecoder.modifyArsc(f, colorsMap);
			LogUtils.d(
					"decode",
					"time = " + (System.currentTimeMillis() - current) + "ms");
			ResPackage[] pkgs = arscData.getPackages();
			System.out.println(pkgs.length);
			for (int i = 0; i < pkgs.length; i++) {
				Collection<ResValuesFile> listValuesFiles = pkgs[i]
						.listValuesFiles();
				Iterator<ResValuesFile> iterator = listValuesFiles.iterator();
				while (iterator.hasNext()) {
					ResValuesFile valuesFile = iterator.next();
					Collection<ResResource> listResources = valuesFile
							.listResources();
					for (ResResource res : listResources) {
						if (res.getResSpec().getType().getName().equals("color")) {
							LogUtils.d("decode", res.getFilePath());
							if (res.getValue() instanceof ResColorValue) {
								LogUtils.d(
										"decode",
										((ResColorValue) res.getValue())
												.encodeAsResXmlValue());
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e1) {
			// Only these two exceptions are caught; f is still closed in the finally block.
			LogUtils.d("decode", "FileNotFoundException" + e1.toString());
		} catch (AndrolibException e2) {
			LogUtils.d("decode", "AndrolibException" + e2.toString());
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					LogUtils.d("decode", "IOException" + e.toString());
				}
			}
		}
	}

	public static void sureColor() {
		try {
			long current = System.currentTimeMillis();
			// Builds framework-res2.apk from framework-res.apk with resources.arsc replaced; this
			// runs even without root, and any exception here skips all shell steps.
			FileZipUtil.replaceFromZipFile(
					"/mnt/sdcard/talbero/fontset/framework-res.apk",
					"/mnt/sdcard/talbero/fontset/resources.arsc",
					"/mnt/sdcard/talbero/fontset/framework-res2.apk");
			LogUtils.d("zip",
					"time = " + (System.currentTimeMillis() - current) + "ms");
			if (cmd == null) {
				cmd = new ShellCommand();
			}
			// The root steps run in a fixed order: remove, copy the new apk, chmod, then copy it
			// into /system/framework and /system/framework-res; each result is only logged.
			if (cmd.canSU()) {
				MountSystem.mountSystem(cmd);
				ShellCommand.CommandResult r = cmd.su
						.runWaitFor("rm /system/framework-res.apk");
				LogUtils.d("command", r.stderr + " " + r.stdout);
				r = cmd.su
						.runWaitFor("dd if=/mnt/sdcard/talbero/fontset/framework-res2.apk of=/system/framework-res.apk");
				LogUtils.d("command", r.stderr + " " + r.stdout);
				r = cmd.su
						.runWaitFor("chmod 777 /system/framework-res.apk");
				LogUtils.d("command", r.stderr + " " + r.stdout);
				r = cmd.su
						.runWaitFor("dd if=/system/framework-res.apk of=/system/framework/framework-res.apk");
				LogUtils.d("command", r.stderr + " " + r.stdout);			
				r = cmd.su
						.runWaitFor("cat /system/framework-res.apk > /system/framework-res/framework-res.apk");
				LogUtils.d("command", r.stderr + " " + r.stdout);			
			}
		} catch (Exception e) {
			LogUtils.d("zip", e.toString());
		}
	}

	/**
	 * Repeats the non-MIUI copy from getTTFFile, always reading /system/fonts, but neither parses
	 * nor saves unitsPerEm, so the stored values stay as last recorded and modifyTTF keeps scaling
	 * from them.
	 */
	public static void rebackFontSet(String path) {
		boolean canSU = false;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (cmd == null) {
			cmd = new ShellCommand();
		}
		canSU = cmd.canSU();

		if (canSU) {
			ShellCommand.CommandResult r = cmd.su
					.runWaitFor("dd if=/system/fonts/DroidSansFallback.ttf of="
							+ file.getPath() + "/DroidSansFallback.ttf");
			LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);

			// Arial again copied only when present in /system/fonts.
			File f = new File("/system/fonts", "Arial.ttf");
			if (f.exists()) {
				r = cmd.su.runWaitFor("dd if=/system/fonts/Arial.ttf of="
						+ file.getPath() + "/Arial.ttf");
				LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);
				LogUtils.d("File", "Get Arial.ttf is exist");
			}
			// DroidSans is copied last, after the fallback and the optional Arial, as in
			// getTTFFile.
			r = cmd.su.runWaitFor("dd if=/system/fonts/DroidSans.ttf of="
					+ file.getPath() + "/DroidSans.ttf");
			LogUtils.d("command","result.stdout = " + r.stdout + ", result.stderr = " + r.stderr);
		}

	}
}
