/*
 * Tests the font size and colour screen on a rooted fake phone. It covers the one-time preparation
 * of the font set on the SD card, the size and colour buttons with the preview they redraw, the
 * confirm flow that pushes fonts and the framework through su and reboots, and the screens shown
 * when root or the SD card is missing. Sizes are checked by reading unitsPerEm straight from the
 * TrueType files the screen writes.
 */
package com.talbero.toolbox.fontmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;
import com.talbero.toolbox.fontmanager.util.ColorPickerDialog;
import com.talbero.toolbox.fontmanager.util.Settings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import wap3.parse.arsc.bean.ResPackage;
import wap3.parse.arsc.bean.ResResource;
import wap3.parse.arsc.bean.ResScalarValue;
import wap3.parse.arsc.bean.ResValuesFile;
import wap3.parse.arsc.utils.ARSCDecoder;
import wap3.parse.arsc.utils.MyRandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FontSettingActivityTest {

	/**
	 * The folder where the screen keeps its working copies of the fonts, framework-res.apk and
	 * resources.arsc.
	 */
	private static final File FONTSET = new File(Phone.TALBERO, "fontset");
	private static final String[] FONTS = { "DroidSans.ttf", "DroidSansFallback.ttf", "Arial.ttf" };

	private FontSettingActivity activity;

	@Before
	public void setUp() throws Exception {
		Phone.setUp(true);
		Phone.serve();
		MainTabActivity.sdFontFile = Phone.FONTS;
		// map is static, so colours from an earlier test are cleared before each one.
		FontSettingActivity.map.clear();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	private void open() {
		activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		// Preparation is finished when the whole layout shows and the progress view has gone.
		Phone.waitUntil(() -> shown(R.id.layout_all) && !shown(R.id.progress));
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private TextView preview() {
		return activity.findViewById(R.id.tv_fontsize);
	}

	/** The name of the font file the preview's typeface was made from. */
	private String previewFont() {
		return shadowOf(preview().getTypeface()).getFontDescription().getFamilyName();
	}

	/** unitsPerEm of a font: 18 bytes into the head table, at the offset its directory entry gives. */
	private static int unitsPerEm(File font) throws IOException {
		// Follows the TrueType layout: the table count is an unsigned short at byte 4, followed by
		// 16-byte directory records from byte 12 holding tag, checksum, offset and length. For the
		// second record, i is 1, so the tag is at byte 28 and its offset at byte 36.
		try (RandomAccessFile f = new RandomAccessFile(font, "r")) {
			f.seek(4);
			int tables = f.readUnsignedShort();
			for (int i = 0; i < tables; i++) {
				f.seek(12 + 16 * i);
				if (f.readInt() == 0x68656164) { // "head"
					f.seek(12 + 16 * i + 8);
					f.seek(f.readInt() + 18);
					return f.readUnsignedShort();
				}
			}
			throw new IOException("no head table");
		}
	}

	@Test
	public void opensWithTheFontSetCopiedOnceAndTheSavedSize() throws Exception {
		Settings.saveDefaultSize(RuntimeEnvironment.getApplication(), 0.5f);
		// a font whose head table is stored after the others
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
				new File(Phone.ROOT, "system/fonts/Arial.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		ActivityController<FontSettingActivity> controller = Robolectric.buildActivity(FontSettingActivity.class);
		// Only create has run here, and the progress view must already show with the layout
		// hidden.
		controller.create();
		activity = controller.get();
		assertTrue(shown(R.id.progress));
		assertFalse(shown(R.id.layout_all));
		controller.start().resume().visible();
		Phone.waitUntil(() -> shown(R.id.layout_all) && !shown(R.id.progress));

		File apk = new File(FONTSET, "framework-res.apk");
		// Files.mismatch returns -1 when both files have the same bytes.
		assertEquals(-1, Files.mismatch(Phone.FRAMEWORK.toPath(), apk.toPath()));
		try (ZipFile zip = new ZipFile(Phone.FRAMEWORK)) {
			assertEquals(zip.getEntry("resources.arsc").getSize(), new File(FONTSET, "resources.arsc").length());
		}
		for (String font : FONTS) {
			// With the saved size 0.5, each copy has half the system font's unitsPerEm by integer
			// division; a font of 2048 units would give 1024.
			assertEquals(font, unitsPerEm(new File(Phone.ROOT, "system/fonts/" + font)) / 2,
					unitsPerEm(new File(FONTSET, font)));
		}
		assertEquals("DroidSansFallback.ttf", previewFont());

		// opened again: the font set is there already
		assertTrue(apk.setLastModified(1000000));
		open();
		assertEquals(1000000, apk.lastModified());
	}

	@Test
	public void sizeButtonsRewriteAndRedrawThePreviewFont() throws Exception {
		open();
		// The font set's DroidSansFallback.ttf is copied from a system font that is itself a copy
		// of DROID, so DROID's unitsPerEm is the unscaled value.
		int original = unitsPerEm(Phone.DROID);
		click(R.id.btn_addfont);
		assertPreviewFont(original * 0.9f);
		// Seven add clicks in all: the asserted sizes are 0.9 after the first click and 0.4 at the
		// end, with the toast shown by then.
		for (int i = 0; i < 6; i++) {
			click(R.id.btn_addfont);
		}
		assertEquals("达到最大值", ShadowToast.getTextOfLatestToast());
		assertPreviewFont(original * 0.4f);
		// The default button goes back to the unscaled font, and seven cut clicks from there end
		// at 1.6 with the other toast.
		click(R.id.btn_defaultfont);
		assertPreviewFont(original);
		for (int i = 0; i < 7; i++) {
			click(R.id.btn_cutfont);
		}
		assertEquals("达到最小值", ShadowToast.getTextOfLatestToast());
		assertPreviewFont(original * 1.6f);
	}

	/**
	 * Null at first; each assertPreviewFont stores the typeface it saw, so the next call can prove
	 * a new one was made.
	 */
	private Typeface lastTypeface;

	/** The preview has a new typeface made from the font set's font with this unitsPerEm. */
	private void assertPreviewFont(float unitsPerEm) throws IOException {
		File font = new File(FONTSET, "DroidSansFallback.ttf");
		// The expected value is truncated to int; for example, a 2048-unit font at 0.9 gives 1843
		// from 1843.2.
		assertEquals((int) unitsPerEm, unitsPerEm(font));
		assertNotSame(lastTypeface, preview().getTypeface());
		assertEquals(font.getName(), previewFont());
		lastTypeface = preview().getTypeface();
	}

	@Test
	public void colourButtonsAndThePickerColourThePreview() {
		open();
		int[][] buttons = { { R.id.btn_fontred, R.color.red }, { R.id.btn_fontblue, R.color.light_blue },
				{ R.id.btn_fontgreen, R.color.green }, { R.id.btn_fontoryellow, R.color.yellow },
				{ R.id.btn_fonthuise, R.color.huise }, { R.id.btn_fonthuihei, R.color.huihei } };
		for (int[] button : buttons) {
			click(button[0]);
			assertColour(activity.getResources().getColor(button[1]));
		}

		click(R.id.btn_fontcolormore);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		View wheel = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		// r converts 100 dp to pixels with the screen density, and (r, r) is used as the wheel's
		// centre.
		float r = 100 * activity.getResources().getDisplayMetrics().density;
		touch(wheel, MotionEvent.ACTION_DOWN, r, 1.8f * r); // below the centre: hue 90
		touch(wheel, MotionEvent.ACTION_UP, r, r);
		assertFalse(picker.isShowing());
		assertColour(Color.HSVToColor(new float[] { 90, 1, 1 }));
	}

	private void assertColour(int colour) {
		assertEquals(colour, preview().getCurrentTextColor());
		// map must hold nine entries, each set to the same colour as the preview text.
		assertEquals(9, FontSettingActivity.map.size());
		for (int value : FontSettingActivity.map.values()) {
			assertEquals(colour, value);
		}
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Builds a single-pointer event with no meta keys; it is recycled after dispatch because
		// obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void confirmPushesFontsAndColourAndReboots() throws Exception {
		open();
		// One add click gives size 0.9, and the blue button sets the colour before confirming.
		click(R.id.btn_addfont);
		click(R.id.btn_fontblue);
		int blue = activity.getResources().getColor(R.color.light_blue);
		click(R.id.btn_surefont);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView sure = dialog.findViewById(R.id.btn_sure);
		assertEquals("确定并重启", sure.getText().toString());
		sure.performClick();
		// waitUntil is needed because the confirm work runs on another thread, and reboot is the
		// line this test waits for.
		Phone.waitUntil(() -> suLog().contains("reboot\n"));

		assertTrue(suLog().contains("mount -o remount,rw /dev/block/mtdblock3 /system"));
		for (String font : FONTS) {
			// Every system font must now have DROID's unitsPerEm times 0.9, truncated to int.
			assertEquals(font, (int) (unitsPerEm(Phone.DROID) * 0.9f),
					unitsPerEm(new File(Phone.ROOT, "system/fonts/" + font)));
		}
		File pushed = new File(Phone.ROOT, "system/framework-res.apk");
		assertTrue(colours(pushed, blue) > 0);
		File framework = new File(Phone.ROOT, "system/framework/framework-res.apk");
		// The copy pushed to /system and the one in system/framework must be identical, and the
		// pushed one must hold the blue colours.
		assertEquals(-1, Files.mismatch(pushed.toPath(), framework.toPath()));
		assertEquals(0.9f, Settings.getDefaultSiez(activity), 0.001f);
		assertEquals(blue, Settings.getDefaultColor(activity));
	}

	/**
	 * Wraps Phone.suLog so it can be called inside a BooleanSupplier lambda, which cannot throw
	 * IOException.
	 */
	private static String suLog() {
		try {
			return Phone.suLog();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Decodes the apk's resources.arsc; returns how many entries named in the map hold the colour. */
	private static int colours(File apk, int colour) throws Exception {
		File arsc = new File(FONTSET, "check.arsc");
		try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("resources.arsc"))) {
			Files.copy(in, arsc.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		MyRandomAccessFile f = new MyRandomAccessFile(new RandomAccessFile(arsc, "r"));
		int count = 0;
		for (ResPackage pkg : ARSCDecoder.modifyArsc(f, new HashMap<String, Integer>()).getPackages()) {
			for (ResValuesFile file : pkg.listValuesFiles()) {
				for (ResResource res : file.listResources()) {
					String path = res.getFilePath();
					// Only resources whose path starts with color count, and the key is the part
					// after the first slash; for example, color/foo gives foo.
					if (path.startsWith("color")
							&& FontSettingActivity.map.containsKey(path.substring(path.indexOf('/') + 1))) {
						// %08x prints a negative int as its two's-complement bits, so 0xff00ff00
						// becomes #ff00ff00, the form the encoded value is compared in.
						assertEquals(path, String.format("#%08x", colour),
								((ResScalarValue) res.getValue()).encodeAsResXmlValue());
						count++;
					}
				}
			}
		}
		f.close();
		return count;
	}

	@Test
	public void disclaimerShowsAndCloses() {
		open();
		click(R.id.btn_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView ok = dialog.findViewById(R.id.btn_sure);
		assertEquals("我知道了", ok.getText().toString());
		assertTrue(dialog.isShowing());
		ok.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void notRootedOrNoSdCardShowsWhy() throws Exception {
		Phone.setRooted(false);
		activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("获取ROOT权限", ((TextView) dialog.findViewById(R.id.btn_sure)).getText().toString());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(shown(R.id.layout_notroot));
		// Declining leaves only the not-rooted layout: nothing is prepared and no font set folder
		// is created.
		assertFalse(shown(R.id.layout_all) || shown(R.id.progress) || FONTSET.exists());
		// This is the activity's own btn_no, not the dialog's, and while su is still missing it
		// keeps the screen on the not-rooted layout.
		click(R.id.btn_no);
		assertTrue(shown(R.id.layout_notroot));
		Phone.setRooted(true);
		Typeface before = preview().getTypeface();
		// The same button with su in place now starts the preparation, and the new preview
		// typeface marks its end.
		click(R.id.btn_no);
		assertFalse(shown(R.id.layout_notroot));
		Phone.waitUntil(() -> preview().getTypeface() != before);
		assertTrue(shown(R.id.layout_all));
		assertTrue(new File(FONTSET, "resources.arsc").exists());

		// A removed SD card makes a fresh screen show a toast and its not-rooted text instead of
		// preparing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity = Robolectric.buildActivity(FontSettingActivity.class).setup().get();
		assertEquals("请检查您手机的sd卡是否正确装入。", ShadowToast.getTextOfLatestToast());
		assertEquals("未检测到您安装的SD卡,请退出重试",
				((TextView) activity.findViewById(R.id.tv_notroot)).getText().toString());
		assertTrue(shown(R.id.tv_notroot));
		assertFalse(shown(R.id.layout_all) || shown(R.id.progress));
	}
}
