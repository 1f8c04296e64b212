/*
 * Checks that products starred on their detail page are listed under My's favorites with the
 * newest first. It also checks that a row opens its product and that a row's delete removes the
 * favorite from both the list and the database. star drives a real ProduceDetailActivity rather
 * than writing to the database, so the stored favorite has whatever shape the detail page saves.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.db.DBHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J34: the products starred on their detail, listed under My. */
@RunWith(RobolectricTestRunner.class)
public class MyFavoriteFragementTest {

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	/** Stars the product on its detail page, as the user does. */
	private void star(int productId) throws Exception {
		ProduceDetailActivity detail = Robolectric.buildActivity(ProduceDetailActivity.class,
				new Intent().putExtra("productId", productId)).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.produce_name_text);
		// The name is filled from the backend reply. Tapping the star only after it appears means
		// the product has loaded when it is saved.
		TestSupport.waitFor(() -> name.length() > 0);
		detail.findViewById(R.id.topbar_btn_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void starredProductsAreListedOpenedAndDeleted() throws Exception {
		TestSupport.startBackend();
		star(2001);
		star(2004);
		HomeActivity home = TestSupport.startHome(null).get();
		TestSupport.tab(home, 2);
		// One favorite for each of the two stars above.
		assertEquals("2", ((TextView) home.findViewById(R.id.colloect_count_text)).getText().toString());

		home.findViewById(R.id.my_collect_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.order_list);
		// Row 0 is 2004, starred last; row 1 is 2001, which the click below opens.
		View newest = list.getAdapter().getView(0, null, list), first = list.getAdapter().getView(1, null, list);
		assertEquals("包间预订", ((TextView) newest.findViewById(R.id.title_text)).getText().toString());
		assertEquals(View.INVISIBLE, newest.findViewById(R.id.price_text).getVisibility()); // a reservation has no price
		assertEquals("招牌回锅肉套餐", ((TextView) first.findViewById(R.id.title_text)).getText().toString());
		assertEquals("38.00", ((TextView) first.findViewById(R.id.price_text)).getText().toString());

		// Passes the row's view, position 1 and id 1 as a real tap would; the product intent must
		// carry 2001.
		list.performItemClick(first, 1, 1);
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(ProduceDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(2001, product.getIntExtra("productId", 0));

		// Deleting row 0 leaves one row.
		newest.findViewById(R.id.delete_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// The database check shows 2004's favorite was removed from storage, not just hidden from
		// the list.
		assertFalse(new DBHandler(home).isInFavorite("2004"));
	}
}
