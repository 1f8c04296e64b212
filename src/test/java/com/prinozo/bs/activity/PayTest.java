/*
 * Follows a purchase from the product screen to payment, then checks the screens shown once an
 * order is paid. The first test builds each next activity from the intent recorded for it: product
 * detail, then SubmitOrdersActivity, then ConfirmOrderActivity. Along the way it checks the count
 * and total arithmetic and that the order stays at status 0 when the Alipay branch fails. The
 * second test creates an order and marks it paid through Action and TestSupport. It then checks
 * that PaySuccessActivity and the voucher list on the home screen show the same use code.
 * closeHome runs after each test to end the HomeActivity that startHome opened.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.fragment.WaiteExpendFragment;
import com.prinozo.bs.util.UserInfoStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J13 buy now, J14 confirm and pay, J15 the payment result. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		TestSupport.login("13800000000", "123456");
	}

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	@Test
	public void buyNowThenConfirmAndPay() throws Exception {
		ProduceDetailActivity product = Robolectric.buildActivity(ProduceDetailActivity.class,
				new Intent().putExtra("productId", 2001)).setup().get();
		// The click is repeated until the product has loaded and the tap actually starts
		// SubmitOrdersActivity.
		TestSupport.waitFor(() -> {
			product.findViewById(R.id.buy_it_now_layout).performClick();
			return shadowOf(product).peekNextStartedActivity() != null;
		});
		SubmitOrdersActivity submit = Robolectric.buildActivity(SubmitOrdersActivity.class,
				shadowOf(product).getNextStartedActivity()).setup().get();
		assertEquals("招牌回锅肉套餐", text(submit, R.id.name_text));
		assertEquals("38.00元", text(submit, R.id.price_text));
		assertEquals("1", text(submit, R.id.count_number_edit));
		// The count starts at 1. Reduce leaves it at 1, then add, add, reduce gives 2, and 2 ×
		// 38.00 gives the total of 76.00.
		submit.findViewById(R.id.reduce_btn).performClick(); // not below 1
		submit.findViewById(R.id.add_btn).performClick();
		submit.findViewById(R.id.add_btn).performClick();
		submit.findViewById(R.id.reduce_btn).performClick();
		assertEquals("2", text(submit, R.id.count_number_edit));
		assertEquals("76.00元", text(submit, R.id.total_price_text));

		submit.findViewById(R.id.submit_order_btn).performClick();
		// Submitting waits on the server; the screen finishing marks that the order came back and
		// ConfirmOrderActivity was started.
		TestSupport.waitFor(submit::isFinishing);
		Intent started = shadowOf(submit).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), started.getComponent().getClassName());
		OrderDetail order = (OrderDetail) started.getSerializableExtra("orderDetail");
		assertEquals(0, order.getOrderStatus());
		// The order carries the count of 2 chosen on the previous screen.
		assertEquals(2, order.getOrderCount());

		ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, started).setup().get();
		assertEquals("招牌回锅肉套餐", text(confirm, R.id.name_text));
		assertEquals("38.00元", text(confirm, R.id.price_text));
		assertEquals("2", text(confirm, R.id.count_text));
		assertEquals("76.00元", text(confirm, R.id.total_price_text));
		// Alipay is the payment method selected when the screen opens.
		assertTrue(confirm.findViewById(R.id.zfb_payment_checkbox).isSelected());

		// Alipay: the order is signed with the placeholder key the code holds, which cannot sign; the SDK is not
		// reached even when it would answer paid
		AliPay.setPaidForTests(true);
		// The finally block resets the AliPay flag, so a failed wait cannot leave it set for later
		// tests.
		try {
			ShadowToast.reset();
			confirm.findViewById(R.id.confirm_pay_btn).performClick();
			TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		} finally {
			AliPay.setPaidForTests(false);
		}
		assertEquals(confirm.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());
		// When the pay call fails, no result screen is started.
		assertNull(shadowOf(confirm).getNextStartedActivity());
		Action action = ActionImpl.newInstance(confirm);
		// Reading the order back from the server shows it still has status 0, as it had when it
		// was created.
		assertEquals(0, TestSupport.call(cb -> action.getOrderDetail(order.getOrderId(), true, cb)).getResponse(OrderDetail.class)
				.getOrderStatus());

		// Tapping the offline row moves the selection to it. Confirming with it closes the screen
		// at once, with no wait in the test.
		confirm.findViewById(R.id.offline_payment_layout).performClick();
		assertTrue(confirm.findViewById(R.id.offline_payment_checkbox).isSelected());
		confirm.findViewById(R.id.confirm_pay_btn).performClick();
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void paymentResult() throws Exception {
		Action action = ActionImpl.newInstance(RuntimeEnvironment.getApplication());
		String userId = UserInfoStore.getUserInfo(RuntimeEnvironment.getApplication()).getUserId();
		// The order for product 2008, count 1, is created directly through the Action call, which
		// skips the screens of the first test.
		OrderDetail order = TestSupport.call(cb -> action.submitOrder(userId, 2008, 1, cb)).getResponse(OrderDetail.class);
		// notifyPaid returns the server's answer to the payment notice, and "success" means the
		// order was accepted as paid.
		assertEquals("success", TestSupport.notifyPaid(order));

		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class,
				new Intent().putExtra("orderId", order.getOrderId())).setup().get();
		// The use code appearing marks that the order detail has loaded.
		TestSupport.waitFor(() -> text(success, R.id.password_text).length() > 0);
		assertEquals("市区代驾", text(success, R.id.goods_name_text));
		// The valid-until date is shown as yyyy-MM-dd.
		assertTrue(text(success, R.id.valide_date_to_text).matches("\\d{4}-\\d{2}-\\d{2}"));
		String code = text(success, R.id.password_text);
		// The code shown on screen must equal the use code the server holds for the order.
		assertEquals(TestSupport.call(cb -> action.getOrderDetail(order.getOrderId(), true, cb)).getResponse(OrderDetail.class)
				.getOrderUseCode(), code);

		success.findViewById(R.id.show_wait_consume_list_btn).performClick();
		// Both intents are only recorded here and are delivered to a HomeActivity below.
		Intent vouchersIntent = shadowOf(success).getNextStartedActivity();
		success.findViewById(R.id.continue_shopping_btn).performClick();
		Intent homeIntent = shadowOf(success).getNextStartedActivity();
		// both bring back the HomeActivity under this screen (single top)
		ActivityController<HomeActivity> controller = TestSupport.startHome(null);
		HomeActivity home = controller.get();
		controller.newIntent(vouchersIntent); // the My tab opens the vouchers once it has fetched them
		// Waits until the content area holds the WaiteExpendFragment singleton, that is the
		// vouchers page.
		TestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_layout)
				== WaiteExpendFragment.getInstance());
		ListView vouchers = (ListView) home.findViewById(R.id.order_list);
		boolean shown = false;
		// Each row is built from the adapter directly, so the check does not depend on which rows
		// the ListView has laid out. The test passes if any row shows the code.
		for (int i = 0; i < vouchers.getAdapter().getCount(); i++) {
			View row = vouchers.getAdapter().getView(i, null, vouchers);
			shown |= code.equals(((TextView) row.findViewById(R.id.password_text)).getText().toString());
		}
		assertTrue(shown);
		controller.newIntent(homeIntent);
		TestSupport.waitForFeed(home); // its replies need the tab attached
	}
}
