/*
 * Shows the result of a paid order. onCreate reads the orderId intent extra and, when it is
 * present, requests the order detail through the Action layer. GetOrderDetailActionCallback hands
 * a parsed OrderDetail to fillContent, which shows the product name, the use-code expiry and the
 * use code. The two navigation buttons act only after that detail has arrived, and both return to
 * HomeActivity with a page flag that chooses what it shows.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;

public class PaySuccessActivity extends BaseActivity {

	/**
	 * -1 marks a missing extra; getOrderDetail sends no request for it, so the screen stays empty
	 * and the buttons stay inactive.
	 */
	private int orderId = -1;
	private OrderDetail orderDetail = null;

	private Button activity_detail_topbar_btn_back = null;
	private TextView goods_name_text = null;
	private TextView valide_date_to_text = null;
	private TextView password_text = null;

	private Button show_wait_consume_list_btn = null;
	private Button continue_shopping_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_pay_success);

		activity_detail_topbar_btn_back = (Button) this.findViewById(R.id.activity_detail_topbar_btn_back);
		goods_name_text = (TextView) this.findViewById(R.id.goods_name_text);
		valide_date_to_text = (TextView) this.findViewById(R.id.valide_date_to_text);
		password_text = (TextView) this.findViewById(R.id.password_text);
		show_wait_consume_list_btn = (Button) this.findViewById(R.id.show_wait_consume_list_btn);
		continue_shopping_btn = (Button) this.findViewById(R.id.continue_shopping_btn);
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		activity_detail_topbar_btn_back.setOnClickListener(btnOnClickListener);
		show_wait_consume_list_btn.setOnClickListener(btnOnClickListener);
		continue_shopping_btn.setOnClickListener(btnOnClickListener);

		orderId = getIntent().getIntExtra("orderId", -1);
		getOrderDetail(orderId, true);
	}

	/**
	 * The result arrives asynchronously in GetOrderDetailActionCallback; nothing is returned.
	 */
	private void getOrderDetail(int orderId, boolean isRefresh) {
		if (orderId != -1) {
			Action action = ActionImpl.newInstance(PaySuccessActivity.this);
			action.getOrderDetail(orderId, isRefresh, new GetOrderDetailActionCallback(this));
		}
	}

	private void fillContent(OrderDetail orderDetail) {
		// Stored so the buttons can check that the detail has loaded.
		this.orderDetail = orderDetail;
		goods_name_text.setText(orderDetail.getProduct().getProductName());
		valide_date_to_text.setText(orderDetail.getOrderUseCodeExpire());
		password_text.setText(orderDetail.getOrderUseCode());

	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_detail_topbar_btn_back:
				PaySuccessActivity.this.finish();
				break;

			case R.id.show_wait_consume_list_btn:
				if (orderDetail != null) {
					Intent homeIntent = new Intent(PaySuccessActivity.this, HomeActivity.class);
					homeIntent.putExtra(HomeActivity.Show_Page_Flag, HomeActivity.Show_Wait_Expend_List);
					// CLEAR_TOP together with SINGLE_TOP brings an existing HomeActivity in the
					// task to the front, removes the activities above it (this one included), and
					// delivers the new intent to that instance instead of recreating it.
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PaySuccessActivity.this.startActivity(homeIntent);
				}
				break;
			case R.id.continue_shopping_btn:
				if (orderDetail != null) {
					Intent homeIntent = new Intent(PaySuccessActivity.this, HomeActivity.class);
					// Same navigation as the wait-consume list button; only the page flag differs.
					homeIntent.putExtra(HomeActivity.Show_Page_Flag, HomeActivity.Show_Home_Page);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PaySuccessActivity.this.startActivity(homeIntent);
				}
				break;

			}
		}
	}

	private class GetOrderDetailActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public GetOrderDetailActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			// A null result is ignored silently, while a result without a parsable OrderDetail
			// shows the no-data toast.
			if (result != null) {
				OrderDetail orderDetail = result.getResponse(OrderDetail.class);
				if (orderDetail == null) {
					Toast.shortToast(PaySuccessActivity.this, "没有数据");
				} else {
					fillContent(orderDetail);
				}
			}
		}

		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			Toast.shortToast(PaySuccessActivity.this, "没有数据");
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(PaySuccessActivity.this, "获取订单失败");
		}

	}

}
