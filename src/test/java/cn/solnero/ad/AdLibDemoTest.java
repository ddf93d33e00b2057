/*
 * Drives the two ad demo screens in Robolectric: on each, the show and hide buttons toggle the
 * banner and the next button starts the other screen. The first screen's list button must open the
 * ad list address as a view intent, and pausing that screen must hide its banner.
 */
package cn.solnero.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.talbero.toolbox.fontmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdLibDemoTest {

	/** 显示广告 and 隐藏广告 show and hide the screen's banner; 下一页 opens the other screen. */
	private static Intent showHideNext(Activity screen, Class<?> other) {
		View banner = screen.findViewById(R.id.bannerAd);
		screen.findViewById(R.id.bt_test1).performClick();
		assertEquals(View.VISIBLE, banner.getVisibility());
		screen.findViewById(R.id.bt_testhide1).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// The banner is shown again before the next button, so any GONE checks made after this
		// helper come from leaving the screen, not from the hide button.
		screen.findViewById(R.id.bt_test1).performClick();
		screen.findViewById(R.id.bt_next).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(other.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void demoScreensShowAndHideTheBannerGoToEachOtherAndOpenTheAdList() {
		ActivityController<Wap3AdLibActivity> first = Robolectric.buildActivity(Wap3AdLibActivity.class).setup();
		Intent next = showHideNext(first.get(), Wap3AdLib2Activity.class);
		first.get().findViewById(R.id.bt_ad_list).performClick();
		Intent list = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, list.getAction());
		assertEquals(Uri.parse(DownListAd.LIST_URL), list.getData());
		first.pause();
		assertEquals(View.GONE, first.get().findViewById(R.id.bannerAd).getVisibility());

		// The second screen is started with the intent the first one produced.
		Wap3AdLib2Activity second = Robolectric.buildActivity(Wap3AdLib2Activity.class, next).setup().get();
		showHideNext(second, Wap3AdLibActivity.class);
		assertEquals(View.GONE, second.findViewById(R.id.bannerAd).getVisibility());
	}
}
