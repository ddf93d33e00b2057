/*
 * Checks how AppUtil.getDownFontsFromSD turns the .ttf files in a folder into downloaded
 * FontItems. Empty files are given set sizes and the static MainTabActivity.sdFontFile is pointed
 * at the folder, so the scan finds them. The test then checks which names come back, how -zh and
 * -en files are paired under one item, and which languages each item supports.
 */
package com.talbero.toolbox.fontmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.entity.FontItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	@Test
	public void getDownFontsFromSDNamesAndPairsTheTtfFiles() throws Exception {
		File fonts = card.newFolder("talbero", "fonts");
		String[] files = { "huakangshaonv-zh.ttf", "huakangshaonv-en.ttf", "pop-en.ttf", "abc-zh.ttf", "big.TTF",
				"small.ttf", "backup-zh.ttf", "readme.txt" };
		for (String name : files) {
			try (RandomAccessFile file = new RandomAccessFile(new File(fonts, name), "rw")) {
				// setLength makes sparse files without writing any data. Only the big file is over
				// 1000000 bytes, and that size is what tells big, which gets Chinese and English,
				// apart from small, which gets English only.
				file.setLength(name.startsWith("big") ? 1000001 : 1000);
			}
		}
		// sdFontFile is static, so this choice stays in place for anything else that reads it in
		// the same JVM.
		MainTabActivity.sdFontFile = fonts;
		Map<String, FontItem> found = new HashMap<String, FontItem>();
		for (FontItem font : AppUtil.getDownFontsFromSD()) {
			assertTrue(font.isDownloaded());
			found.put(font.getName(), font);
		}
		// The sorted TreeSet gives a fixed order to compare against. readme.txt and backup-zh.ttf
		// must give no item at all.
		assertEquals("[POP字体, abc, big, small, 华康少女字体]", new java.util.TreeSet<String>(found.keySet()).toString());

		FontItem pair = found.get("华康少女字体");
		assertTrue(pair.isSuportZH() && pair.isSuportTW() && pair.isSuportEN());
		assertEquals("huakangshaonv-zh.ttf", pair.getZhTtfName());
		assertEquals("huakangshaonv-en.ttf", pair.getEnTtfName());
		// The paired item's size is the sum of its two 1000-byte files.
		assertEquals(2000, pair.getSize());

		FontItem en = found.get("POP字体");
		assertTrue(en.isSuportEN());
		assertFalse(en.isSuportZH());
		FontItem zh = found.get("abc");
		assertTrue(zh.isSuportZH() && zh.isSuportTW());
		assertFalse(zh.isSuportEN());

		FontItem big = found.get("big");
		assertTrue(big.isSuportZH() && big.isSuportEN());
		assertEquals("big.TTF", big.getZhTtfName());
		FontItem small = found.get("small");
		assertFalse(small.isSuportZH());
		assertEquals("small.ttf", small.getEnTtfName());
		assertNull(small.getZhTtfName());
	}
}
