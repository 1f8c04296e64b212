/*
 * Exercises the order screens under HomeActivity's My tab against the test backend, with a fresh
 * user created in @Before for each test. Orders are placed through Action calls rather than the UI
 * and can be paid through the backend's payment notification. The screens are then opened with
 * openMy and read with list, row and text. list waits until order_list has an adapter with the
 * exact row count, because replies arrive asynchronously. toastAfter clears the toasts, runs a tap
 * and returns the latest toast once one appears. Several steps cover late replies: two deletes in
 * a row, pay tapped before a detail has loaded, and leaving a detail before its reply.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.ConfirmOrderActivity;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.bean.MyOrderProduct;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.UpBusinessExtField;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.util.GsonUtils;
import com.prinozo.bs.util.UserInfoStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The My tab's order screens: bookings (J17), wait-pay (J18, J19), paid (J20), vouchers (J21), grading (J22). */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {

	private Action action;
	private String userId;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		action = ActionImpl.newInstance(RuntimeEnvironment.getApplication());
		// A new user for each test keeps orders placed by other tests out of its lists.
		TestSupport.newUser();
		userId = UserInfoStore.getUserInfo(RuntimeEnvironment.getApplication()).getUserId();
	}

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	/** A buy-now order of the user; paid as Alipay's server reports it, through the order's notify URL. */
	private OrderDetail order(int productId, int count, boolean paid) throws Exception {
		OrderDetail order = TestSupport.call(cb -> action.submitOrder(userId, productId, count, cb)).getResponse(OrderDetail.class);
		if (paid) {
			TestSupport.notifyPaid(order);
		}
		return order;
	}

	/** Opens the My tab and taps one of its rows. */
	private void openMy(int row) throws InterruptedException {
		home = TestSupport.startHome(null).get();
		TestSupport.tab(home, 2);
		// Passing 0 opens the tab without tapping a row.
		if (row != 0) {
			tap(row);
		}
	}

	private void tap(int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown list once it has the given number of rows. */
	private ListView list(int rows) throws InterruptedException {
		TestSupport.waitFor(() -> {
			ListView list = (ListView) home.findViewById(R.id.order_list);
			// Both null checks are needed: after a tap the list may not be in the view yet, and
			// its adapter is set only when the reply arrives.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
		});
		return (ListView) home.findViewById(R.id.order_list);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private String toastAfter(Runnable tap) throws InterruptedException {
		// Resetting first makes the wait below stop only on a toast shown after this tap, not on
		// an earlier one.
		ShadowToast.reset();
		tap.run();
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void myBookings() throws Exception {
		openMy(R.id.my_order_layout);
		// A new user has no bookings yet, so the empty layout appears.
		TestSupport.waitFor(() -> home.findViewById(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		tap(R.id.topbar_btn_back);

		String fields = GsonUtils.toJson(new UpBusinessExtField[] { new UpBusinessExtField(1, "幸福路 8 号"),
				new UpBusinessExtField(2, "明天上午") });
		// Two bookings at merchant m1001: product 2005 with count 1 and product 2006 with count 2.
		TestSupport.call(cb -> action.BusinessesBook(userId, "m1001", 2005, 1, fields, cb));
		TestSupport.call(cb -> action.BusinessesBook(userId, "m1001", 2006, 2, fields, cb));
		tap(R.id.my_order_layout);
		ListView list = list(2);
		assertEquals("日常保洁（3小时）", text(row(list, 0), R.id.title_text));
		// Row 1 opens product 2006.
		list.performItemClick(row(list, 1), 1, 1);
		assertEquals(2006, shadowOf(home).getNextStartedActivity().getIntExtra("productId", -1));

		List<MyOrderProduct> bookings = TestSupport.call(cb -> action.getMyOrderList(userId, true, cb)).getResponseList(MyOrderProduct.class);
		// Removes the first booking through the backend, so the screen's row still shows it. Its
		// delete must therefore fail, while the other row's delete succeeds.
		TestSupport.call(cb -> action.deleteOrder(bookings.get(0).getBookId(), userId, cb)); // deleted elsewhere meanwhile
		assertEquals(home.getString(R.string.delete_failed),
				toastAfter(() -> row(list, 0).findViewById(R.id.delete_btn).performClick()));
		assertEquals(home.getString(R.string.delete_success),
				toastAfter(() -> row(list, 1).findViewById(R.id.delete_btn).performClick()));
		assertEquals(1, list.getAdapter().getCount());
		// After the failed and the successful delete, one row is left.
		assertEquals("日常保洁（3小时）", text(row(list, 0), R.id.title_text));

		// Three more bookings, two of them for the same product, so the list must tell rows apart
		// by booking and not by product.
		for (int product : new int[] { 2006, 2005, 2006 }) {
			TestSupport.call(cb -> action.BusinessesBook(userId, "m1001", product, 1, fields, cb));
		}
		tap(R.id.topbar_btn_back);
		tap(R.id.my_order_layout);
		ListView three = list(3);
		// The view is built before the first delete shrinks the list. Tapping its delete
		// afterwards must still remove its own booking, which leaves only the third one.
		View second = row(three, 1); // its delete tapped before the first one's reply came
		assertEquals(home.getString(R.string.delete_success),
				toastAfter(() -> row(three, 0).findViewById(R.id.delete_btn).performClick()));
		assertEquals(home.getString(R.string.delete_success),
				toastAfter(() -> second.findViewById(R.id.delete_btn).performClick()));
		assertEquals(1, three.getAdapter().getCount());
		assertEquals("深度保洁", text(row(three, 0), R.id.title_text));
	}

	@Test
	public void waitPayOrdersAndTheirDetail() throws Exception {
		OrderDetail order = order(2001, 2, false);
		// Only the unpaid order of 2001 with count 2 should be listed as waiting for payment.
		order(2002, 1, true); // paid: not waiting for payment
		openMy(R.id.waite_pay_order_layout);
		ListView list = list(1);
		View row = row(list, 0);
		assertEquals("招牌回锅肉套餐", text(row, R.id.title_text));
		assertEquals("38.00", text(row, R.id.price_text));
		assertEquals("2", text(row, R.id.count_text));

		row.findViewById(R.id.pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View detail = home.findViewById(R.id.content_layout);
		TestSupport.waitFor(() -> text(detail, R.id.order_total_text).length() > 0);
		assertEquals(order.getOrderSNo(), text(detail, R.id.order_no_text));
		// The total of 76.00 is the count 2 times the listed price of 38.00.
		assertEquals("76.00", text(detail, R.id.order_total_text));
		tap(R.id.produce_layout);
		assertEquals(2001, shadowOf(home).getNextStartedActivity().getIntExtra("productId", -1));
		tap(R.id.pay_btn);
		Intent confirm = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
		// The confirm screen receives the order whose detail is shown, matched by order id.
		assertEquals(order.getOrderId(), ((OrderDetail) confirm.getSerializableExtra("orderDetail")).getOrderId());

		order(2002, 1, false); // a second order's detail, pay tapped before it has come: not the first order paid
		tap(R.id.topbar_btn_back);
		tap(R.id.topbar_btn_back);
		tap(R.id.waite_pay_order_layout);
		list = list(2);
		// The order of the two rows is not fixed, so the row for the new order is found by its
		// title.
		row = "麻婆豆腐".equals(text(row(list, 0), R.id.title_text)) ? row(list, 0) : row(list, 1);
		row.findViewById(R.id.pay).performClick(); // the list's handler shows the detail; no reply is run after
		// Runs main-looper tasks one at a time, stopping as soon as the detail fragment is shown.
		// This leaves the detail's own reply unhandled when pay is tapped.
		while (!(home.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof WaitPayDetailFragment)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			home.getSupportFragmentManager().executePendingTransactions();
		}
		home.findViewById(R.id.pay_btn).performClick();
		// With the detail not yet loaded, pay starts nothing; in particular it does not confirm
		// the earlier order.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void paidOrdersAndGrading() throws Exception {
		order(2003, 1, true);
		openMy(R.id.already_pay_order_layout);
		ListView list = list(1);
		View row = row(list, 0);
		assertEquals("水煮鱼", text(row, R.id.title_text));
		assertEquals("68.00", text(row, R.id.money_text));
		// While the order is ungraded, the row shows its pay view and hides its stars. Tapping
		// that view opens GradeFragment's shared instance.
		assertEquals(View.VISIBLE, row.findViewById(R.id.pay).getVisibility()); // not graded yet
		assertEquals(View.GONE, row.findViewById(R.id.starlayout).getVisibility());
		row.findViewById(R.id.pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(GradeFragment.getInstance(), home.getSupportFragmentManager().findFragmentById(R.id.content_layout));
		tap(R.id.topbar_btn_back);

		list = list(1);
		list.performItemClick(row(list, 0), 0, 0); // the detail, left before its order has come: its reply is dropped
		home.getSupportFragmentManager().executePendingTransactions();
		home.getSupportFragmentManager().popBackStackImmediate();
		// Gives the abandoned detail request a second of wall time to answer before the detail is
		// opened again, so a late reply cannot land on the new screen.
		long replied = System.currentTimeMillis() + 1000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > replied);
		list = list(1);
		list.performItemClick(row(list, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View detail = home.findViewById(R.id.content_layout);
		TestSupport.waitFor(() -> text(detail, R.id.code).length() > 0);
		// The voucher code is eight digits, and the time is a yyyy-MM-dd date.
		assertTrue(text(detail, R.id.code).matches("\\d{8}"));
		assertTrue(text(detail, R.id.time_text).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals(home.getString(R.string.unused), text(detail, R.id.used_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ratingbar_arrow).getVisibility());

		tap(R.id.ratingbar_layout);
		View grade = home.findViewById(R.id.content_layout);
		RatingBar stars = (RatingBar) grade.findViewById(R.id.ratingbar);
		// Grading starts at 3 stars. Committing with no text is refused with the
		// please_input_grade_content toast.
		assertEquals(3, (int) stars.getRating());
		assertEquals(home.getString(R.string.please_input_grade_content), toastAfter(() -> tap(R.id.topbar_btn_commit)));

		GridView pictures = (GridView) grade.findViewById(R.id.fragment_edit_gridview);
		// Tapping position 0 of the picture grid starts a picker. The picked path is handed back
		// through receiveResult under HomeActivity_localimgs.
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0); // +
		Intent pick = shadowOf(home).getNextStartedActivity();
		File picture = new File(home.getCacheDir(), "grade.png");
		// Copies a stub image into the cache directory, so the picked path names a real file.
		Files.copy(Paths.get("stubs/backend/blank.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ArrayList<String> picked = new ArrayList<String>(Arrays.asList(picture.getPath()));
		shadowOf(home).receiveResult(pick, 99, new Intent().putStringArrayListExtra("HomeActivity_localimgs", picked));
		// The grid grows to two entries once the picked picture is added.
		assertEquals(2, pictures.getAdapter().getCount());

		stars.setRating(4);
		((EditText) grade.findViewById(R.id.grade_edit_text)).setText("鱼很新鲜");
		((CheckBox) grade.findViewById(R.id.anony_checkbox)).setChecked(true);
		// Commits 4 stars, text and the anonymous option.
		assertEquals(home.getString(R.string.grade_success), toastAfter(() -> tap(R.id.topbar_btn_commit)));
		shadowOf(Looper.getMainLooper()).idle(); // back to the detail, reloaded
		View graded = home.findViewById(R.id.content_layout);
		TestSupport.waitFor(() -> ((RatingBar) graded.findViewById(R.id.ratingbar)).getRating() == 4);
		// Once graded, the arrow is hidden, and tapping the rating layout below leaves the detail
		// on screen.
		assertEquals(View.INVISIBLE, graded.findViewById(R.id.ratingbar_arrow).getVisibility());
		tap(R.id.ratingbar_layout); // graded once: no second grading
		assertSame(AlreadyPayDetailFragment.getInstance(),
				home.getSupportFragmentManager().findFragmentById(R.id.content_layout));

		tap(R.id.topbar_btn_back);
		row = row(list(1), 0);
		assertEquals(View.GONE, row.findViewById(R.id.pay).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.starlayout).getVisibility());
		// Lit and unlit stars are told apart by the ConstantState of their drawables. A rating of
		// 4 lights star4 but not star5.
		Drawable.ConstantState lit = home.getDrawable(R.drawable.pj_icon_star_hl).getConstantState();
		assertSame(lit, ((ImageView) row.findViewById(R.id.star4)).getDrawable().getConstantState());
		assertNotSame(lit, ((ImageView) row.findViewById(R.id.star5)).getDrawable().getConstantState());
	}

	@Test
	public void waitToConsumeVouchers() throws Exception {
		// The paid order of 2010 gives the one voucher row. The unpaid order of 2011 gives none.
		order(2010, 2, true);
		order(2011, 1, false); // not paid: no voucher
		openMy(0);
		// Waits on the tab's counter before opening the screen, so the list is read only after the
		// paid order is counted.
		TestSupport.waitFor(() -> "1".equals(text(home.findViewById(R.id.content_layout), R.id.waite_expend_count_text)));
		tap(R.id.waite_expend_layout);
		View row = row(list(1), 0);
		assertEquals("衬衫干洗", text(row, R.id.produce_name_text));
		assertTrue(text(row, R.id.valided_date_text)
				.matches(home.getString(R.string.valide_date_to) + "\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(text(row, R.id.password_text).matches("\\d{8}"));
		ImageView qr = (ImageView) row.findViewById(R.id.user_code_image);
		// The placeholder's ConstantState is taken once, so the wait below can tell when the QR
		// image has replaced it.
		Drawable.ConstantState placeholder = home.getDrawable(R.drawable.icon_detail_photo_default).getConstantState();
		TestSupport.waitFor(() -> qr.getDrawable().getConstantState() != placeholder); // loaded from orderUseCodeQRImg
		row.findViewById(R.id.produce_layout).performClick();
		assertEquals(2010, shadowOf(home).getNextStartedActivity().getIntExtra("productId", -1));
	}
}
