/*
 * Runs an AdPack banner inside a plain Robolectric activity and checks both what it shows and what
 * it reports. `load` builds the banner and sends it three commands: the `AdEvents` listener, a
 * 320x50 parent rect, then the load request. Each test then runs the main looper until the
 * banner's loader has a page, or until an event arrives. `WebViewHost` takes the WebView's part:
 * it reads the page's HTML, reports that the page has finished loading, and taps its links through
 * the page's client. `AdEvents.take` clears what it returns, so each assertion sees only the
 * events that came after the previous take.
 */
package com.admixer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.admixer.DisplayUtil;
import com.velvenia.tabletennis.activity.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APAdViewTest {
	final AdEvents events = new AdEvents(false);
	Activity activity;
	APAdView banner; // held as the SDK holds it: its loader keeps only a weak reference to it

	/**
	 * Each call starts a fresh activity and replaces `banner`, so the second load in
	 * `aFailedRequestSendsTheServersCode` gets its own banner and activity.
	 */
	APAdView load(String appKey) throws Exception {
		activity = AppHost.startActivity();
		banner = new APAdView(activity);
		banner.sendCommand(APAdView.AP_CMD_SET_LISTENER, events, null);
		banner.sendCommand(APAdView.AP_CMD_SET_PARENT_RECT, new Rect(0, 0, 320, 50), null);
		banner.sendCommand(APAdView.AP_CMD_SET_LOAD_AD, new JSONObject().put("app_code", appKey).put("image_mode", 2), null);
		return banner;
	}

	@Test
	public void showsTheAnswersPageAndReportsTappedLinks() throws Exception {
		APAdView banner = load("YOUR_ADMIXER_APP_ID");
		// `idleUntil` gives up after ten seconds and returns false, so a missing answer fails here
		// instead of hanging the test.
		assertTrue(AppHost.idleUntil(() -> WebViewHost.adPackPage(banner, 0) != null));
		WebView page = WebViewHost.adPackPage(banner, 0);
		assertTrue(WebViewHost.html(page).contains("Court shoes"));
		WebViewHost.finishLoading(page);
		// The received event is checked only after the page has been told it finished loading, and
		// the page must by then be the banner's first child.
		assertEquals("[onReceivedAd]", events.take());
		assertSame(page, banner.getChildAt(0));
		// an adpacker answer is proportional: the display's width, a tenth of its height but at least 50dp
		assertEquals(DisplayUtil.getDisplayWidth(activity), page.getLayoutParams().width);
		// For a display 800 px tall at one pixel per dp, a tenth is 80 px, which beats the 50 px
		// floor, so the height is 80.
		assertEquals(Math.max(DisplayUtil.getDisplayHeight(activity) / 10, DisplayUtil.PixelFromDP(activity, 50)),
				page.getLayoutParams().height);

		// a link the page opens by itself is no click
		assertFalse(WebViewHost.tapLink(page, "http://shop.example/shoes"));
		// The rejected link produced no event at all, not even a failure.
		assertEquals("[]", events.take());
		// An `ACTION_UP` touch on the page comes first; after it, the same link is taken over,
		// reported as a click, and opened as an activity whose data is the link.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(WebViewHost.tapLink(page, "http://shop.example/shoes"));
		assertEquals("[onClickedAd]", events.take());
		assertEquals("http://shop.example/shoes", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aFailedRequestSendsTheServersCode() throws Exception {
		load("NO_SUCH_APP");
		assertTrue(AppHost.idleUntil(() -> !events.list.isEmpty()));
		// `AdEvents.describe` appends the code and message because the code is nonzero.
		assertEquals("[onFailedToReceiveAd 101 Unknown key : NO_SUCH_APP]", events.take());

		// This second load gets an answer from the server but no html, which is reported as code
		// -1.
		load("NO_HTML_APP_ID"); // an answer without its html
		assertTrue(AppHost.idleUntil(() -> !events.list.isEmpty()));
		assertEquals("[onFailedToReceiveAd -1 Invalid Protocol]", events.take());
	}
}
