/*
 * One long test of HomeActivity's My tab, first logged out and then logged in as two users in
 * turn. It seeds messages and a favorite straight into the database and checks the counts. It also
 * checks that every row asks for login while logged out. It then logs in, pays orders through the
 * backend and checks the wait-consume count after a resume and after a pull-down. Next it opens
 * each row's screen and returns, switches to a user without orders, and logs out. text and tap
 * read and click views of home; tap idles the main looper after each click. payAnOrder buys and
 * pays one product, then returns the size of the list that the counter should show.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.LoginActivity;
import com.prinozo.bs.activity.MyDetailInfoActivity;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.util.UserInfoStore;
import com.prinozo.bs.view.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J16: the My tab logged out and logged in, its counts, pull-down refresh, rows and logout. */
@RunWith(RobolectricTestRunner.class)
public class MyFragementTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private HomeActivity home;

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private void tap(int id) {
		home.findViewById(id).performClick();
		// Idling after the click lets the fragment change or activity start it causes run before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Buys one product for the user and pays it (as Alipay's notification does); returns the user's wait-consume count. */
	private int payAnOrder(String userId) throws Exception {
		Action action = ActionImpl.newInstance(context);
		TestSupport.notifyPaid(TestSupport.call(cb -> action.submitOrder(userId, 2001, 1, cb)).getResponse(OrderDetail.class));
		// The expected count is read back from the backend, so it follows whatever the server
		// counts rather than a number fixed in the test.
		return TestSupport.call(cb -> action.getOrderList(userId, 2, true, cb)).getResponseList(OrderDetail.class).size();
	}

	@Test
	public void loggedOutThenLoggedIn() throws Exception {
		TestSupport.startBackend();
		DBHandler db = new DBHandler(context);
		// One unread and one read message give a message count of 2 and a new-message count of 1.
		// The single favorite gives a favorite count of 1.
		db.insertMessage("1", "{\"id\":\"m1001\",\"type\":\"0\",\"title\":\"a\",\"messageid\":\"1\",\"isread\":false}");
		db.insertMessage("2", "{\"id\":\"2001\",\"type\":\"1\",\"title\":\"b\",\"messageid\":\"2\",\"isread\":true}");
		db.insertFavorite("2001", "{\"productId\":2001}");
		ActivityController<HomeActivity> controller = TestSupport.startHome(null);
		home = controller.get();
		TestSupport.tab(home, 2);
		assertEquals(context.getString(R.string.click_to_login), text(R.id.name_text));
		assertEquals(context.getString(R.string.login), text(R.id.btn_logout));
		assertEquals("2", text(R.id.message_count_text));
		assertEquals("1", text(R.id.new_msg_count_text));
		assertEquals("1", text(R.id.colloect_count_text));
		// Each of these views, tapped while logged out, must start LoginActivity instead of its
		// own screen.
		for (int id : new int[] { R.id.name_text, R.id.detail_text, R.id.waite_expend_layout, R.id.my_order_layout,
				R.id.btn_logout }) {
			tap(id);
			assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		TestSupport.login("13800000000", "123456");
		String userId = UserInfoStore.getUserInfo(context).getUserId();
		int waiting = payAnOrder(userId);
		// Pausing and resuming makes the tab reload for the user who is now logged in.
		controller.pause().resume();
		TestSupport.waitFor(() -> text(R.id.waite_expend_count_text).equals(String.valueOf(waiting)));
		assertEquals(UserInfoStore.getUserInfo(context).getUserName(), text(R.id.name_text));
		assertEquals(context.getString(R.string.logout), text(R.id.btn_logout));
		assertEquals(View.VISIBLE, home.findViewById(R.id.detail_text).getVisibility());

		// This second paid order appears only after the pull-down below refreshes the tab.
		int more = payAnOrder(userId); // pull down to see it
		TestSupport.pull((PullToRefreshScrollView) home.findViewById(R.id.my_frm_scroll), false);
		TestSupport.waitFor(() -> text(R.id.waite_expend_count_text).equals(String.valueOf(more)));
		// The count rose by exactly the one new order.
		assertEquals(waiting + 1, more);

		int[] rows = { R.id.my_order_layout, R.id.waite_pay_order_layout, R.id.already_pay_order_layout,
				R.id.my_collect_layout, R.id.my_message_layout, R.id.waite_expend_layout };
		Class<?>[] opened = { MyOrderFragement.class, WaitePayOrderFragement.class, AlreadyPayOrderFragement.class,
				MyFavoriteFragement.class, MyMessageFragement.class, WaiteExpendFragment.class };
		for (int i = 0; i < rows.length; i++) {
			tap(rows[i]);
			// Each row must open its own fragment in content_layout, in the order of the two
			// arrays above.
			Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
			assertEquals(opened[i], shown.getClass());
			View screen = shown.getView(); // back once its list has come (a later reply would reach the closed screen)
			TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.order_list)).getAdapter() != null
					|| screen.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
			home.getSupportFragmentManager().popBackStackImmediate();
			shadowOf(Looper.getMainLooper()).idle();
		}
		tap(R.id.detail_text);
		assertEquals(MyDetailInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		TestSupport.newUser(); // a second user, with no orders (the server answers 2002): none of the first's vouchers
		controller.pause().resume();
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) home.findViewById(R.id.my_frm_scroll);
		TestSupport.pull(scroll, false);
		// The scroll returning to 0 means the refresh reply was handled, so the count read next
		// belongs to the new user.
		TestSupport.waitFor(() -> scroll.getScrollY() == 0);
		assertEquals("0", text(R.id.waite_expend_count_text));
		tap(R.id.waite_expend_layout);
		View screen = home.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView();
		// The new user has no vouchers, so the voucher list never gets an adapter.
		assertNull(((ListView) screen.findViewById(R.id.order_list)).getAdapter());
		home.getSupportFragmentManager().popBackStackImmediate();

		tap(R.id.btn_logout);
		assertFalse(UserInfoStore.isLogin(context));
		assertEquals(context.getString(R.string.click_to_login), text(R.id.name_text));
		// Logged in, the same button logs out in place and starts no activity, unlike the
		// logged-out case above.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
