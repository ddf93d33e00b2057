/*
 * Checks the local-font tab through three states. With an empty fonts folder it shows the no-font
 * text and hides the list. After files are placed on the card, the refresh button lists them, and
 * a row opens a preview in that font. With the card removed it shows the no-card text and a toast.
 * Setup reuses OnlineFontActivityTest.prepare, so folders, backups, first-start flags and the
 * loading set match the online tests, and the row, badge and open helpers are shared with them.
 */
package com.talbero.toolbox.fontmanager.activity;

import static com.talbero.toolbox.fontmanager.activity.OnlineFontActivityTest.badge;
import static com.talbero.toolbox.fontmanager.Phone.meta;
import static com.talbero.toolbox.fontmanager.activity.OnlineFontActivityTest.open;
import static com.talbero.toolbox.fontmanager.activity.OnlineFontActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.Phone;
import com.talbero.toolbox.fontmanager.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeFontActivityTest {

	@Before
	public void setUp() throws Exception {
		OnlineFontActivityTest.prepare();
	}

	@After
	public void tearDown() {
		Phone.stopServer();
	}

	/**
	 * Each font file is a copy of Phone.DROID under the given name in Phone.FONTS. Files.copy
	 * fails if the target already exists, so each name can be used only once per test.
	 */
	private static void font(String file) throws Exception {
		Files.copy(Phone.DROID.toPath(), new File(Phone.FONTS, file).toPath());
	}

	@Test
	public void listsRefreshesAndPreviewsTheFontsOnTheCard() throws Exception {
		NativeFontActivity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		TextView noFont = local.findViewById(R.id.tv_no_font);
		assertEquals(local.getString(R.string.no_font), noFont.getText().toString());
		ListView list = local.findViewById(R.id.listView1);
		assertEquals(View.GONE, list.getVisibility());

		// 清新字体 downloaded with its meta file and the catalogue, and a font copied there by hand
		font("qingxin-zh.ttf");
		font("qingxin-en.ttf");
		Files.write(new File(Phone.TALBERO, "qingxin.meta").toPath(), meta("qingxin", "清新字体").getBytes(StandardCharsets.UTF_8));
		// The served sample catalogue is copied into TALBERO as fontlist.dat, so the meta file's
		// font can be matched to a catalogue entry.
		Files.copy(new File("stubs/data/fontapp.example/jump.jsp/107007").toPath(), new File(Phone.TALBERO, "fontlist.dat").toPath());
		font("abc-zh.ttf");
		// The files above were written after the activity was built, so the list shows them only
		// once this refresh button is clicked.
		local.findViewById(R.id.btn_setting).performClick();
		assertEquals("本地字库已刷新", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, noFont.getVisibility());
		// Rows are filled asynchronously, so the test waits for two children. abc-zh.ttf has no
		// meta file, so it becomes a row named abc and is listed before the catalogued font.
		Phone.waitUntil(() -> list.getChildCount() == 2);
		assertEquals("abc", row(local, 0, R.id.tv_font_name).getText().toString());
		assertEquals("清新字体", row(local, 1, R.id.tv_font_name).getText().toString());
		// The size text and the hard badge match what the online tests show for the same catalogue
		// entry; only the state text differs, reading 已下载 here.
		assertEquals("4.09MB  已下载", row(local, 1, R.id.tv_font_info).getText().toString());
		assertEquals(R.drawable.img_notsur_tw, badge(row(local, 1, R.id.img_hard)));

		PreViewActivity preview = open(local, 1);
		TextView text = preview.findViewById(R.id.tv_preview_online);
		// The preview's typeface is set after the activity starts, so the test waits for it. It
		// then checks that the family name is the zh file of the chosen font and that the text is
		// the Chinese preview string.
		Phone.waitUntil(() -> text.getTypeface() != null);
		assertEquals("qingxin-zh.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(preview.getString(R.string.priview_zh), text.getText().toString());
	}

	@Test
	public void withoutCardSaysSo() {
		// Set before the activity is built, so its start already sees the card as removed. Both
		// the text view and the toast are checked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		NativeFontActivity local = Robolectric.buildActivity(NativeFontActivity.class).setup().get();
		TextView text = local.findViewById(R.id.tv_no_font);
		assertEquals("未检测到您手机中的SD卡，请确认并重启字体管家", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals("请检查您手机的sd卡是否正确装入。", ShadowToast.getTextOfLatestToast());
	}
}
