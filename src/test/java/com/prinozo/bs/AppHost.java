package com.prinozo.bs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host: starts HomeActivity, the launcher, under Robolectric against the backend stand-in that is
 * already running at server_url (see README, "Run the app"), and prints what its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		// startHome returns only after the feed, the update dialog and the config have arrived.
		HomeActivity home = TestSupport.startHome(null).get(); // once its start-up calls are answered
		ListView feed = ((PullToRefreshListView) home.findViewById(R.id.product_refresh_listview)).getRefreshableView();
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_sliding_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// The selected tab is printed in brackets.
			System.out.println((bar.getChildAt(i).isSelected() ? "[标签] " : " 标签  ") + texts(bar.getChildAt(i)));
		}
		System.out.println("城市: " + ((TextView) home.findViewById(R.id.activity_main_topbar_txt_city)).getText());
		ViewPager pager = (ViewPager) home.findViewById(R.id.cons_viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only pages the pager has already created are its children, which can be fewer than
			// getCount().
			System.out.println("便民服务 " + (i + 1) + "/" + pager.getAdapter().getCount() + ": " + rows((GridView) pager.getChildAt(i), 0, " | "));
		}
		System.out.println("商品:\n  " + rows(feed, 2, "\n  ")); // rows 0 and 1: the list's header and the cons pager
	}

	private static String rows(AdapterView<?> list, int first, String separator) {
		Adapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = first; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time; the separator goes
			// only between rows.
			s.append(i > first ? separator : "").append(texts(adapter.getView(i, null, list)));
		}
		return s.toString();
	}

	/** The texts of the visible TextViews in a view. */
	private static String texts(View v) {
		// A view that is not VISIBLE hides its whole subtree, texts included.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder s = new StringBuilder();
		// A leaf that is not a TextView yields ""; non-empty texts are joined by one space.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			s.append(s.length() > 0 && t.length() > 0 ? " " : "").append(t);
		}
		return s.toString();
	}
}
