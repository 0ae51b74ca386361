/*
 * Calls each entry point of the ad module once, in order, on one activity, and prints each event
 * as it arrives along with a line for each simulated user step. The order is: a house interstitial
 * closed by its button, then an AdPack banner whose link is tapped, then an AdPack interstitial
 * with a close delay and two pages, then an AdPack half-ad popup, and finally user dialogs from a
 * pushed config. The test has no assertions: a run either completes or throws, and its printed log
 * shows what happened. `idleUntil` results are ignored throughout, so a timeout shows up only as
 * missing output or a later exception.
 */
package com.admixer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.admixer.core.APAdHalf;
import com.admixer.core.APAdInterstitial;
import com.admixer.core.APAdView;
import com.admixer.core.AdEvents;
import com.admixer.core.InterstitialAdView;
import com.admixer.core.UserDialog;
import com.admixer.core.WebViewHost;
import com.velvenia.tabletennis.activity.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Plays the part of the SDK that loads this module: calls its entry points against the ad server's
 * stand-in and prints each event it gets back. Robolectric's WebView never loads a page: the example
 * tells each ad page that it has loaded, and taps its link.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
	static final String KEY = "YOUR_ADMIXER_APP_ID";
	/**
	 * `true` makes `AdEvents` print each event as it is recorded, interleaved with the `step`
	 * lines.
	 */
	final AdEvents events = new AdEvents(true);

	@Test
	public void run() throws Exception {
		Activity activity = AppHost.startActivity();

		System.out.println("House interstitial");
		InterstitialAdView house = new InterstitialAdView(activity);
		house.setAdConfig(new JSONObject().put("app_code", KEY).put("name", "admixer"));
		house.loadInterstitialAd(activity, events.houseHandler());
		AppHost.idleUntil(() -> WebViewHost.loading(house) != null);
		WebViewHost.finishLoading(WebViewHost.loading(house));
		// Waits for the received and displayed events before the close tap, as
		// `InterstitialAdViewTest` expects them.
		AppHost.idleUntil(() -> events.list.size() == 2);
		step("tap the close button");
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(100));

		System.out.println("AdPack banner");
		APAdView banner = new APAdView(activity);
		banner.sendCommand(1, events, null);
		banner.sendCommand(2, new Rect(0, 0, 320, 50), null);
		banner.sendCommand(3, new JSONObject().put("app_code", KEY).put("image_mode", 1), null);
		WebView page = loadFirstPage(banner);
		step("tap the ad's link");
		// As in `APAdViewTest`, a touch must come before the link for the link to count as a
		// click.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		WebViewHost.tapLink(page, "http://shop.example/shoes");
		banner.sendCommand(4, null, null);

		System.out.println("AdPack interstitial, closable after 2 seconds, two pages");
		APAdInterstitial interstitial = new APAdInterstitial();
		interstitial.sendCommand(1, events, null);
		// The close delay of 2000 ms matches the two seconds that the looper is advanced further
		// down.
		interstitial.sendCommand(2, activity, new JSONObject().put("app_code", KEY).put("close_delay", 2000));
		loadFirstPage(interstitial);
		interstitial.sendCommand(4, null, null);
		View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The close button is the first `ImageButton` in the dialog's view tree; its visibility is
		// printed before and after the delay.
		ImageButton close = AppHost.findAll(screen, ImageButton.class).get(0);
		step("close button " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "; next page");
		// The first `Button` in drawing order is tapped to move to the next page.
		AppHost.click(AppHost.findAll(screen, Button.class).get(0));
		// `idleFor` moves the main looper's clock forward, so messages posted two seconds ahead
		// run without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		step("2 seconds later the close button is " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden") + "; tap it");
		AppHost.click(close);

		System.out.println("AdPack half ad, popup with two buttons");
		APAdHalf half = new APAdHalf();
		half.sendCommand(1, events, null);
		half.sendCommand(2, activity, new JSONObject().put("app_code", KEY).put("half_ad_type", 1)
				.put("popup_option", new JSONObject().put("use_right_button", true)));
		loadFirstPage(half);
		half.sendCommand(4, null, null);
		List<Button> buttons = AppHost.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class);
		// The last `Button` in drawing order is tapped; its label is printed first.
		step("tap \"" + buttons.get(buttons.size() - 1).getText() + "\"");
		AppHost.click(buttons.get(buttons.size() - 1));

		System.out.println("User dialogs");
		UserDialog.startUserDialog(activity, KEY, events);
		// Each dialog's type doubles as its id. By priority, `web_landing` ("1") shows before
		// `notice` ("2"), while `review` waits for the page.
		UserDialog.pushServerConfigData(new JSONObject().put("dialogs", new JSONArray()
				.put(dialog("notice", "start", "2", "새 시즌 강좌가 올라왔습니다"))
				.put(dialog("web_landing", "start", "1", "탁구장 할인 행사"))
				.put(dialog("review", "page", "1", "앱이 마음에 드시나요?"))));
		step("close");
		// Two closes, one for each start dialog.
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(1));
		step("close");
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(1));
		step("open the page \"settings\"");
		UserDialog.checkIssuePage(activity, "settings");
		step("tap the action button");
		// The `review` dialog is showing now; its action is tapped.
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(2));
		// Stopped at the end so that no user-dialog state outlives the run.
		UserDialog.stopUserDialog();
	}

	static void step(String what) {
		System.out.println("  -> " + what);
	}

	/**
	 * Waits until the ad's first page exists, then reports it as loaded so the ad can go on; the
	 * page is returned for further taps.
	 */
	static WebView loadFirstPage(Object adPackAd) throws Exception {
		AppHost.idleUntil(() -> WebViewHost.adPackPage(adPackAd, 0) != null);
		WebView page = WebViewHost.adPackPage(adPackAd, 0);
		WebViewHost.finishLoading(page);
		return page;
	}

	/**
	 * `type` fills both `dialog_id` and `dialog_type`, and `title` is also used as the content.
	 */
	static JSONObject dialog(String type, String point, String priority, String title) throws Exception {
		return new JSONObject().put("dialog_id", type).put("issue_point", point).put("issue_page", "settings")
				.put("start_app_version", "").put("end_app_version", "").put("count", "").put("priority", priority)
				.put("title", title).put("content", title).put("content_format", "text").put("dialog_type", type)
				.put("major_color", "2E7D32").put("dialog_landing", "http://shop.example/" + type);
	}
}
