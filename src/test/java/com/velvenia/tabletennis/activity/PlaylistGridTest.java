/*
 * Checks the playlist grids of the lessons and matches tabs against StubServer: their items,
 * thumbnails, taps and failed downloads. Each test starts the home activity through AppHost and
 * opens a tab. Thumbnail tests wait with awaitThumbnails for the downloads before reading the
 * grid's adapter views. Two tests point the JVM proxy port elsewhere, one at a dead port and one
 * at a socket of their own, so restoreProxy runs after every test to send traffic back to
 * StubServer.
 */
package com.velvenia.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.data.ChartData;
import com.velvenia.tabletennis.data.SongInfo;
import com.velvenia.tabletennis.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistGridTest {
	/**
	 * start() builds the server only once; calling it again resets http.proxyHost and
	 * http.proxyPort, undoing any port a test set.
	 */
	@After
	public void restoreProxy() throws Exception {
		StubServer.start();
	}

	/**
	 * Passing no recycled view makes the adapter build and bind a fresh item, so the image
	 * reflects the current data.
	 */
	static ImageView thumbnailAt(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.first_thumbnail);
	}

	@Test
	public void eachTabShowsItsPlaylistsWithTheirThumbnails() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		Chart100Activity lessons = AppHost.openTab(home, AppHost.LESSONS);
		// The wait's result is asserted, so a timeout fails here rather than in the per-item
		// checks below.
		assertTrue(AppHost.awaitThumbnails(lessons, 18));
		GridView grid = lessons.findViewById(R.id.grid);
		for (int i = 0; i < 18; i++) {
			SongInfo playlist = ChartData.songInfoGrid.get(i);
			assertEquals(ChartData.GRID_SONG_INFO[i][2], playlist.videoID);
			assertNotNull(playlist.thumbnail);
			// assertSame shows the grid displays the same Bitmap object stored on the SongInfo.
			assertSame(playlist.thumbnail, ((BitmapDrawable) thumbnailAt(grid, i).getDrawable()).getBitmap());
		}
		// StubServer logs each request as host and path, so this shows the last lesson playlist's
		// thumbnail was fetched by its video id from column 2.
		assertTrue(StubServer.requests.contains("i1.ytimg.com /vi/" + ChartData.GRID_SONG_INFO[17][2] + "/mqdefault.jpg"));

		Chart100Activity2 matches = AppHost.openTab(home, AppHost.MATCHES);
		assertTrue(AppHost.awaitThumbnails(matches, 8));
		GridView grid2 = matches.findViewById(R.id.grid);
		assertEquals(8, grid2.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			View item = grid2.getAdapter().getView(i, null, grid2);
			assertEquals(ChartData.GRID_SONG_INFO2[i][0], ((android.widget.TextView) item.findViewById(R.id.list_title)).getText().toString());
			assertNotNull(ChartData.songInfoGrid2.get(i).thumbnail);
		}
	}

	@Test
	public void aFailedDownloadLeavesTheLauncherIcon() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		System.setProperty("http.proxyPort", "1"); // nothing listens there: every download fails
		Chart100Activity2 matches = AppHost.openTab(home, AppHost.MATCHES);
		GridView grid = matches.findViewById(R.id.grid);
		// Checked straight after the tab opens, before the downloads have finished.
		assertEquals(R.drawable.ic_launcher, shadowOf(thumbnailAt(grid, 0).getDrawable()).getCreatedFromResId());

		assertTrue(AppHost.awaitThumbnails(matches, 8));
		// Once the downloads end, the failed one leaves thumbnail null and the launcher icon still
		// in place.
		assertNull(ChartData.songInfoGrid2.get(0).thumbnail);
		assertEquals(R.drawable.ic_launcher, shadowOf(thumbnailAt(grid, 0).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingAPlaylistOpensItInItsTab() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		Chart100Activity lessons = AppHost.openTab(home, AppHost.LESSONS);
		GridView grid = lessons.findViewById(R.id.grid);
		// The row's column 1 holds the playlist id that the VIEW intent's URL must end with.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent opened = shadowOf(lessons).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.youtube.com/playlist?list=" + ChartData.GRID_SONG_INFO[2][1], opened.getDataString());

		Chart100Activity2 matches = AppHost.openTab(home, AppHost.MATCHES);
		GridView grid2 = matches.findViewById(R.id.grid);
		grid2.performItemClick(grid2.getChildAt(1), 1, 1);
		assertEquals("https://www.youtube.com/playlist?list=" + ChartData.GRID_SONG_INFO2[1][1],
				shadowOf(matches).getNextStartedActivity().getDataString());
		// the elite players' playlist has a whole id
		grid2.performItemClick(grid2.getChildAt(5), 5, 5);
		// The pattern requires PL followed by exactly 32 letters, digits, underscores or hyphens.
		assertTrue(shadowOf(matches).getNextStartedActivity().getDataString()
				.matches("https://www\\.youtube\\.com/playlist\\?list=PL[\\w-]{32}"));
	}

	@Test
	public void aThumbnailDownloadReleasesItsConnection() throws Exception {
		StubServer.start();
		// Port 0 takes any free loopback port, so the download's single connection arrives here
		// instead of at StubServer.
		try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			Thread download = new Thread(() -> Util.downloadBitmap("AFmzKis6jPU"));
			download.start();
			try (Socket connection = proxy.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				// Reads request header lines up to the blank line that ends them; their content is
				// ignored.
				while (!request.readLine().isEmpty()) {
				}
				// a body that is no picture, longer than the decoder reads
				connection.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: 65536\r\n\r\n".getBytes());
				connection.getOutputStream().write(new byte[65536]);
				// Waits up to ten seconds for downloadBitmap to return after it stops reading the
				// body.
				download.join(10000);
				// Bounds the read below to two seconds, so a connection the app still holds open
				// ends in a timeout, which fails the test.
				connection.setSoTimeout(2000);
				try {
					assertEquals(-1, request.read()); // the app has closed its side
				} catch (SocketException reset) { // closed with the rest of the body unread
				}
			}
		}
	}
}
