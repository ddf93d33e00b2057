/*
 * Checks ARSCDecoder.modifyArsc on the resource table taken from framework-res.apk. The table is
 * decoded, rewritten in place with a map from colour names to one ARGB value, and decoded again.
 * Only mapped colour entries may change, and the set of resources must stay the same. The file
 * must also keep its length, with every changed byte inside a rewritten value.
 */
package wap3.parse.arsc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wap3.parse.arsc.bean.ResPackage;
import wap3.parse.arsc.bean.ResResource;
import wap3.parse.arsc.bean.ResScalarValue;
import wap3.parse.arsc.bean.ResValue;
import wap3.parse.arsc.bean.ResValuesFile;

public class ARSCDecoderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void modifyArscRewritesOnlyTheNamedColourEntries() throws Exception {
		File arsc = tmp.newFile("resources.arsc");
		FileZipUtil.getResourceArsc("/usr/share/android-framework-res/framework-res.apk",
				arsc.getPath());
		byte[] before = Files.readAllBytes(arsc.toPath());
		Map<String, String> old = values(arsc, new HashMap<String, Integer>());
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("bright_foreground_light", 0xff123456); // a reference
		map.put("hint_foreground_dark", 0xff123456); // #rrggbb
		map.put("background_holo_dark", 0xff123456); // #aarrggbb
		map.put("mi_bright_foreground_light", 0xff123456); // absent
		map.put("status_bar_height", 0xff123456); // a dimen: stays
		values(arsc, map);

		Map<String, String> now = values(arsc, new HashMap<String, Integer>());
		assertEquals(old.keySet(), now.keySet());
		int named = 0;
		for (String path : old.keySet()) {
			// Paths have the form type/name, so the part after '/' is the name looked up in the
			// map.
			boolean in = path.startsWith("color")
					&& map.containsKey(path.substring(path.indexOf('/') + 1));
			named += in ? 1 : 0;
			assertEquals(path, in ? "#ff123456" : old.get(path), now.get(path));
		}
		// Three of the five map names are colours present in the table. The absent name adds no
		// entry, and the dimen path fails the color prefix test.
		assertEquals(3, named);
		// every changed byte lies in a rewritten value's type and data
		byte[] after = Files.readAllBytes(arsc.toPath());
		// One type byte followed by the data 0xff123456 in little-endian order, which is how a
		// rewritten value holds them.
		byte[] written = { 0x1c, 0x56, 0x34, 0x12, (byte) 0xff };
		assertEquals(before.length, after.length);
		for (int i = 0; i < after.length; i++) {
			boolean inValue = before[i] == after[i];
			// A changed byte passes if it lies in some five-byte window that matches written and
			// starts up to four bytes before it.
			for (int s = i - 4; s <= i && !inValue; s++) {
				inValue = Arrays.equals(after, s, s + 5, written, 0, 5);
			}
			assertTrue("byte " + i, inValue);
		}
	}

	/** path -> value (or its class) of each resource, decoded after modifyArsc(map) */
	private static Map<String, String> values(File arsc, Map<String, Integer> map)
			throws Exception {
		MyRandomAccessFile f = new MyRandomAccessFile(new RandomAccessFile(arsc, "rw"));
		// An empty map serves here as a plain decode. Scalar values are compared by their XML
		// text, and any other value only by its class name.
		ResPackage[] pkgs = ARSCDecoder.modifyArsc(f, map).getPackages();
		f.close();
		Map<String, String> values = new HashMap<String, String>();
		for (ResPackage pkg : pkgs) {
			for (ResValuesFile file : pkg.listValuesFiles()) {
				for (ResResource res : file.listResources()) {
					ResValue v = res.getValue();
					values.put(res.getFilePath(), v instanceof ResScalarValue
							? ((ResScalarValue) v).encodeAsResXmlValue()
							: v.getClass().getName());
				}
			}
		}
		return values;
	}
}
