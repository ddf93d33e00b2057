/*
 * Checks that UrlParameter splits a wall link into the address before '?' and its percent-decoded
 * query values. A key that is absent gives null, and a key with no value gives an empty string.
 */
package wap.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrlParameterTest {

	private static final String APK = "http://wall.example/apps/wallapp.apk";

	@Test
	public void decodesTheValuesOfTheWallLink() {
		// As the assertions expect, '+' decodes to a space and %2E decodes to a dot.
		UrlParameter link = new UrlParameter(APK + "?appname=%E7%A4%BA%E4%BE%8B+%E5%BA%94%E7%94%A8&adid=7&fenshu=20"
				+ "&bao=com%2Eexample%2Ewallapp");
		assertEquals(APK, link.getAddr());
		assertEquals("示例 应用", link.getAppName());
		assertEquals("7", link.getAdId());
		assertEquals("20", link.getScore());
		assertEquals("com.example.wallapp", link.getPkgName());
	}

	@Test
	public void keysMissingFromTheLinkStayNullAndEmptyOnesAreEmpty() {
		UrlParameter link = new UrlParameter(APK + "?bao=com.example.wallapp&appname=x");
		assertEquals("com.example.wallapp", link.getPkgName());
		assertNull(link.getAdId());
		assertNull(link.getScore());
		UrlParameter bare = new UrlParameter(APK);
		assertEquals(APK, bare.getAddr());
		assertNull(bare.getAppName());
		assertNull(bare.getPkgName());
		// adid has no '=' at all, yet it still reads as empty rather than null.
		UrlParameter empty = new UrlParameter(APK + "?appname=&adid&fenshu=5");
		assertEquals("", empty.getAppName());
		assertEquals("", empty.getAdId());
		assertEquals("5", empty.getScore());
	}
}
