/*
 * Drives the booking form end to end against the test backend. Each test logs in, opens a detail
 * screen, follows its order button into OrderActivity, then fills and commits the form, reading
 * each outcome from the toast the commit raises. openForm, fill and commit are the shared steps.
 * commit clears the recorded toasts first, so the text it returns belongs to that commit alone,
 * and openForm returns the form only after it has shown the user's name.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J12: book with a merchant through OrderActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	/**
	 * Runs before each test, in this order: start the backend, then log in.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		TestSupport.login("13800000000", "123456");
	}

	/** Opens the booking form with the order button of a detail screen, once the screen has loaded. */
	private static OrderActivity openForm(Activity detail, int button) throws Exception {
		// The click is repeated inside the wait because the detail screen may not have loaded yet.
		// peekNextStartedActivity looks at the started intent without taking it, so
		// getNextStartedActivity can still take it below.
		TestSupport.waitFor(() -> {
			detail.findViewById(button).performClick();
			return shadowOf(detail).peekNextStartedActivity() != null;
		});
		// Robolectric only records a started activity and does not launch it, so the recorded
		// intent is used to build a fresh OrderActivity.
		OrderActivity form = Robolectric.buildActivity(OrderActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		// The user name filling in is taken as the sign that the form's data has arrived.
		TestSupport.waitFor(() -> text(form, R.id.user_name_text).length() > 0);
		return form;
	}

	private static void fill(OrderActivity form, int row, String value) {
		// row indexes the children of the extra-fields layout in order, and each child must hold a
		// field_edit_text.
		LinearLayout fields = (LinearLayout) form.findViewById(R.id.extfields_layout);
		((EditText) fields.getChildAt(row).findViewById(R.id.field_edit_text)).setText(value);
	}

	private static String commit(OrderActivity form) throws Exception {
		ShadowToast.reset();
		form.findViewById(R.id.activity_detail_topbar_btn_commit).performClick();
		// The wait is needed because the reply to the commit can arrive after the click returns.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bookWithAMerchant() throws Exception {
		OrderActivity form = openForm(Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("varBusinessEnterId", "m1001")).setup().get(), R.id.fragment_detail_order);
		assertEquals("老王家政服务中心", text(form, R.id.merchant_name_text));
		assertEquals("13800000000", text(form, R.id.phone_number_text));
		assertEquals("日常保洁（3小时）", text(form, R.id.produce_name_text));
		// This product builds three extra-field rows, and the test fills rows 0 and 1 below.
		assertEquals(3, ((LinearLayout) form.findViewById(R.id.extfields_layout)).getChildCount());

		form.findViewById(R.id.produce_name_layout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Picking item 1 of the product dialog must replace the product name shown on the form.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("深度保洁", text(form, R.id.produce_name_text));

		((EditText) form.findViewById(R.id.order_count_edit_text)).setText("0");
		// A count of 0 is refused while the extra fields are still empty, so the count is checked
		// before them.
		assertEquals(form.getString(R.string.order_count_must_larger_one), commit(form));
		((EditText) form.findViewById(R.id.order_count_edit_text)).setText("2");
		fill(form, 0, "幸福路 8 号");
		// With row 0 filled, the commit names the still-empty row 1 by putting its label after the
		// please_input text.
		assertEquals(form.getString(R.string.please_input) + "上门时间", commit(form));
		fill(form, 1, "  ");
		assertEquals(form.getString(R.string.order_failed), commit(form)); // the server refuses a blank field
		fill(form, 1, "明天上午");
		// Only the successful order closes the form, as the check after it shows.
		assertEquals(form.getString(R.string.order_success), commit(form));
		assertTrue(form.isFinishing());
	}

	@Test
	public void bookingAProductOffTheShelf() throws Exception {
		// a reserve product taken off the shelf, still shown by its detail screen (from favourites or a message)
		OrderActivity form = openForm(Robolectric.buildActivity(ProduceDetailActivity.class,
				new Intent().putExtra("productId", 2012)).setup().get(), R.id.order_layout);
		// The form still opens for the withdrawn product and shows its name.
		assertEquals("上门取送预约", text(form, R.id.produce_name_text));
		fill(form, 0, "幸福路 8 号");
		// The refusal comes only at commit, and its text comes from the reply rather than from a
		// string resource.
		assertEquals("商品已下架", commit(form));
		// A refused commit leaves the form open.
		assertFalse(form.isFinishing());
	}
}
