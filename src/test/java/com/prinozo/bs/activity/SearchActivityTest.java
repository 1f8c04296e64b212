/*
 * Checks the keyword results screen against the test backend. search builds the
 * SearchKeyWordsRequest that the history screen would send and starts SearchActivity with it. It
 * keeps the pull-to-refresh wrapper and its inner ListView in fields for the test bodies. The
 * first test covers reload, paging to the end, the dial dialog and opening a merchant. The second
 * covers the empty state and its add-merchant button.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.bean.SearchKeyWordsRequest;
import com.prinozo.bs.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Search results by keywords (J7); by cons and hot label in MainActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * These fields are set by search, so each test must call search before using them.
	 */
	private SearchActivity activity;
	private PullToRefreshListView results;
	private ListView list;

	@Before
	public void startBackend() throws Exception {
		TestSupport.startBackend();
	}

	/** Opens the results of a keyword search, as SearchWithHistoryActivity does. */
	private void search(String keyWords) {
		SearchKeyWordsRequest request = new SearchKeyWordsRequest();
		request.setArg1(keyWords);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		// reached by touch: the window is in touch mode, where the list keeps no selection to scroll to on a relayout
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		activity = Robolectric.buildActivity(SearchActivity.class, intent.putExtra(SearchActivity.INTENT_DATA, request)).setup().get();
		results = (PullToRefreshListView) activity.findViewById(R.id.fragment_searchresult_listview);
		list = results.getRefreshableView();
	}

	@Test
	public void resultsReloadPageDialAndOpenTheirMerchant() throws Exception {
		search("路");
		assertEquals("路", ((TextView) activity.findViewById(R.id.activity_searchresult_title_text)).getText().toString());
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 5); // the header row and the 4 merchants on a 路
		TestSupport.pull(results, false); // pull down: reload
		assertTrue(results.getScrollY() < 0); // the header shows while it reloads
		// The scroll returning to 0 marks that the header is hidden again and the reload has
		// finished.
		TestSupport.waitFor(() -> results.getScrollY() == 0);
		// The reload gives the same five rows, with no products added twice.
		assertEquals(5, list.getAdapter().getCount());
		TestSupport.pull(results, true); // pull up: all 4 are shown
		assertEquals("没有更多搜索结果", ShadowToast.getTextOfLatestToast());

		// Adapter position 1 is the first merchant, since position 0 is the header row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("老王家政服务中心", ((TextView) row.findViewById(R.id.adapter_searchresult_name)).getText().toString());
		row.findViewById(R.id.adapter_searchresult_dail).performClick();
		Dialog dial = ShadowDialog.getLatestDialog();
		assertEquals("0571-86001001", ((TextView) dial.findViewById(R.id.dialog_dail_text_number)).getText().toString());
		// Confirming the dial dialog starts an ACTION_CALL to tel: followed by the number shown.
		dial.findViewById(R.id.dialog_dail_btn_sure).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-86001001", call.getDataString());

		// Position 2 is the second merchant, and tapping it passes that merchant's id on.
		shadowOf(list).performItemClick(2);
		Intent merchant = shadowOf(activity).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("m1002", merchant.getStringExtra("varBusinessEnterId"));
	}

	@Test
	public void noResultOffersToAddTheMerchant() throws Exception {
		search("没有这家店");
		View noData = activity.findViewById(R.id.fragment_searchresult_nodata_layout);
		TestSupport.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		// With no results the list itself is hidden, not just left empty.
		assertEquals(View.GONE, results.getVisibility());
		activity.findViewById(R.id.fragment_searchresult_btn_add).performClick();
		assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
