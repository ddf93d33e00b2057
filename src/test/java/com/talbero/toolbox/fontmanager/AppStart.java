/*
 * Starts each main screen in turn against a fresh phone and stub server, then prints its visible
 * text and, under native graphics, saves it as a PNG. show idles for five seconds first, then
 * handles the screen and any dialog still showing. The finally block stops the server even when a
 * screen fails.
 */
package com.talbero.toolbox.fontmanager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbero.toolbox.fontmanager.activity.FontSettingActivity;
import com.talbero.toolbox.fontmanager.activity.MainTabActivity;
import com.talbero.toolbox.fontmanager.activity.NativeFontActivity;
import com.talbero.toolbox.fontmanager.activity.OnlineFontActivity;
import com.talbero.toolbox.fontmanager.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (see README): runs the app in Robolectric on a rooted phone with the stub server, shows
 * MainTabActivity and then each tab activity on its own, printing each screen's visible texts and
 * writing PNGs under target/screens/ when Robolectric draws natively (-DgraphicsMode=NATIVE). Not part
 * of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		Phone.setUp(true);
		Phone.serve();
		SCREENS.mkdirs();
		try {
			show("MainTabActivity", Robolectric.buildActivity(MainTabActivity.class).setup().get());
			show("OnlineFontActivity", Robolectric.buildActivity(OnlineFontActivity.class).setup().get());
			show("NativeFontActivity", Robolectric.buildActivity(NativeFontActivity.class).setup().get());
			show("FontSettingActivity", Robolectric.buildActivity(FontSettingActivity.class).setup().get());
			show("SettingActivity", Robolectric.buildActivity(SettingActivity.class).setup().get());
		} finally {
			Phone.stopServer();
		}
	}

	/** Lets the screen's own threads settle for a few seconds, then prints and draws it. */
	private static void show(String name, Activity activity) throws IOException {
		long end = System.currentTimeMillis() + 5000;
		// The condition only looks at the clock, so waitUntil keeps running the main looper until
		// five seconds have passed.
		Phone.waitUntil(() -> System.currentTimeMillis() > end);
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + texts(root));
		draw(root, new File(SCREENS, name + ".png"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			root = dialog.getWindow().getDecorView();
			System.out.println("   dialog:" + texts(root));
			draw(root, new File(SCREENS, name + "-dialog.png"));
			// Dismissing it keeps the next screen from printing it again, since getLatestDialog
			// would still return it but isShowing would be false.
			dialog.dismiss();
		}
	}

	/**
	 * Walks the tree depth first. A view that is not visible contributes nothing, and neither do
	 * its children. A TextView, which includes buttons, adds its text on a new indented line. For
	 * example, a visible layout holding a visible TextView A and a gone TextView B gives a
	 * newline, three spaces and A.
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		String out = text.length() > 0 ? "\n   " + text : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out += texts(((ViewGroup) view).getChildAt(i));
		}
		return out;
	}

	private static void draw(View view, File png) throws IOException {
		// Bitmap.createBitmap rejects a zero width or height, so views that were never measured
		// are skipped.
		if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode")) || view.getWidth() == 0
				|| view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
