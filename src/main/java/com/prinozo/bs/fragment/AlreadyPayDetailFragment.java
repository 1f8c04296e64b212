/*
 * Shows the details of one paid order. onCreateView binds the views, reads "orderId" from the
 * arguments and asks Action for the order; the callback passes the result to fillContent, which
 * fills the views and stores orderDetail. Three click targets then work from that stored detail:
 * back pops the back stack, the product row opens ProduceDetailActivity, and the rating row opens
 * GradeFragment only while the order has no score. Callers reuse one instance through getInstance
 * and set its arguments before showing it.
 */
package com.prinozo.bs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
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

public class AlreadyPayDetailFragment extends Fragment{

	/**
	 * Shared instance: after the first call, getInstance always returns this same object, so each
	 * caller's setArguments replaces the previous order id.
	 */
	private static AlreadyPayDetailFragment instance = null;
	private ImageLoader imageloader = null;

	private Button topbar_btn_back = null;
	private TextView order_no;
	private TextView order_phone;
	private TextView order_time;
	private TextView order_count;
	private TextView order_total;
	private TextView price_text;
	private TextView title_text;
	private TextView detail_text;
	private TextView time_text;
	private TextView code_text;
	private TextView used_text;
	private LinearLayout produce_layout = null;
	private RelativeLayout ratingbar_layout = null;
	private ImageView ratingbar_arrow = null;
	private RatingBar ratingbar = null;
	private ImageView photo_image = null;

	/**
	 * -1 stands for no order id supplied.
	 */
	private int orderId = -1;
	
	/**
	 * Stays null until the callback delivers data; the click handlers check it, so taps made
	 * before loading finishes do nothing.
	 */
	private OrderDetail orderDetail = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static AlreadyPayDetailFragment getInstance() {
		if (instance == null) {
			instance = new AlreadyPayDetailFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application object must be a BSApplication, which supplies the image loader used by
		// fillContent.
		imageloader = ((BSApplication) getActivity().getApplicationContext()).getImageLoader();
		View view = inflater.inflate(R.layout.fragment_already_pay_detail, null);
		this.topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		this.order_no = (TextView)view.findViewById(R.id.order_no_text);
		this.order_phone = (TextView)view.findViewById(R.id.order_phone_text);
		this.order_time = (TextView)view.findViewById(R.id.order_time_text);
		this.order_count = (TextView)view.findViewById(R.id.order_count_text);
		this.order_total = (TextView)view.findViewById(R.id.order_total_text);
		this.price_text = (TextView)view.findViewById(R.id.price_text);
		this.title_text = (TextView)view.findViewById(R.id.title_text);
		this.detail_text = (TextView)view.findViewById(R.id.detail_text);
		this.time_text = (TextView)view.findViewById(R.id.time_text);
		this.code_text = (TextView)view.findViewById(R.id.code);
		this.used_text = (TextView)view.findViewById(R.id.used_text);
		this.produce_layout=(LinearLayout)view.findViewById(R.id.produce_layout);
		this.ratingbar_layout = (RelativeLayout)view.findViewById(R.id.ratingbar_layout);
		this.ratingbar_arrow = (ImageView)view.findViewById(R.id.ratingbar_arrow);
		this.ratingbar = (RatingBar)view.findViewById(R.id.ratingbar);
		this.photo_image = (ImageView)view.findViewById(R.id.photo_image);
		
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		this.topbar_btn_back.setOnClickListener(btnOnClickListener);
		this.produce_layout.setOnClickListener(btnOnClickListener);
		this.ratingbar_layout.setOnClickListener(btnOnClickListener);
		
		Bundle bundle = this.getArguments();
		orderId = -1;
		// The caller must set arguments before showing the fragment; a missing orderId key gives
		// -1.
		orderId = bundle.getInt("orderId", -1);
		// Cleared because the instance is reused; otherwise clicks could act on the previous order
		// while the new one loads.
		orderDetail = null;
		// The views stay empty until the callback's rc2000 fills them.
		getOrderDetail(orderId,true);

		return view;
	}
	
	private void getOrderDetail(int orderId,boolean isRefresh){
		Action action = ActionImpl.newInstance(getActivity());
		action.getOrderDetail(orderId, isRefresh, new GetWaitPayDetailActionCallback(getActivity()));
	}

	/**
	 * Maps the request outcome to the screen: rc2000 parses an OrderDetail and fills the views,
	 * rc2002 shows a "no data" toast, and rc999 shows a "failed to get order" toast.
	 */
	private class GetWaitPayDetailActionCallback extends
			ResultHandler.DefaultResultHandlerCallback {

		public GetWaitPayDetailActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			if (result != null && isAdded()) { // 返回后才到的结果不再填充
				OrderDetail orderdetail = result
						.getResponse(OrderDetail.class);
				// A success response whose body does not parse into an OrderDetail is treated like
				// an empty result.
				if (orderdetail == null) {
					Toast.shortToast(getContext(),
							"没有数据");
				} else {
					fillContent(orderdetail);
				}
			}
		}

		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			Toast.shortToast(getContext(),
					"没有数据");
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(getContext(),
					"获取订单失败");
		}

	}
	
	/**
	 * Stores the detail for the click handlers, then copies its fields into the views.
	 */
	private void fillContent(OrderDetail orderdetail){
		this.orderDetail = orderdetail;
		ShortProduceInfo productinfo = orderdetail.getProduct();
		// The +"" turns numbers into strings, so setText(CharSequence) is called. With a plain
		// int, setText would instead look up a string resource with that id.
		this.order_no.setText(orderdetail.getOrderSNo()+"");
		this.order_phone.setText(orderdetail.getOrderPhone());
		this.order_time.setText(orderdetail.getOrderTime());
		this.order_count.setText(orderdetail.getOrderCount()+"");
		this.order_total.setText(orderdetail.getOrderTotal()+"");
		// getProduct must return non-null, because the product price, name, description and
		// thumbnail are all read from it.
		this.price_text.setText(AppUtils.formatPriceText(productinfo.getProductPrice()));
		this.title_text.setText(productinfo.getProductName());
		this.detail_text.setText(productinfo.getProductDescription());
		this.time_text.setText(orderdetail.getOrderUseCodeExpire());
		this.code_text.setText(orderdetail.getOrderUseCode());
		
		this.ratingbar.setRating(orderdetail.getOrderScore());
		// Status 0 shows the unused text; any other value shows used.
		if(orderdetail.getOrderUseCodeStatus()==0){
			this.used_text.setText(getString(R.string.unused));
		}else{
			this.used_text.setText(getString(R.string.used));
		}
		// The arrow shows only while the score is 0, which matches the condition under which the
		// rating row's click opens grading.
		if(orderdetail.getOrderScore()==0){
			this.ratingbar_arrow.setVisibility(View.VISIBLE);
		}else{
			this.ratingbar_arrow.setVisibility(View.INVISIBLE);
		}
		
		// The thumbnail is handed to the shared loader after all text fields are set.
		imageloader.load(productinfo.getProductThumb(), this.photo_image);
	}

	/**
	 * One listener is shared by the back button, product row and rating row, and it branches on
	 * the clicked view's id.
	 */
	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.produce_layout:
				if(orderDetail!=null){
					Intent intent = new Intent(getActivity(), ProduceDetailActivity.class);
					// The product id goes in the "productId" extra for ProduceDetailActivity.
					intent.putExtra("productId", orderDetail.getProduct().getProductId());
					startActivity(intent);
				}
				break;
			case R.id.ratingbar_layout:
				if(orderDetail!=null&&orderDetail.getOrderScore()==0){
					// GradeFragment is also reused through getInstance, so its arguments are
					// replaced with this order's id before it is shown.
					GradeFragment gradeFragment = GradeFragment.getInstance();
					gradeFragment.setrefsh(true);
					Bundle bundle=new Bundle();
					bundle.putInt("orderId", orderDetail.getOrderId());
					gradeFragment.setArguments(bundle);	
					startFragement(gradeFragment);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Replaces content_layout and adds the change to the back stack, so popBackStack in the next
	 * screen returns here.
	 */
	private void startFragement(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.content_layout, fragment);
		fragmentTransaction.commit();
	}

}
