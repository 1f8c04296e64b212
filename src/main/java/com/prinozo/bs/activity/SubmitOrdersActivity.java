/*
 * Buy-now screen. It reads the product passed in the launching intent and shows its name, unit
 * price and the user's phone. The user sets a quantity by typing or with the minus and plus
 * buttons, and every text change recomputes the total as quantity times unit price. Submitting
 * sends user id, product id and quantity through the Action layer. A success code opens the
 * payment confirmation screen with the returned order detail and closes this one. The failure
 * codes only show a toast.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.ProduceInfo;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

/**
 * 提交订单（立即购买）：选数量，提交后进入确认支付页
 */
public class SubmitOrdersActivity extends BaseActivity {

	/**
	 * Set from the "produceInfo" extra in onCreate and read there with no null check, so the
	 * launching intent must carry it.
	 */
	private ProduceInfo produceInfo = null;

	private EditText count_number_edit = null;

	private TextView total_price_text = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_submit_order);

		produceInfo = (ProduceInfo) getIntent().getSerializableExtra("produceInfo");

		((TextView) findViewById(R.id.name_text)).setText(produceInfo.getProductName());
		((TextView) findViewById(R.id.price_text)).setText(AppUtils.formatPriceText(produceInfo.getProductPrice()) + getString(R.string.yuan));
		((TextView) findViewById(R.id.phone_number_text)).setText(UserInfoStore.getUserInfo(this).getUserPhone());
		count_number_edit = (EditText) findViewById(R.id.count_number_edit);
		total_price_text = (TextView) findViewById(R.id.total_price_text);

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		findViewById(R.id.activity_detail_topbar_btn_back).setOnClickListener(btnOnClickListener);
		findViewById(R.id.reduce_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.add_btn).setOnClickListener(btnOnClickListener);
		findViewById(R.id.submit_order_btn).setOnClickListener(btnOnClickListener);

		// Runs after every edit, including the ones setCount makes, so the total follows both
		// typing and the buttons.
		count_number_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setTotalPriceText();
			}
		});
		// Shows the first total for whatever text the layout starts with; empty text counts as 0.
		setTotalPriceText();
	}

	/**
	 * Empty, non-numeric or out-of-int-range text gives 0 instead of throwing; for example "" or
	 * "abc" gives 0, and " 3 " gives 3 after trimming.
	 */
	private int getCount() {
		try {
			return Integer.parseInt(count_number_edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setCount(int count) {
		count_number_edit.setText(String.valueOf(count));
		// Moves the cursor to the end so further typing appends after the new number.
		count_number_edit.setSelection(count_number_edit.getText().length());
	}

	private void setTotalPriceText() {
		// The int count is widened to double before multiplying; for example, 3 at 12.5 gives 37.5
		// before formatting.
		total_price_text.setText(AppUtils.formatPriceText(getCount() * produceInfo.getProductPrice()) + getString(R.string.yuan));
	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_detail_topbar_btn_back:
				finish();
				break;
			case R.id.reduce_btn:
				// Minus never goes below 1, so at 1 or with unparseable text (read as 0) it does
				// nothing.
				if (getCount() > 1) {
					setCount(getCount() - 1);
				}
				break;
			case R.id.add_btn:
				// Unparseable text reads as 0, so plus then yields 1.
				setCount(getCount() + 1);
				break;
			case R.id.submit_order_btn:
				// A quantity below 1 is rejected here with a toast, and no request is sent.
				if (getCount() < 1) {
					Toast.shortToast(SubmitOrdersActivity.this, getString(R.string.order_count_must_larger_one));
				} else {
					Action action = ActionImpl.newInstance(SubmitOrdersActivity.this);
					action.submitOrder(UserInfoStore.getUserInfo(SubmitOrdersActivity.this).getUserId(),
							produceInfo.getProductId(), getCount(), new SubmitOrderActionCallback(SubmitOrdersActivity.this));
				}
				break;
			}
		}
	}

	/**
	 * Overrides only the result codes this screen reacts to; each one runs the default handling
	 * first, then adds its own step.
	 */
	private class SubmitOrderActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public SubmitOrderActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			Intent intent = new Intent(SubmitOrdersActivity.this, ConfirmOrderActivity.class);
			// The order detail is parsed from the response and passed on under the "orderDetail"
			// extra.
			intent.putExtra("orderDetail", result.getResponse(OrderDetail.class));
			startActivity(intent);
			finish();
		}

		@Override
		public void rc4001(RequestEntity requestEntity, Result result) {
			super.rc4001(requestEntity, result);
			Toast.shortToast(SubmitOrdersActivity.this, getString(R.string.submit_failed));
		}

		@Override
		public void rc4006(RequestEntity requestEntity, Result result) {
			super.rc4006(requestEntity, result);
			Toast.shortToast(SubmitOrdersActivity.this, "商品已下架");
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(SubmitOrdersActivity.this, getString(R.string.submit_failed));
		}
	}
}
