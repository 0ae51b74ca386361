/*
 * Tests HalfAd with a recording listener against the stub server. halfAd builds one for an app
 * key, and awaitPage waits for the first page of the APAdHalf reached through
 * halfAd.adView.halfAd, checks its text and finishes its loading. The cases cover showing on
 * arrival, loading and showing in two steps, and a failed request.
 */
package com.admixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.admixer.core.WebViewHost;
import com.velvenia.tabletennis.activity.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HalfAdTest {
	final List<String> events = new ArrayList<String>();

	final HalfAdListener recorder = new HalfAdListener() {
		public void onHalfAdReceived(String adapter, HalfAd halfAd) {
			events.add("received " + adapter);
		}

		public void onHalfAdFailedToReceive(int code, String message, HalfAd halfAd) {
			events.add("failed " + code + " " + message);
		}

		public void onHalfAdClosed(HalfAd halfAd) {
			events.add("closed");
		}

		public void onHalfAdShown(String adapter, HalfAd halfAd) {
			events.add("shown " + adapter);
		}

		public void onLeftClicked(String adapter, HalfAd halfAd) {
			events.add("left " + adapter);
		}

		public void onRightClicked(String adapter, HalfAd halfAd) {
			events.add("right " + adapter);
		}
	};

	HalfAd halfAd(String appKey) throws Exception {
		Activity activity = AppHost.startActivity();
		HalfAd halfAd = new HalfAd(activity);
		halfAd.setAdInfo(new AdInfo(appKey), activity);
		// The listener is set after setAdInfo but before any load starts.
		halfAd.setHalfAdListener(recorder);
		return halfAd;
	}

	// the AdPack answer has come and its first page has loaded
	static void awaitPage(HalfAd halfAd) throws Exception {
		assertTrue(AppHost.idleUntil(() -> WebViewHost.adPackPage(halfAd.adView.halfAd, 0) != null));
		WebView page = WebViewHost.adPackPage(halfAd.adView.halfAd, 0);
		assertTrue(WebViewHost.html(page).contains("Join a club"));
		WebViewHost.finishLoading(page);
	}

	@Test
	public void startHalfAdShowsTheAdOnceItArrivesAndItsCloseButtonClosesIt() throws Exception {
		HalfAd halfAd = halfAd("YOUR_ADMIXER_APP_ID");
		halfAd.startHalfAd();
		awaitPage(halfAd);
		// No showHalfAd call was made, yet the ad was shown right after it arrived.
		assertEquals("[received adpack, shown adpack]", events.toString());
		assertEquals("adpack", halfAd.getCurrentAdapterName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The first ImageButton in the dialog is taken as its close button.
		AppHost.findAll(dialog.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
		assertEquals("[received adpack, shown adpack, closed]", events.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loadThenShowInTwoStepsAndCloseFromTheApp() throws Exception {
		HalfAd halfAd = halfAd("YOUR_ADMIXER_APP_ID");
		halfAd.loadHalfAd();
		// Before the page has loaded, showing reports false.
		assertFalse(halfAd.showHalfAd());
		awaitPage(halfAd);
		assertEquals("[received adpack]", events.toString());
		assertTrue(halfAd.showHalfAd());
		// Checked without idling, so the shown event is recorded by the time showHalfAd returns.
		assertEquals("[received adpack, shown adpack]", events.toString());

		halfAd.closeHalfAd();
		assertEquals("[received adpack, shown adpack, closed]", events.toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After a close, showing again reports false.
		assertFalse(halfAd.showHalfAd());
	}

	@Test
	public void aFailedRequestIsReported() throws Exception {
		HalfAd halfAd = halfAd("NO_SUCH_APP");
		halfAd.startHalfAd();
		assertTrue(AppHost.idleUntil(() -> !events.isEmpty()));
		assertEquals("[failed 101 Unknown key : NO_SUCH_APP]", events.toString());
		// A failure clears the loading adapter name.
		assertEquals(null, halfAd.getLoadingAdapterName());
	}
}
