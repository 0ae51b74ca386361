/*
 * Runs a house interstitial in a plain activity: `load` configures it with an app code and the
 * name "admixer", then starts it with the `AdEvents` handler as its event sink. Tests wait on the
 * main looper until the view has a page, or until an event arrives. The events arrive as `Handler`
 * messages, which `AdEvents` maps to words by `msg.what`.
 */
package com.admixer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;

import com.velvenia.tabletennis.activity.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {
	final AdEvents events = new AdEvents(false);

	/**
	 * Each call starts its own activity; the view keeps that activity, which the failure test
	 * later reads back.
	 */
	InterstitialAdView load(String appKey) throws Exception {
		Activity activity = AppHost.startActivity();
		InterstitialAdView interstitial = new InterstitialAdView(activity);
		interstitial.setAdConfig(new JSONObject().put("app_code", appKey).put("name", "admixer"));
		interstitial.loadInterstitialAd(activity, events.houseHandler());
		return interstitial;
	}

	@Test
	public void showsTheAdFullScreenUntilItsCloseButton() throws Exception {
		InterstitialAdView interstitial = load("YOUR_ADMIXER_APP_ID");
		// The page exists before it has loaded, so it can be inspected and then finished by hand.
		assertTrue(AppHost.idleUntil(() -> WebViewHost.loading(interstitial) != null));
		assertTrue(WebViewHost.html(WebViewHost.loading(interstitial)).contains("league_full.png"));
		WebViewHost.finishLoading(WebViewHost.loading(interstitial));
		// The boolean is not checked here; the next assertion catches a missing event.
		AppHost.idleUntil(() -> events.list.size() == 2);
		assertEquals("[received, displayed]", events.take());

		// The full-screen ad is the most recent dialog Robolectric has recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Closing sends "closed" synchronously enough that `click`'s single idle pass delivers it.
		AppHost.click(dialog.findViewById(InterstitialAdView.ID_CLOSE));
		assertEquals("[closed]", events.take());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aFailedRequestSendsTheServersCode() throws Exception {
		InterstitialAdView interstitial = load("NO_SUCH_APP");
		assertTrue(AppHost.idleUntil(() -> !events.list.isEmpty()));
		assertEquals("[failed 101 Unknown key : NO_SUCH_APP]", events.take());
		interstitial.stop(); // leaves the orientation it never changed
		// The failed load never set an orientation, so after `stop` it is still unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, interstitial.activity.getRequestedOrientation());
	}
}
