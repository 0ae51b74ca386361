/*
 * Drives APAdInterstitial and APAdHalf directly through sendCommand, recording the event names
 * they report in events. show sets the listener, loads with the given options plus the app key,
 * waits for page 0 and finishes its loading. It then displays the ad, checks that received and
 * displayed came first, and returns the dialog. The cases cover the close-button delay and paging,
 * the popup buttons' events, and stopping an ad that was never shown.
 */
package com.admixer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.velvenia.tabletennis.activity.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APAdInterstitialTest {
	static final String KEY = "YOUR_ADMIXER_APP_ID";
	final AdEvents events = new AdEvents(false);

	// loads an AdPack interstitial or half ad, plays its first page's loading, and shows it
	Dialog show(Object ad, JSONObject options) throws Exception {
		Activity activity = AppHost.startActivity();
		// APAdHalf's commands have the same numbers
		send(ad, APAdInterstitial.AP_CMD_SET_LISTENER, events, null);
		// put returns the same object, so app_code is added to the caller's options.
		send(ad, APAdInterstitial.AP_CMD_SET_LOAD_AD, activity, options.put("app_code", KEY));
		assertTrue(AppHost.idleUntil(() -> WebViewHost.adPackPage(ad, 0) != null));
		WebViewHost.finishLoading(WebViewHost.adPackPage(ad, 0));
		// Display answers true once the first page has loaded.
		assertEquals(true, send(ad, APAdInterstitial.AP_CMD_DISPLAY_AD, null, null));
		assertEquals("[onReceviedAd, onDisplayedAd]", events.take());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Each class is cast to its own type, since the two sendCommand methods are reached
	 * separately.
	 */
	static Object send(Object ad, int command, Object value1, Object value2) {
		return ad instanceof APAdHalf ? ((APAdHalf) ad).sendCommand(command, value1, value2)
				: ((APAdInterstitial) ad).sendCommand(command, value1, value2);
	}

	@Test
	public void basicInterstitialPagesAndShowsItsCloseButtonAfterTheDelay() throws Exception {
		APAdInterstitial interstitial = new APAdInterstitial();
		// With close_delay 3000 the close button is still hidden at 2900 ms and shown after 3100
		// ms.
		Dialog dialog = show(interstitial, new JSONObject().put("close_delay", 3000));
		View root = dialog.getWindow().getDecorView();
		ImageButton close = AppHost.findAll(root, ImageButton.class).get(0);
		assertEquals(View.INVISIBLE, close.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(View.INVISIBLE, close.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, close.getVisibility());

		// The second page is already made but stays hidden until the first Button is clicked.
		WebView second = interstitial.adLoader.getWebView(1, false);
		assertEquals(View.INVISIBLE, second.getVisibility());
		AppHost.click(AppHost.findAll(root, Button.class).get(0));
		assertEquals(View.VISIBLE, second.getVisibility());
		assertTrue(WebViewHost.html(second).contains("Nets and posts"));

		AppHost.click(close);
		assertEquals("[onClosedAd]", events.take());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void popupButtonsSendTheirEventsAndCloseTheAd() throws Exception {
		// interstitial_ad_type 1 with a popup_option gives text buttons; the last one found is the
		// right button, with its configured text.
		JSONObject popup = new JSONObject().put("left_button_text", "광고 닫기").put("right_button_text", "앱 종료")
				.put("use_right_button", true);
		Dialog dialog = show(new APAdInterstitial(),
				new JSONObject().put("interstitial_ad_type", 1).put("popup_option", popup));
		List<Button> buttons = AppHost.findAll(dialog.getWindow().getDecorView(), Button.class);
		Button right = buttons.get(buttons.size() - 1);
		assertEquals("앱 종료", right.getText().toString());
		AppHost.click(right);
		// The button's event comes before the close event, and the dialog is dismissed.
		assertEquals("[onRightButtonClicked, onClosedAd]", events.take());
		assertFalse(dialog.isShowing());

		Dialog half = show(new APAdHalf(), new JSONObject().put("half_ad_type", 1)
				.put("popup_option", new JSONObject().put("use_right_button", false)));
		buttons = AppHost.findAll(half.getWindow().getDecorView(), Button.class);
		Button left = buttons.get(buttons.size() - 1);
		assertEquals("광고종료", left.getText().toString());
		AppHost.click(left);
		assertEquals("[onLeftButtonClicked, onClosedAd]", events.take());
		assertFalse(half.isShowing());
	}

	@Test
	public void stoppingAnAdThatWasNeverShownLeavesTheOrientationAlone() throws Exception {
		for (Object ad : new Object[] { new APAdInterstitial(), new APAdHalf() }) {
			Activity activity = AppHost.startActivity();
			send(ad, APAdInterstitial.AP_CMD_SET_LISTENER, events, null);
			send(ad, APAdInterstitial.AP_CMD_SET_LOAD_AD, activity, new JSONObject().put("app_code", KEY));
			assertTrue(AppHost.idleUntil(() -> WebViewHost.adPackPage(ad, 0) != null));
			send(ad, APAdInterstitial.AP_CMD_STOP, null, null);
			// Stopping after the load but before any display leaves the requested orientation
			// unspecified, for both ad types.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		}
	}
}
