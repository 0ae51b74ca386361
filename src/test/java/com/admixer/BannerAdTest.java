/*
 * Robolectric tests of AdView against the stub server. Each test builds a banner with banner or
 * takes one from the lessons tab, then waits until the core house view is loading an ad WebView.
 * It finishes that load through WebViewHost and checks the recorded listener events, the
 * visibility and the requests the server saw. The app key picks the answer: NO_SUCH_APP fails with
 * 101, and RICH_APP_ID and RTB_APP_ID give rich and RTB views.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.admixer.core.BannerAdView;
import com.admixer.core.RTBAdView;
import com.admixer.core.RichAdView;
import com.admixer.core.WebViewHost;
import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.activity.AppHost;
import com.velvenia.tabletennis.activity.Chart100Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {
	/**
	 * Each callback as text, so a whole sequence compares with one string.
	 */
	final List<String> events = new ArrayList<String>();

	final AdViewListener recorder = new AdViewListener() {
		public void onReceivedAd(String adapter, AdView adView) {
			events.add("received " + adapter);
		}

		public void onFailedToReceiveAd(int code, String message, AdView adView) {
			events.add("failed " + code + " " + message);
		}

		public void onClickedAd(String adapter, AdView adView) {
			events.add("clicked " + adapter);
		}
	};

	/**
	 * The core view is child 0, the only view setAdInfo adds.
	 */
	static com.admixer.core.AdView houseAd(AdView adView) {
		return (com.admixer.core.AdView) adView.getChildAt(0);
	}

	static WebView awaitAd(AdView adView) throws Exception {
		// The wait's result is asserted, so a timeout fails here rather than returning a null
		// view.
		assertTrue(AppHost.idleUntil(() -> WebViewHost.loading(houseAd(adView)) != null));
		return WebViewHost.loading(houseAd(adView));
	}

	AdView banner(String appKey, boolean alwaysShow) throws Exception {
		Activity activity = AppHost.startActivity();
		AdView adView = new AdView(activity);
		adView.setAlwaysShowAdView(alwaysShow);
		adView.setAdInfo(new AdInfo(appKey), activity);
		// Set after setAdInfo has started the request; this works because each result is handled
		// through the main-looper handler, which reads the listener only when the message runs.
		adView.setAdViewListener(recorder);
		return adView;
	}

	@Test
	public void eachTabShowsTheHouseBannerAndReportsItsClicks() throws Exception {
		Chart100Activity lessons = AppHost.openTab(AppHost.startHome(), AppHost.LESSONS);
		AdView adView = (AdView) ((LinearLayout) lessons.findViewById(R.id.songLinearLayout1)).getChildAt(0);
		// The tab's own banner is the first child of songLinearLayout1, and the recorder replaces
		// whatever listener it had.
		adView.setAdViewListener(recorder);
		WebView ad = awaitAd(adView);
		assertTrue(ad instanceof BannerAdView);
		assertTrue(WebViewHost.html(ad).contains("<img src=\"http://ad.admixer.co.kr/img/racket_sale.png\""));

		WebViewHost.finishLoading(ad);
		AppHost.idleUntil(() -> !events.isEmpty());
		assertEquals("[received admixer]", events.toString());
		// The loaded WebView sits as the first child of the core view.
		assertEquals(ad, houseAd(adView).getChildAt(0));
		assertEquals(View.VISIBLE, adView.getVisibility());

		assertTrue(WebViewHost.tapLink(ad, "http://shop.example/racket"));
		Intent landing = shadowOf(lessons).getNextStartedActivity();
		assertEquals("http://shop.example/racket", landing.getDataString());
		// A tap opens the link as an activity and reports the click to the server's house click
		// path with the app key and ad code.
		assertTrue(AppHost.idleUntil(() -> StubServer.requests.stream()
				.anyMatch(r -> r.startsWith("ad.admixer.co.kr /house/click?ax_key=YOUR_ADMIXER_APP_ID&ad_cd=H100"))));
	}

	@Test
	public void aFailedRequestReportsTheServersCodeAndHidesTheBanner() throws Exception {
		AdView adView = banner("NO_SUCH_APP", false);
		assertTrue(AppHost.idleUntil(() -> !events.isEmpty()));
		assertEquals("[failed 101 Unknown key : NO_SUCH_APP]", events.toString());
		assertEquals(View.GONE, adView.getVisibility());
		// Nothing is added to the core view on failure.
		assertEquals(0, houseAd(adView).getChildCount());
	}

	@Test
	public void aNewRequestThatFailsKeepsTheShownBanner() throws Exception {
		AdView adView = banner("YOUR_ADMIXER_APP_ID", true);
		WebView ad = awaitAd(adView);
		WebViewHost.finishLoading(ad);
		AppHost.idleUntil(() -> !events.isEmpty());
		// Restarting the same core view with an unknown key through the banner's handler yields
		// the failure, while alwaysShow true keeps the earlier ad attached.
		houseAd(adView).setAdConfig(new JSONObject().put("app_code", "NO_SUCH_APP").put("name", "admixer"));
		houseAd(adView).start(adView.eventHandler);
		assertTrue(AppHost.idleUntil(() -> events.size() == 2));
		assertEquals("[received admixer, failed 101 Unknown key : NO_SUCH_APP]", events.toString());
		assertEquals(ad, houseAd(adView).getChildAt(0));
		assertTrue(WebViewHost.tapLink(ad, "http://shop.example/racket")); // still hooked up
	}

	@Test
	public void richAndHtmlAnswersGetTheirOwnViews() throws Exception {
		WebView rich = awaitAd(banner("RICH_APP_ID", true));
		assertTrue(rich instanceof RichAdView);
		assertTrue(WebViewHost.html(rich).contains("New rubber sheets"));

		AdView rtbBanner = banner("RTB_APP_ID", true);
		WebView rtb = awaitAd(rtbBanner);
		assertTrue(rtb instanceof RTBAdView);
		assertTrue(WebViewHost.html(rtb).contains("3-star balls"));
		WebViewHost.finishLoading(rtb);
		AppHost.idleUntil(() -> events.size() == 1);
		assertEquals("[received admixer]", events.toString());
		// a Cauly answer is 48dp high
		assertEquals(DisplayUtil.PixelFromDP(rtb.getContext(), 48), rtb.getLayoutParams().height);
	}
}
