/*
 * Shows one pending-payment order, identified by the orderId argument. Each view creation clears
 * the cached order and, when an id is present, requests the order details. The callback fills the
 * views through fillData on success or shows a toast otherwise. fillData also stores the order,
 * which gates the product and pay clicks: until then they do nothing. After that, they open the
 * product detail screen with the product id or ConfirmOrderActivity with the whole order.
 */
package com.prinozo.bs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.ConfirmOrderActivity;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Toast;

public class WaitPayDetailFragment extends Fragment {

	/**
	 * Cached fragment returned by getInstance; created on the first call and reused afterwards.
	 */
	private static WaitPayDetailFragment instance = null;
	
	private ImageLoader imageloader = null;
	
	/**
	 * -1 means no order id was supplied, and then no request is made.
	 */
	private int orderId = -1;
	
	/**
	 * Set only by fillData; while null, the product and pay clicks are ignored.
	 */
	private OrderDetail orderDetail = null;
	
	private Button topbar_btn_back = null;
	
	private Button pay_btn = null;
	
	private LinearLayout produce_layout = null;
	
	private TextView order_no = null;
	
	private TextView order_phone = null;
	
	private TextView order_time = null;
	
	private TextView order_count = null;
	
	private TextView order_total = null;
	
	private TextView price_text = null;
	
	private TextView title_text = null;
	
	private TextView detail_text = null;
	
	private ImageView photo_image = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	public static WaitPayDetailFragment getInstance() {
		if (instance == null) {
			instance = new WaitPayDetailFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageloader = ((BSApplication)getActivity().getApplicationContext()).getImageLoader();
		// 使用inflater.inflate()方法
		View view = inflater.inflate(R.layout.fragment_wait_pay_detail, null);

		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);

		order_no = (TextView) view.findViewById(R.id.order_no_text);
		order_phone = (TextView) view.findViewById(R.id.order_phone_text);
		order_time = (TextView) view.findViewById(R.id.order_time_text);
		order_count = (TextView) view.findViewById(R.id.order_count_text);
		order_total = (TextView) view.findViewById(R.id.order_total_text);
		price_text =(TextView) view.findViewById(R.id.price_text);
		title_text = (TextView) view.findViewById(R.id.title_text);
		detail_text = (TextView) view.findViewById(R.id.detail_text);
		
		produce_layout = (LinearLayout) view.findViewById(R.id.produce_layout);
		
		photo_image = (ImageView) view.findViewById(R.id.photo_image);
		
		pay_btn = (Button) view.findViewById(R.id.pay_btn);

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();

		topbar_btn_back.setOnClickListener(btnOnClickListener);
		pay_btn.setOnClickListener(btnOnClickListener);
		produce_layout.setOnClickListener(btnOnClickListener);
		
		
		// Read on every view creation, so a reused instance picks up the current arguments. A
		// missing key yields -1.
		orderId = getArguments().getInt("orderId", -1);
		// Cleared so stale data from an earlier order cannot be acted on before the new reply
		// arrives.
		orderDetail = null;
		
		if(orderId != -1){
			getOrderDetail(orderId,true);
		}

		return view;
	}
	
	/**
	 * 获取待支出订单详情
	 */
	private void getOrderDetail(int orderId,boolean isRefresh) {
		Action action = ActionImpl.newInstance(getActivity());

		action.getOrderDetail(orderId, isRefresh,
				new GetWaitPayDetailActionCallback(getActivity()));
	}
	
	/**
	 * 填充数据
	 * 
	 * @param orderDetail
	 */
	private void fillData(OrderDetail orderDetail) {
		
		this.orderDetail = orderDetail;

		// The order's product supplies the price, name, description and thumbnail shown below.
		ShortProduceInfo productinfo = orderDetail.getProduct();

		// Concatenating with "" passes text to setText, so a numeric value is shown rather than
		// taken as a resource id.
		order_no.setText(orderDetail.getOrderSNo()+"");
		order_phone.setText(orderDetail.getOrderPhone());
		order_time.setText(orderDetail.getOrderTime());
		order_count.setText(orderDetail.getOrderCount()+"");
		// The total is a Number converted to double before AppUtils.formatPriceText formats it.
		order_total.setText(AppUtils.formatPriceText(orderDetail.getOrderTotal().doubleValue()));
		price_text.setText(AppUtils.formatPriceText(productinfo.getProductPrice()));
		title_text.setText(productinfo.getProductName());
		detail_text.setText(productinfo.getProductDescription());
		
		
		// The thumbnail is loaded through the application-wide ImageLoader from BSApplication.
		imageloader.load(productinfo.getProductThumb(),photo_image);

	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.produce_layout:
				if(orderDetail != null){
					Intent intent = new Intent(getActivity(),ProduceDetailActivity.class);
					intent.putExtra("productId", orderDetail.getProduct().getProductId());
					startActivity(intent);
				}
				break;
			case R.id.pay_btn:
				if(orderDetail != null){
					Intent confirmIntent = new Intent(getActivity(),ConfirmOrderActivity.class);
					// The whole order is passed as an extra, so OrderDetail must be a type
					// putExtra accepts.
					confirmIntent.putExtra("orderDetail", orderDetail);
					startActivity(confirmIntent);
				}
				
				break;
			}
		}
	}
	
	
	/**
	 * Turns order-detail results into UI: rc2000 parses the body into an OrderDetail and fills the
	 * views, rc2002 reports no data, and rc999 reports that loading failed.
	 */
	private class GetWaitPayDetailActionCallback extends
	ResultHandler.DefaultResultHandlerCallback {

		public GetWaitPayDetailActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity entity, Result result) {
			super.rc2000(entity, result);
			
			// A null result is ignored without a message; a body that parses to null shows the
			// no-data toast.
			if (result != null) {
				OrderDetail orderDetail = result
						.getResponse(OrderDetail.class);
				if (orderDetail == null) {
					Toast.shortToast(getContext(),
							"没有数据");
				} else {
					fillData(orderDetail);
				}
			}
		}
		
		@Override
		public void rc2002(RequestEntity entity, Result result) {
			super.rc2002(entity, result);
			
			Toast.shortToast(getContext(),
					"没有数据");

		}
		
		@Override
		public void rc999(RequestEntity entity, Result result) {
			super.rc999(entity, result);
			Toast.shortToast(getContext(),
					"获取订单失败");
		}
	}

}
