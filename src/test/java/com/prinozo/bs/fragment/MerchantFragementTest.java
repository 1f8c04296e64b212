/*
 * Drives the merchant tab of HomeActivity against the test backend under Robolectric, in one test
 * whose steps build on each other. It waits for the list to load, pulls it up and down, taps a
 * row, taps a row's phone icon and then taps the search field. Each check reads the shown views,
 * the latest toast or the next intent the activity started. Order matters: every
 * getNextStartedActivity call takes the intent that the step just before it produced.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.MerchantDetailActivity;
import com.prinozo.bs.activity.SearchWithHistoryActivity;
import com.prinozo.bs.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The merchant tab (J8): the list, pull down and up, a row, the phone icon. */
@RunWith(RobolectricTestRunner.class)
public class MerchantFragementTest {

	/**
	 * JUnit runs this after the test even when an assertion in it failed.
	 */
	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	@Test
	public void merchantTabListsPullsOpensAndDials() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = TestSupport.startHome(null).get();
		TestSupport.tab(home, 1);
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.fragment_searchresult_listview);
		ListView list = pull.getRefreshableView();
		// Waits rather than asserting at once, because the rows come from a backend reply that
		// arrives asynchronously.
		TestSupport.waitFor(() -> list.getCount() == 5); // the header row and the seed's 4 merchants
		// Position 1, not 0, because position 0 is the header row counted in the 5 above.
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title_text);
		assertEquals("老王家政服务中心", name.getText().toString());

		TestSupport.pull(pull, true); // pull up: all 4 are on the first page of 10
		assertEquals("没有更多结果", ShadowToast.getTextOfLatestToast());
		// Clearing the recorded toasts lets the wait after the reload require that the reload
		// showed no toast at all.
		ShadowToast.reset();
		TestSupport.pull(pull, false); // scrolls back to the top
		TestSupport.pull(pull, false); // pull down: reload
		// Checked before waiting: while the reload is in flight the list is held open above its
		// top, and the wait below sees it return to 0 once the reply is handled.
		assertTrue(pull.getScrollY() < 0); // refreshing until the reply
		TestSupport.waitFor(() -> list.getCount() == 5 && ShadowToast.shownToastCount() == 0
				&& pull.getScrollY() == 0);

		// Position 2 is the second merchant after the header, and its intent carries m1002.
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m1002", detail.getStringExtra("varBusinessEnterId"));

		// Builds a fresh view for position 2, so its icon's listener is bound to that merchant.
		// Confirming in the dial dialog then starts the call intent read below.
		list.getAdapter().getView(2, null, list).findViewById(R.id.call_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dail_btn_sure).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-86001002", call.getDataString());
		home.findViewById(R.id.activity_main_edit_search).performClick();
		assertEquals(SearchWithHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
