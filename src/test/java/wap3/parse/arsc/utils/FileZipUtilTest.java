/*
 * Checks that replaceFromZipFile copies an APK with only resources.arsc swapped for another file.
 * The copy is read back entry by entry alongside the original and must keep the same order. Every
 * other entry must keep its compression method and bytes.
 */
package wap3.parse.arsc.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileZipUtilTest {
	private static final String APK = "/usr/share/android-framework-res/framework-res.apk";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void replaceFromZipFileReplacesOnlyResourcesArsc() throws Exception {
		File arsc = tmp.newFile("resources.arsc");
		byte[] table = "new table".getBytes("UTF-8");
		Files.write(arsc.toPath(), table);
		File out = new File(tmp.getRoot(), "framework-res2.apk");
		FileZipUtil.replaceFromZipFile(APK, arsc.getPath(), out.getPath());

		// ZipInputStream checks each entry's size and CRC as it reads
		ZipFile apk = new ZipFile(APK);
		ZipInputStream zin = new ZipInputStream(new FileInputStream(out));
		Enumeration<? extends ZipEntry> entries = apk.entries();
		for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
			ZipEntry old = entries.nextElement();
			assertEquals(old.getName(), e.getName());
			if (e.getName().equals("resources.arsc")) {
				// The replacement entry is expected to be stored, whatever the original used, and
				// to hold exactly the new bytes.
				assertEquals(ZipEntry.STORED, e.getMethod());
				assertArrayEquals(table, zin.readAllBytes());
			} else {
				assertEquals(old.getMethod(), e.getMethod());
				assertArrayEquals(e.getName(), apk.getInputStream(old).readAllBytes(),
						zin.readAllBytes());
			}
		}
		// A copy with fewer entries fails here, while extra entries fail earlier when nextElement
		// runs out.
		assertFalse(entries.hasMoreElements());
		zin.close();
		apk.close();
	}
}
