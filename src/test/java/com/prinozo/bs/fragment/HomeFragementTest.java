/*
 * Tests the home tab of HomeActivity against the test backend. Before each test, startHome starts
 * the backend and a HomeActivity and waits for the first feed page; closeHome ends it afterwards.
 * feed is the pull-to-refresh wrapper and list is its inner ListView. The adapter count is the
 * product count plus two rows, which waitForRows allows for. The tests cover tab switching, the
 * product adapter on its own, paging and the screens each row or shortcut opens.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.MerchantDetailActivity;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.activity.SearchActivity;
import com.prinozo.bs.activity.SearchWithHistoryActivity;
import com.prinozo.bs.adapter.HomeProduceAdapter;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.view.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: cons shortcuts, the product feed and the start-up checks (J1-J4). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragementTest {

	private HomeActivity home;
	private PullToRefreshListView feed;
	private ListView list;

	@Before
	public void startHome() throws Exception {
		TestSupport.startBackend();
		home = TestSupport.startHome(null).get();
		feed = (PullToRefreshListView) home.findViewById(R.id.product_refresh_listview);
		list = feed.getRefreshableView();
		// The first page holds 10 products.
		waitForRows(10);
	}

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	/** The list's rows: its header, the cons pager row and the products. */
	private void waitForRows(int products) throws Exception {
		// The adapter can still be null before the fragment sets it, so it is checked first.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == products + 2);
	}

	@Test
	public void appStartsOnHomeTabWithShortcutsAndFeed() throws Exception {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_sliding_bar);
		assertTrue(bar.getChildAt(0).isSelected());
		assertSame(HomeFragement.getInstance(), home.getSupportFragmentManager().findFragmentById(R.id.content_layout));
		assertEquals("请选择城市", ((TextView) home.findViewById(R.id.activity_main_topbar_txt_city)).getText().toString());
		// Position 2 is the first product, after the header and the cons pager row.
		assertEquals("招牌回锅肉套餐", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title_text)).getText().toString());
		ViewPager pager = (ViewPager) home.findViewById(R.id.cons_viewPager);
		assertEquals(2, pager.getAdapter().getCount()); // 9 cons, 8 a page
		// The first page is full, with 8 shortcuts.
		assertEquals(8, ((GridView) pager.getChildAt(0)).getAdapter().getCount());
		// the update check (its dialog) and the config fetch, awaited by startHome, run once per HomeActivity
		TestSupport.tab(home, 1);
		TestSupport.tab(home, 0); // back on the home tab: a new feed
		// Going back to the home tab builds a new page, so list has to be looked up again before
		// the wait.
		list = ((PullToRefreshListView) home.findViewById(R.id.product_refresh_listview)).getRefreshableView();
		waitForRows(10);
		// Switching tabs does not repeat the update check: only one dialog has been shown in all.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		TestSupport.tab(home, 0); // the tab already shown: its page stays
		assertNotNull(home.findViewById(R.id.product_refresh_listview));
		TestSupport.tab(home, 2);
		home.findViewById(R.id.my_collect_layout).performClick(); // a sub-page of My
		// Idling the main looper lets the sub-page finish opening before My is tapped again.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.tab(home, 2); // My again: its own page
		assertSame(MyFragement.getInstance(), home.getSupportFragmentManager().findFragmentById(R.id.content_layout));
		assertNotNull(home.findViewById(R.id.my_frm_scroll));
	}

	@Test
	public void productsBeforeTheShortcutsAllShowAndRowsFreeTheirViews() throws Exception {
		// with no shortcuts (their call failed), a pull-up adds products: each shows, and a tap takes the one shown
		Action action = ActionImpl.newInstance(home);
		List<ShortProduceInfo> products = TestSupport.call(cb -> action.getProducesList(null, 2, 1, true, cb))
				.getResponseList(ShortProduceInfo.class);
		HomeProduceAdapter adapter = new HomeProduceAdapter(home);
		adapter.addProduceslist(products);
		// The adapter here holds only the two products.
		assertEquals(2, adapter.getCount());
		View first = adapter.getView(0, null, list);
		assertEquals(products.get(0).getProductName(), ((TextView) first.findViewById(R.id.title_text)).getText().toString());
		// In this state getItemId is one past the product index. Row 1 gives id 2, and 2 - 1 maps
		// back to products.get(1).
		assertSame(products.get(1), adapter.getItem((int) adapter.getItemId(1) - 1));

		// the ImageLoader that loaded the row's picture keeps no hold on its view
		WeakReference<View> picture = new WeakReference<View>(first.findViewById(R.id.photo_image));
		// This drops the test's own reference, so only a hold kept elsewhere could keep the
		// picture view alive.
		first = null;
		// At most 50 rounds of GC with a 20 ms pause, about one second, are tried before the
		// assertion decides.
		for (int i = 0; i < 50 && picture.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(picture.get());
	}

	@Test
	public void pullUpLoadsMoreUntilTheTotal() throws Exception {
		// The first pull-up loads the 11th product. The second finds no more and shows a toast,
		// leaving 11 + 2 = 13 rows.
		TestSupport.pull(feed, true);
		waitForRows(11); // 11 products on the shelf
		TestSupport.pull(feed, true);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void shortcutsRowsAndSearchBoxOpenTheirScreens() throws Exception {
		GridView cons = (GridView) ((ViewPager) home.findViewById(R.id.cons_viewPager)).getChildAt(0);
		cons.performItemClick(null, 0, 0); // 美食, type 0: search by cons
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The shortcut at position 0 sends cons id "1" in the request.
		assertEquals("1", ((SearchConRequest) search.getSerializableExtra(SearchActivity.INTENT_DATA)).getIntConesId());
		cons.performItemClick(null, 4, 4); // type 1: a merchant
		Intent merchant = shadowOf(home).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
		// The merchant shortcut passes its merchant id.
		assertEquals("m1001", merchant.getStringExtra("varBusinessEnterId"));
		cons.performItemClick(null, 5, 5); // type 2: a product
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(ProduceDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(2001, product.getIntExtra("productId", 0));
		shadowOf(list).performItemClick(3); // the second product row
		product = shadowOf(home).getNextStartedActivity();
		assertEquals(ProduceDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(2002, product.getIntExtra("productId", 0));
		// Tapping the search box opens the history screen rather than searching in place.
		home.findViewById(R.id.activity_main_edit_search).performClick();
		assertEquals(SearchWithHistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
