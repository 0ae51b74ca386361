/*
 * Starts the app's home screen and prints what it shows. First come both tab labels, then, for
 * each tab, its grid titles marked by whether their thumbnails arrived, the state of its house-ad
 * banner, and the path of a PNG of the whole screen. Native graphics mode makes `draw` render real
 * pixels, so the PNG is an actual picture of the screen. `show` waits for the thumbnail broadcasts
 * before reading the grid, and `banner` finishes the ad page's loading by hand before reporting.
 */
package com.velvenia.tabletennis.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admixer.core.WebViewHost;
import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.data.ChartData;
import com.velvenia.tabletennis.data.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/** The start command: runs the app under Robolectric and prints what its home screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		System.out.println("Tabs: [" + shadowOf(AppHost.tab(home, AppHost.LESSONS)).getIndicatorLabel() + "] "
				+ shadowOf(AppHost.tab(home, AppHost.MATCHES)).getIndicatorLabel());
		// Each tab is matched with the list of playlists its grid is expected to show.
		show(AppHost.openTab(home, AppHost.LESSONS), ChartData.songInfoGrid, "target/lessons.png");
		System.out.println();
		show(AppHost.openTab(home, AppHost.MATCHES), ChartData.songInfoGrid2, "target/matches.png");
	}

	static void show(Activity tab, List<SongInfo> playlists, String picture) throws Exception {
		// The wait's result is ignored; thumbnails that never came are marked in the listing
		// instead.
		AppHost.awaitThumbnails(tab, playlists.size());
		GridView grid = tab.findViewById(R.id.grid);
		System.out.println("Tab " + tab.getClass().getSimpleName() + ": " + grid.getAdapter().getCount() + " playlists");
		int thumbnails = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position just to read its title.
			TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.list_title);
			// Grid position `i` is judged by entry `i` of the list passed in.
			boolean arrived = playlists.get(i).thumbnail != null;
			thumbnails += arrived ? 1 : 0;
			System.out.println(String.format("  %2d. %s%s", i + 1, title.getText(), arrived ? "" : "  (no thumbnail)"));
		}
		System.out.println("  thumbnails arrived: " + thumbnails + " of " + playlists.size());
		System.out.println("  banner: " + banner(tab));

		View screen = tab.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the tab's window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Try-with-resources closes the file even if compressing fails.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + picture);
	}

	// the banner's state once its page has loaded
	static String banner(Activity tab) throws Exception {
		LinearLayout bannerArea = tab.findViewById(R.id.songLinearLayout1);
		// The house ad is the first child of the first child of the banner area.
		com.admixer.core.AdView houseAd = (com.admixer.core.AdView) ((ViewGroup) bannerArea.getChildAt(0)).getChildAt(0);
		// "no ad" when no page appears within ten seconds.
		if (!AppHost.idleUntil(() -> WebViewHost.loading(houseAd) != null))
			return "no ad";
		WebView ad = WebViewHost.loading(houseAd);
		WebViewHost.finishLoading(ad);
		// After loading, the page must become the house ad's direct child; otherwise "not shown".
		AppHost.idleUntil(() -> ad.getParent() == houseAd);
		return ad.getParent() != houseAd ? "not shown"
				: ad.getClass().getSimpleName() + " showing " + WebViewHost.html(ad).replaceAll(".*<img src=\"([^\"]*)\".*", "$1");
	}
}
