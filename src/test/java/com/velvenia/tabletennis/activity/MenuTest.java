/*
 * Checks the options menus through Robolectric. menuOf fills a fake menu by calling the activity's
 * own onCreateOptionsMenu, a test picks an item with onOptionsItemSelected, and sharedText then
 * reads the intent the activity started. The home screen's menu must offer a recommend item that
 * shares SHARED and a privacy-policy item that views PRIVACY_POLICY_HTTP. A tab's menu holds one
 * item, which shares the same text.
 */
package com.velvenia.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.velvenia.tabletennis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The expected share text is a fixed first line, then MARKET_HTTP followed by the app's
	 * package name.
	 */
	static final String SHARED = "탁구 동영상\n" + ChartTabActivity.MARKET_HTTP + "com.velvenia.tabletennis";

	static Menu menuOf(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/**
	 * Robolectric's record hands out each started intent once, so call this just once per share.
	 * The share must come wrapped in a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
	 * text.
	 */
	static String sharedText(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void homeMenuRecommendsTheAppAndOpensThePrivacyPolicy() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		Menu menu = menuOf(home);
		assertEquals(home.getString(R.string.recommend), menu.findItem(R.id.menu_recommend).getTitle().toString());
		home.onOptionsItemSelected(menu.findItem(R.id.menu_recommend));
		assertEquals(SHARED, sharedText(home));

		home.onOptionsItemSelected(menu.findItem(R.id.menu_privacy_policy));
		Intent policy = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals(ChartTabActivity.PRIVACY_POLICY_HTTP, policy.getDataString());
	}

	@Test
	public void aTabsOwnMenuItemSharesTheApp() throws Exception {
		Chart100Activity lessons = AppHost.openTab(AppHost.startHome(), AppHost.LESSONS);
		Menu menu = menuOf(lessons);
		// The menu holds exactly one item, so getItem(0) reaches the share item without an id.
		assertEquals(1, menu.size());
		lessons.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SHARED, sharedText(lessons));
	}
}
