/*
 * Checks which user dialogs `UserDialog` shows, and in what order. `start` launches `UserDialog`
 * on a new activity with a key and `AdEvents`, then pushes a server config whose dialogs are built
 * by `dialog()`. "start" dialogs appear at once; "page" dialogs wait for `checkIssuePage` with
 * their page. Events read "started", or a phase name followed by the issue point or page.
 * `UserDialog` holds static state, so `stop` shuts it down after every test.
 */
package com.admixer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.admixer.PrefUtil;
import com.velvenia.tabletennis.activity.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserDialogTest {
	final AdEvents events = new AdEvents(false);
	Activity activity;

	@After
	public void stop() {
		// Without this, a dialog or state left by one test would carry over into the next.
		UserDialog.stopUserDialog();
	}

	/**
	 * The id is used both as `dialog_id` and as the title, and the landing link ends with it. Ids
	 * start with "d_" so that `shown()` can find the title. The version and count fields are empty
	 * strings here; tests that need them set them.
	 */
	static JSONObject dialog(String id, String point, String type, int priority) throws Exception {
		return new JSONObject().put("dialog_id", id).put("issue_point", point).put("issue_page", "settings")
				.put("start_app_version", "").put("end_app_version", "").put("count", "")
				.put("priority", String.valueOf(priority)).put("title", id).put("content", "about " + id)
				.put("content_format", "text").put("dialog_type", type).put("major_color", "1E88E5")
				.put("dialog_landing", "http://shop.example/" + id);
	}

	void start(JSONObject... dialogs) throws Exception {
		activity = AppHost.startActivity();
		UserDialog.startUserDialog(activity, "YOUR_ADMIXER_APP_ID", events);
		UserDialog.pushServerConfigData(new JSONObject().put("last_app_version", 1).put("dialogs", new JSONArray(dialogs)));
	}

	// the title of the dialog on screen
	static String shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The first `TextView` in drawing order whose text starts with "d_" is taken as the title;
		// it fails if there is none.
		return AppHost.findAll(dialog.getWindow().getDecorView(), TextView.class).stream()
				.filter(v -> v.getText().toString().startsWith("d_")).findFirst().get().getText().toString();
	}

	static void press(int buttonId) {
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(buttonId));
	}

	@Test
	public void startDialogsShowByPriorityAndPageDialogsAtTheirPage() throws Exception {
		// `d_web` shows first even though it is listed second, because priority 1 comes before 2.
		// `d_download` waits for its page.
		start(dialog("d_notice", "start", "notice", 2), dialog("d_web", "start", "web_landing", 1),
				dialog("d_download", "page", "download", 1));
		assertEquals("[started, willShow start, show start]", events.take());
		assertEquals("d_web", shown());
		press(UserDialog.ID_CLOSE);
		// Closing one start dialog brings up the next waiting one straight away.
		assertEquals("[willClose start, close start, willShow start, show start]", events.take());
		assertEquals("d_notice", shown());
		press(UserDialog.ID_CLOSE);
		assertEquals("[willClose start, close start]", events.take());

		// "settings" matches the `issue_page` that `dialog()` gives every dialog.
		UserDialog.checkIssuePage(activity, "settings");
		assertEquals("[willShow settings, show settings]", events.take());
		assertEquals("d_download", shown());
		press(UserDialog.ID_ACTION);
		assertEquals("http://shop.example/d_download", shadowOf(activity).getNextStartedActivity().getDataString());
		// The action button opens the landing page and reports only "close", with no "willClose"
		// before it.
		assertEquals("[close settings]", events.take());
	}

	@Test
	public void stoppingWhileADialogShowsGivesBackTheOrientation() throws Exception {
		start(dialog("d_web", "start", "web_landing", 1));
		// The orientation is held in portrait while a dialog is on screen. Stopping, followed by a
		// looper pass, sets it back to unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		UserDialog.stopUserDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void noConfigOrOneWithoutDialogsShowsNothing() throws Exception {
		activity = AppHost.startActivity();
		UserDialog.startUserDialog(activity, "YOUR_ADMIXER_APP_ID", events);
		// A null config, and a config without a dialogs array, both leave nothing to show at the
		// page.
		UserDialog.pushServerConfigData(null);
		UserDialog.pushServerConfigData(new JSONObject().put("last_app_version", 1));
		UserDialog.checkIssuePage(activity, "settings");
		assertEquals("[]", events.take());
	}

	@Test
	public void atMostThreeWaitAndAnActionClosesThemAll() throws Exception {
		JSONObject review = dialog("d_review", "start", "review", 1);
		// Removing the landing link makes the review action fall back to the store page for the
		// app's package.
		review.remove("dialog_landing");
		start(review, dialog("d_2", "start", "notice", 2),
				dialog("d_3", "start", "notice", 3), dialog("d_4", "start", "notice", 4));
		// With four start dialogs, one is shown and two wait, three in all. The lowest-ranked,
		// `d_4`, is dropped.
		assertEquals(2, UserDialog.getInstance().waitingDialogs.size()); // the fourth was left out
		assertEquals("d_review", shown());
		press(UserDialog.ID_ACTION);
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// After the action, no other waiting dialog shows: the events end with "close".
		assertEquals("[started, willShow start, show start, close start]", events.take());
	}

	@Test
	public void dontShowTodayBlocksADialogUntilTheNextDay() throws Exception {
		start(dialog("d_page", "page", "notice", 1));
		UserDialog.checkIssuePage(activity, "settings");
		// The dialog's first `CheckBox` is ticked before closing, which keeps the dialog back on
		// the next visit that day.
		AppHost.click(AppHost.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class).get(0));
		press(UserDialog.ID_CLOSE);
		events.take();
		UserDialog.checkIssuePage(activity, "settings");
		assertEquals("[]", events.take());

		// An earlier day is written under the dialog's ":D" key, and the dialog shows again.
		PrefUtil.setStrValue(activity, "d_page:D", "20000101120000");
		UserDialog.checkIssuePage(activity, "settings");
		assertEquals("[willShow settings, show settings]", events.take());
	}

	@Test
	public void theCountLimitAndTheAppVersionRangeHoldDialogsBack() throws Exception {
		// the app's version code is 1, the newest version 1
		start(dialog("d_once", "page", "notice", 1).put("count", "1"),
				dialog("d_newer", "page", "notice", 2).put("start_app_version", "2"),
				dialog("d_update", "page", "update", 3));
		// Discards "started" so that the next take holds only this page's events.
		events.take();
		UserDialog.checkIssuePage(activity, "settings");
		assertEquals("d_once", shown());
		press(UserDialog.ID_CLOSE);
		assertEquals("[willShow settings, show settings, willClose settings, close settings]", events.take());
		// The second visit shows nothing. `d_once` has used its single showing, `d_newer` starts
		// above the app's version, and `d_update` is held back as well.
		UserDialog.checkIssuePage(activity, "settings");
		assertEquals("[]", events.take());
	}
}
