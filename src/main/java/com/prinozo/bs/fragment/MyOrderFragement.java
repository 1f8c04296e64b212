/*
 * Shows the signed-in user's order list, fetched through the Action controller, and opens a
 * product detail screen when a row is tapped. onCreateView wires the views, asks for the list with
 * the current needRefresh flag and then clears that flag. As a result, only the first view
 * creation, or one after setNeedRefresh(true), requests a refresh. GetMyOrderListActionCallback
 * stores the returned products in productList and binds them to the ListView. The item click
 * listener reads the same productList by position, so rows and list entries stay in the same
 * order.
 */
package com.prinozo.bs.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.adapter.MyOrderListAdapter;
import com.prinozo.bs.bean.MyOrderProduct;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.List;

public class MyOrderFragement extends Fragment {

	/**
	 * Lazily created shared instance handed out by getInstance; the constructor is still public,
	 * so other instances can also be made.
	 */
	private static MyOrderFragement instance = null;
	
	private Button topbar_btn_back = null;
	
	private ListView order_list = null;
	
	/**
	 * True means the next onCreateView passes isRefresh=true to the order request; it is set back
	 * to false right after that request is sent.
	 */
	private boolean needRefresh = true;
	
	private List<MyOrderProduct> productList = null;
	
	private TextView hava_no_data = null;
	
	private LinearLayout no_data_layout = null;
	
	public MyOrderFragement() {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	

	}

	public static MyOrderFragement getInstance() {
		if (instance == null) {
			instance = new MyOrderFragement();
	}
		
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.frm_myorder, null);
		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		order_list = (ListView) view.findViewById(R.id.order_list);
		
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		hava_no_data = (TextView) view.findViewById(R.id.hava_no_data);
		// Text for the empty-state layout, which rc2002 makes visible when the server reports no
		// orders.
		hava_no_data.setText(R.string.you_have_no_order);
		
		// 返回上一页
		topbar_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 返回到前一个界面
				getFragmentManager().popBackStack();
			}
		});
		// 获取数据
		getMyOrderList(needRefresh);
		
		// Later view re-creations pass false unless setNeedRefresh(true) is called in between.
		needRefresh = false;
		
		// 点击商品列表，弹出商品详情
		order_list.setOnItemClickListener(new ProduceOnItemClickListener());
		return view;
	}
	
	/**
	 * 点击商品列表跳转商品详情
	 */
	private class ProduceOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// The position maps straight into productList because the adapter was built from this
			// same list.
			MyOrderProduct myOrderProduct = productList.get(position);
			// 跳转至商品详情界面
			Intent intent = new Intent(getActivity(), ProduceDetailActivity.class);
			// 传递商品ID
			intent.putExtra("productId", myOrderProduct.getProduct().getProductId());
			startActivity(intent);
		}
		
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * 获取我的预订列表
	 */
	private void getMyOrderList(boolean isRefresh) {
		Action action = ActionImpl.newInstance(getActivity());
		// The user id is read from UserInfoStore, so a stored user must exist before this runs.
		action.getMyOrderList(UserInfoStore.getUserInfo(getActivity()).getUserId(), isRefresh, new GetMyOrderListActionCallback(getActivity()));
	}
	
	/**
	 * 我的预订请求结果集回调函数
	 */
	private class GetMyOrderListActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public GetMyOrderListActionCallback(Context context) {
			super(context);
		}
		
		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			if (result != null) {
				// Replaces any earlier list; a null list leaves the previous adapter in place and
				// only shows a toast.
				productList = result.getResponseList(MyOrderProduct.class);
				if (productList == null) {
					Toast.shortToast(getContext(), "没有数据");
				} else {
					// 显示数据
					MyOrderListAdapter myOrderListAdapter = new MyOrderListAdapter(getContext(), productList);
					order_list.setAdapter(myOrderListAdapter);
				}
			}
		}
		
		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			// 显示无消息布局
			// 显示没有预订商品
			no_data_layout.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			// After the base handler runs, a toast is shown and the list is left as it was.
			Toast.shortToast(getActivity(), "获取预订失败");
		}
	}

}
