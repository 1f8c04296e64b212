/*
 * Checks MainActivity's catalogue home against the test backend. A hot label and an item of the
 * convenience-services grid each start SearchActivity, which firstResult runs to read the top
 * merchant's name; a second test takes an update prompt through a failed download; a third covers
 * the search box, the back-twice exit toast and the city bar. Each test gets a fresh backend and
 * MainActivity from startMain.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.view.PullToRefreshGridView;
import com.prinozo.bs.view.PullToRefreshListView;
import com.prinozo.bs.view.PullToRefreshScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity, the catalogue home (J39): hot labels and cons search; city bar, search box, back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void startMain() throws Exception {
		TestSupport.startBackend();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** Runs the search that MainActivity started and returns the first merchant's name. */
	private String firstResult() throws Exception {
		// Takes the next started intent, which has to be the search.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.fragment_searchresult_listview)).getRefreshableView();
		// The name comes from adapter position 1, so the wait needs a count above 1.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.adapter_searchresult_name)).getText().toString();
	}

	@Test
	public void hotLabelsAndConsSearch() throws Exception {
		// The label views are the children of the scroll view's first child; four are expected,
		// the third being 代驾.
		ViewGroup labels = (ViewGroup) ((PullToRefreshScrollView) main.findViewById(R.id.fragment_searchhot_ptrs)).getRefreshableView().getChildAt(0);
		TestSupport.waitFor(() -> labels.getChildCount() == 4);
		TextView label = (TextView) labels.getChildAt(2);
		assertEquals("代驾", label.getText().toString());
		label.performClick();
		assertEquals("安心代驾", firstResult());

		((ViewGroup) ((ViewGroup) main.findViewById(R.id.activity_main_tabs)).getChildAt(0)).getChildAt(1).performClick(); // 便民服务
		GridView cons = ((PullToRefreshGridView) main.findViewById(R.id.fragment_searchcon_grid)).getRefreshableView();
		// Nine services are expected; item 1 leads to 老王家政服务中心.
		TestSupport.waitFor(() -> cons.getAdapter().getCount() == 9);
		shadowOf(cons).performItemClick(1); // 家政
		assertEquals("老王家政服务中心", firstResult());
	}

	@Test
	public void updateWhoseDownloadFailsInstallsNothing() throws Exception {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // the seed's 1.1 is newer
		// TestSupport.failedUpdate then takes the shown prompt through a download that fails.
		TestSupport.failedUpdate(main);
	}

	@Test
	public void searchBoxBackAndCityBar() {
		main.findViewById(R.id.activity_main_edit_search).performClick();
		assertEquals(SearchWithHistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Down and then up, as a real key press; one press only shows the exit toast, the app does
		// not close.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.activity_main_topbar_llt_city).performClick();
		assertEquals(CityPickActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the city picker also finishes MainActivity.
		assertTrue(main.isFinishing());
	}
}
