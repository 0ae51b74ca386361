/*
 * Starts the home screen, checks the labels of its two tabs, opens the lessons tab, and checks
 * that its grid holds 18 entries, the first one titled from `ChartData`.
 */
package com.velvenia.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.velvenia.tabletennis.R;
import com.velvenia.tabletennis.data.ChartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsWithTwoTabsAndTheLessonGrid() throws Exception {
		ChartTabActivity home = AppHost.startHome();
		assertEquals("동영상 강좌", shadowOf(AppHost.tab(home, AppHost.LESSONS)).getIndicatorLabel());
		assertEquals("경기 동영상", shadowOf(AppHost.tab(home, AppHost.MATCHES)).getIndicatorLabel());

		Chart100Activity lessons = AppHost.openTab(home, AppHost.LESSONS);
		GridView grid = lessons.findViewById(R.id.grid);
		// The count comes from the adapter, not from views on screen.
		assertEquals(18, grid.getAdapter().getCount());
		TextView title = grid.getAdapter().getView(0, null, grid).findViewById(R.id.list_title);
		// The first row's title is the first field of the first `GRID_SONG_INFO` entry.
		assertEquals(ChartData.GRID_SONG_INFO[0][0], title.getText().toString());
	}
}
