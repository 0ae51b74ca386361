package com.velvenia.tabletennis.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Plays the parts of Android that Robolectric leaves out: a TabHost that starts its tabs' activities,
 * and time passing on the main thread.
 */
public class AppHost {
	/**
	 * These are aliases for the two tab tags, used to look up the tabs' specs.
	 */
	public static final String LESSONS = ChartTabActivity.TAB_KOREA;
	public static final String MATCHES = ChartTabActivity.TAB_ENGLISH;

	/** Starts the stand-in servers, then the launcher activity. */
	public static ChartTabActivity startHome() throws Exception {
		StubServer.start();
		// setup() creates, starts and resumes the activity and makes it visible before returning.
		return Robolectric.buildActivity(ChartTabActivity.class).setup().get();
	}

	/** Starts the stand-in servers and a plain activity for an ad to live in. */
	public static Activity startActivity() throws Exception {
		StubServer.start();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Taps a view and runs what the tap posted. */
	public static void click(View view) {
		// performClick may post work such as dismissals or handler messages. Idling runs that work
		// before the caller asserts.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The views of a type in a view tree, in drawing order. */
	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		// Depth-first in drawing order, including the root itself when it matches.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	public static TabHost.TabSpec tab(ChartTabActivity home, String tag) {
		return shadowOf(home.getTabHost()).getSpecByTag(tag);
	}

	/** Starts the activity of a tab from the intent that the app gave it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(ChartTabActivity home, String tag) throws Exception {
		Intent intent = shadowOf(tab(home, tag)).getContentAsIntent();
		// The cast is unchecked, so a T that doesn't match the tab's class fails with
		// ClassCastException at the caller's assignment.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread's messages until the condition holds (ten seconds at most). */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline uses wall-clock time. The main looper is idled before each check, and the
		// 20 ms sleep lets background threads make progress. A timeout returns false and throws
		// nothing.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Waits until the tab's thumbnail thread has announced every playlist of the tab. */
	public static boolean awaitThumbnails(Activity tab, int count) throws InterruptedException {
		String update = tab.getPackageName() + ".update";
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		// Counts broadcasts whose action is the package name plus ".update". At least count of
		// them must arrive.
		boolean done = idleUntil(() -> application.getBroadcastIntents().stream()
				.filter(i -> update.equals(i.getAction())).count() >= count);
		// All recorded broadcasts are cleared, including unrelated ones, so a later call counts
		// only new ones.
		application.clearBroadcastIntents();
		return done;
	}
}
