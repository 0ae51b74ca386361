/*
 * Checks the back key on the two tabs. The first back asks for a rating, and each answer either
 * advances the counter in "information" prefs or leaves it as it is. With the counter advanced,
 * the next back shows an `EndDialog`, which borrows the tab's ad area while it is open. Its left
 * button closes it and gives the area back, and its right button finishes the tab.
 */
package com.velvenia.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.data.ChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
	static void pressBack(Activity activity) {
		// Only a key-down event is dispatched.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static int information(Activity activity) {
		// Falls back to `ChartData.INFORMATION` when nothing is stored, so that value means either
		// unchanged or never written.
		return activity.getSharedPreferences("information", 0).getInt("information", ChartData.INFORMATION);
	}

	@Test
	public void backAsksForARatingThenOffersTheEndDialog() throws Exception {
		Chart100Activity lessons = AppHost.openTab(AppHost.startHome(), AppHost.LESSONS);
		pressBack(lessons);
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rating.isShowing());
		assertEquals(lessons.getString(R.string.information_title), shadowOf(rating).getTitle().toString());
		AppHost.click(rating.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent store = shadowOf(lessons).getNextStartedActivity();
		assertEquals("market://details?id=com.velvenia.tabletennis", store.getDataString());
		// Rating moves the counter one past its start.
		assertEquals(ChartData.INFORMATION + 1, information(lessons));

		// The ad area is taken before the dialog opens, so that its parent can be compared while
		// the dialog is shown and after it closes.
		View adArea = lessons.findViewById(R.id.songLinearLayout2);
		pressBack(lessons);
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof EndDialog && end.isShowing());
		assertEquals(lessons.getString(R.string.app_end), ((TextView) end.findViewById(R.id.tv_content)).getText().toString());
		// While the end dialog shows, the ad area sits inside its `end_ad_layout`.
		assertSame(end.findViewById(R.id.end_ad_layout), adArea.getParent());
		AppHost.click(end.findViewById(R.id.bt_left));
		assertFalse(end.isShowing());
		assertFalse(lessons.isFinishing());
		// After the left button, the ad area is back under the same parent as `songLinearLayout1`.
		assertSame(lessons.findViewById(R.id.songLinearLayout1).getParent(), adArea.getParent());

		// No rating dialog this time; the end dialog's right button finishes the tab.
		pressBack(lessons);
		AppHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_right));
		assertTrue(lessons.isFinishing());
	}

	@Test
	public void onlyRateAndNoMoreRememberTheAnswer() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		Chart100Activity2 matches = AppHost.openTab(home, AppHost.MATCHES);
		pressBack(matches);
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
		assertTrue(matches.isFinishing());
		// The neutral answer finishes the tab and leaves the counter where it was.
		assertEquals(ChartData.INFORMATION, information(matches));

		Chart100Activity lessons = AppHost.openTab(home, AppHost.LESSONS);
		pressBack(lessons);
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		// The negative answer opens nothing and keeps the tab, yet it still advances the counter,
		// just as rating does.
		assertNull(shadowOf(lessons).getNextStartedActivity());
		assertFalse(lessons.isFinishing());
		assertEquals(ChartData.INFORMATION + 1, information(lessons));
	}
}
