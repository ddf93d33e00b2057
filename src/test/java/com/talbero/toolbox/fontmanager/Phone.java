/*
 * Builds the fake device the tests share. setUp recreates its file tree and SD card, setRooted
 * toggles su, serve rebuilds the web data and starts the server, and waitUntil and join let work
 * from the app's own threads reach the main looper. All state is static, so tests call setUp and
 * serve in their setup and stopServer when done; both setUp and serve delete what the last test
 * left.
 */
package com.talbero.toolbox.fontmanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.talbero.toolbox.fontmanager.activity.MainTabActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubHttpServer;

/**
 * The phone the tests run on: its /system and /data (target/phone, seen at the machine's /system and
 * /data through symlinks), its PATH (target/phone/bin, with the stand-in su when rooted), its SD card
 * (/mnt/sdcard, where some code has the path fixed) and the servers (stubs.server.StubHttpServer).
 */
public final class Phone {

	/**
	 * Absolute because it is the target of the symlinks at /system and /data, and a relative
	 * target would be resolved from the link's own directory.
	 */
	public static final File ROOT = new File("target/phone").getAbsoluteFile();
	public static final File SD = new File("/mnt/sdcard");
	public static final File TALBERO = new File(SD, "talbero");
	public static final File FONTS = new File(TALBERO, "fonts");
	public static final File DROID = new File("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf");
	public static final File FRAMEWORK = new File("/usr/share/android-framework-res/framework-res.apk");
	public static final File WEB = new File("target/web").getAbsoluteFile();

	/**
	 * At most one server runs, because serve stops any earlier one before starting.
	 */
	private static StubHttpServer server;

	private Phone() {
	}

	/** A fresh phone with its system fonts and framework, the SD card mounted and empty. */
	public static void setUp(boolean rooted) throws IOException {
		delete(ROOT);
		for (String dir : new String[] { "bin", "system/fonts", "system/framework",
				"data/data/com.talbero.toolbox.fontmanager" }) {
			new File(ROOT, dir).mkdirs();
		}
		// All three system fonts are byte copies of the same DROID file.
		for (String font : new String[] { "DroidSans.ttf", "DroidSansFallback.ttf", "Arial.ttf" }) {
			Files.copy(DROID.toPath(), new File(ROOT, "system/fonts/" + font).toPath());
		}
		Files.copy(FRAMEWORK.toPath(), new File(ROOT, "system/framework/framework-res.apk").toPath());
		Files.createSymbolicLink(new File(ROOT, "bin/which").toPath(), new File("/usr/bin/which").toPath());
		setRooted(rooted);
		link("/system", new File(ROOT, "system"));
		link("/data", new File(ROOT, "data"));
		// Only the app's folder on the SD card is cleared; SD itself is created if absent.
		delete(TALBERO);
		SD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as the program's start (MainTabActivity) leaves them for the tabs
		MainTabActivity.sdFontFile = FONTS;
		MainTabActivity.sdBackFontFile = new File(TALBERO, "backFont");
	}

	/** Puts the stand-in su on the phone's PATH, or takes it away. */
	public static void setRooted(boolean rooted) throws IOException {
		Path su = new File(ROOT, "bin/su").toPath();
		// Removed first because createSymbolicLink fails if the path already exists; when rooted
		// is false, nothing is put back.
		Files.deleteIfExists(su);
		if (rooted) {
			Files.createSymbolicLink(su, new File("stubs/bin/su").getAbsoluteFile().toPath());
		}
	}

	private static void link(String name, File target) throws IOException {
		Path path = new File(name).toPath();
		// Only an earlier symlink is replaced; a real file or directory at that path stays, and
		// createSymbolicLink then fails.
		if (Files.isSymbolicLink(path)) {
			Files.delete(path);
		}
		Files.createSymbolicLink(path, target.toPath());
	}

	/** What the stand-in su only logged (remount, reboot, pm, running a file). */
	public static String suLog() throws IOException {
		File log = new File(ROOT, "su.log");
		// Returns an empty string when su has logged nothing yet.
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Serves a copy of stubs/data, with a font package and preview images built for each of the
	 * sample catalogue's fonts, and the system default font's package (还原为系统默认字体).
	 */
	public static File serve() throws IOException {
		stopServer();
		// Starting from a deleted tree drops files that a previous test wrote into the served
		// data.
		delete(WEB);
		copy(new File("stubs/data").toPath(), WEB.toPath());
		File fonts = new File(WEB, "fontapp.example/fonts");
		fonts.mkdirs();
		String[][] catalogue = { { "tianmei", "甜美字体" }, { "qingxin", "清新字体" } };
		// Each font gets its package and two images named after its base name, such as
		// tianmei.zip, tianmei-item.png and tianmei-preview.png.
		for (String[] font : catalogue) {
			fontPackage(new File(fonts, font[0] + ".zip"), font[0], font[1]);
			image(new File(fonts, font[0] + "-item.png"));
			image(new File(fonts, font[0] + "-preview.png"));
		}
		fontPackage(new File(WEB, "fontapp.example/jump.jsp/107005"), "backfont", "系统默认字体");
		server = StubHttpServer.start(WEB);
		return WEB;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * A font package as the font site serves it: a Chinese and an English ttf and a meta file carrying
	 * the catalogue's name for the font.
	 */
	public static void fontPackage(File zip, String base, String name) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/fonts/" + base + "-zh.ttf"));
			// Both ttf entries hold the same DROID bytes; only their names differ.
			Files.copy(DROID.toPath(), out);
			out.putNextEntry(new ZipEntry("assets/font-en/" + base + "-en.ttf"));
			Files.copy(DROID.toPath(), out);
			out.putNextEntry(new ZipEntry("assets/meta/" + base + ".meta"));
			out.write(meta(base, name).getBytes(StandardCharsets.UTF_8));
		}
	}

	public static String meta(String base, String name) {
		return "{\"name\":\"" + name + "\",\"zh\":true,\"tw\":true,\"en\":true,\"enttfName\":\"" + base
				+ "-en.ttf\",\"zhttfName\":\"" + base + "-zh.ttf\"}";
	}

	public static void image(File png) throws IOException {
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				image.setRGB(x, y, 0x3366cc);
			}
		}
		ImageIO.write(image, "png", png);
	}

	/** Runs the main looper until the condition holds: the app works on threads of its own. */
	public static void waitUntil(BooleanSupplier condition) {
		// The condition is tested after every idle, so it is always tried at least once. The loop
		// fails with an AssertionError after 30 seconds and sleeps 20 ms between rounds so the
		// app's threads can work.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app's threads of this type (download monitors) to end, then runs what they posted. */
	public static void join(Class<? extends Thread> type) throws InterruptedException {
		// Only threads alive at this snapshot are joined; one started later is not waited for.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(thread)) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void delete(File file) throws IOException {
		// A dangling symlink makes exists return false, so the link check still lets it be
		// removed.
		if (!file.exists() && !Files.isSymbolicLink(file.toPath())) {
			return;
		}
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			// Files.walk does not follow links, so a symlink is deleted itself. Reverse order puts
			// children before their parents, for example web/a/b, then web/a, then web.
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		}
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				// Walk order yields each directory before its contents, so the directory is
				// created first. The first path is from itself, whose relative path is empty and
				// resolves to to.
				Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
