/*
 * Lists the current user's orders with status 1 and opens either the detail or the grading screen
 * for one of them. onCreateView requests the list through Action, passing needRefresh, then clears
 * the flag, so views recreated later request without refresh until setNeedRefresh(true) is called.
 * On success the callback builds AlreadyPayListAdapter and gives it the handler; the adapter can
 * post a message whose what is a row position, and the handler opens GradeFragment for that order.
 * A list tap opens AlreadyPayDetailFragment; both screens replace content_layout and go on the
 * back stack.
 */
package com.prinozo.bs.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.AlreadyPayListAdapter;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.List;

public class AlreadyPayOrderFragement extends Fragment implements AdapterView.OnItemClickListener{
	private TextView title_text = null;
	private Button topbar_btn_back = null ;
	private ListView order_list = null;
	/**
	 * Shared instance returned by getInstance, so needRefresh survives between showings.
	 */
	private static AlreadyPayOrderFragement instance = null;
	/**
	 * True only until the first onCreateView, unless setNeedRefresh sets it again.
	 */
	private boolean needRefresh = true;
	private final static int orderStatus = 1;                         //已付款
	private TextView hava_no_data = null;
	/**
	 * Null until rc2000 sets it; onItemClick and the handler both read rows from it.
	 */
	AlreadyPayListAdapter alreadyPayListAdapter;

	private LinearLayout no_data_layout = null;
	
	/**
	 * msg.what is used as the adapter position: a message with what 2 opens grading for the third
	 * order in the list.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			GradeFragment gradeFragment = GradeFragment.getInstance();
			gradeFragment.setrefsh(true);
			Bundle bundle=new Bundle();
			// The order id from that row becomes GradeFragment's argument, replacing any earlier
			// one on the shared instance.
			bundle.putInt("orderId", ((OrderDetail)alreadyPayListAdapter.getItem(msg.what)).getOrderId());
			gradeFragment.setArguments(bundle);	
			startFragement(gradeFragment);
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public static AlreadyPayOrderFragement getInstance() {
		if (instance == null) {
			instance = new AlreadyPayOrderFragement();
		}
		return instance;
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_myorder, null);
		title_text = (TextView)view.findViewById(R.id.title_text);
		topbar_btn_back = (Button)view.findViewById(R.id.topbar_btn_back);
		order_list = (ListView)view.findViewById(R.id.order_list);
		hava_no_data = (TextView)view.findViewById(R.id.hava_no_data);
		no_data_layout = (LinearLayout)view.findViewById(R.id.no_data_layout);
		hava_no_data.setText(R.string.you_have_no_already_order_list);
		
		title_text.setText(R.string.already_pay_order);
		topbar_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		order_list.setOnItemClickListener(this);
		// The current flag is used for this request, then cleared at once, so the next view
		// creation does not force a refresh.
		getMyOrderList(needRefresh);
		
		needRefresh = false;
		return view;
	}
	public void setNeedRefresh(boolean needRefresh){
		this.needRefresh = needRefresh;
	}
	
	private void startFragement(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.content_layout, fragment);
		fragmentTransaction.commit();
	}
	private void getMyOrderList(boolean isRefresh){
		Action action = ActionImpl.newInstance(getActivity());
		// The user id comes from UserInfoStore, and orderStatus fixes the query to paid orders.
		action.getOrderList(UserInfoStore.getUserInfo(getActivity()).getUserId(), orderStatus, isRefresh, new GetAlreadyPayListActionCallback(getActivity()));
	}

	private class GetAlreadyPayListActionCallback extends ResultHandler.DefaultResultHandlerCallback{

		public GetAlreadyPayListActionCallback(Context context) {
			super(context);
		}
		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			if(result!=null){
				// A null list only shows a toast; an empty list still gets an adapter.
				List<OrderDetail> payList = result.getResponseList(OrderDetail.class);
				if(payList==null){
					Toast.shortToast(getActivity(), "没有数据");
				}else{
					// The handler is passed in so rows can ask this fragment to open grading.
					alreadyPayListAdapter = new AlreadyPayListAdapter(getContext(), payList,handler);
					order_list.setAdapter(alreadyPayListAdapter);
				}
			}
		}

		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			// The empty-state layout is shown only when rc2002 is reached.
			no_data_layout.setVisibility(View.VISIBLE);
		}
		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			// Failure only shows a toast and leaves the list as it was.
			Toast.shortToast(getActivity(), "获取订单失败");
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter, which exists only after a successful load.
		OrderDetail orderDetail = (OrderDetail)alreadyPayListAdapter.getItem(position);
		// The shared detail instance reads this new orderId in its next onCreateView.
		AlreadyPayDetailFragment alreadyPayDetailFragment = AlreadyPayDetailFragment.getInstance();
		Bundle bundle = new Bundle();
		bundle.putInt("orderId", orderDetail.getOrderId());
		alreadyPayDetailFragment.setArguments(bundle);
		startFragement(alreadyPayDetailFragment);

	}
}
