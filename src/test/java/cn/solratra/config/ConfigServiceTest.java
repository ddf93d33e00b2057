/*
 * Checks that ConfigService leaves its targets untouched and never reports result 1 when the
 * answer is missing or cannot be parsed. Three requests run at once: one to an address with no
 * file, one to a config object and one to an ad array, both of the latter written without their
 * closing bracket.
 */
package cn.solratra.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cn.solratra.config.model.Config;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.entity.OtherAd;
import com.talbero.toolbox.fontmanager.entity.OtherAds;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	@Test
	public void missingOrBadAnswerCallsBackWithoutChangingAnything() throws Exception {
		File web = Phone.serve();
		Files.write(new File(web, "fontapp.example/config/index").toPath(),
				"{\"adBannerSwitch\":1,\"adListSwitch\":1".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(web, "fontapp.example/ad/other.jsp").toPath(),
				"[{\"key\":\"other\",\"word\":\"x\"}".getBytes(StandardCharsets.UTF_8));
		// OtherAds.list is static, so it is cleared and seeded with one known entry that a failed
		// array answer must not replace.
		OtherAds.list.clear();
		OtherAd kept = new OtherAd();
		OtherAds.list.add(kept);
		Config config = new Config();
		Map<String, Integer> results = new HashMap<String, Integer>();
		ConfigService service = ConfigService.getInstance();
		service.getConfig(config, 1, "http://fontapp.example/absent.jsp", (c, result) -> results.put("404", result));
		service.getConfig(config, 1, "http://fontapp.example/config/", (c, result) -> results.put("object", result));
		service.getConfig(new OtherAds(), 2, "http://fontapp.example/ad/other.jsp",
				(c, result) -> results.put("array", result));
		// The keys in results tell the three callbacks apart, so a size of three means each one
		// has been called.
		Phone.waitUntil(() -> results.size() == 3);
		for (int result : results.values()) {
			assertNotEquals(1, result);
		}
		assertEquals(0, config.getAdBannerSwitch());
		assertEquals(0, config.getAdListSwitch());
		assertEquals(1, OtherAds.list.size());
		assertEquals(kept, OtherAds.list.get(0));
	}
}
