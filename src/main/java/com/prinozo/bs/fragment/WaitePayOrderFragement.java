/*
 * Fetches the current user's orders with status 0 when the view is built, and shows them in a list
 * or an empty-state layout. The request goes through ActionImpl, and GetWaitPayListActionCallback
 * handles the reply by status code. Each list adapter gets the fragment's Handler, which receives
 * a tapped row index in msg.what and opens a detail fragment for that order. One shared instance
 * comes from getInstance, so needRefresh and the last list persist across view recreations.
 */
package com.prinozo.bs.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.WaitPayListAdapter;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.List;

/**
 * 代付款订单列表Fragement
 */
public class WaitePayOrderFragement extends Fragment{
	
	/**
	 * Status code sent with every list request from this fragment; it never changes.
	 */
	private final static int orderStatus =0;
	/**
	 * Created on the first getInstance call and reused afterwards, so field values outlive each
	 * view.
	 */
	private static WaitePayOrderFragement instance = null;
	private TextView title_text = null;
	private Button topbar_btn_back = null;
	private ListView order_list = null;
	/**
	 * Sent as the refresh flag by the first onCreateView and then cleared; later views request
	 * with false unless setNeedRefresh(true) is called before them.
	 */
	private boolean needRefresh =true;
	/**
	 * Last list received on code 2000; the handler indexes it by row number, so it must hold the
	 * list the adapter was built from.
	 */
	private List<OrderDetail> waitepayList = null ;
	private TextView hava_no_data = null;
	private LinearLayout no_data_layout = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static WaitePayOrderFragement getInstance()
	{
		if(instance == null)
		{
			instance = new WaitePayOrderFragement();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.frm_myorder, null);
		title_text = (TextView) view.findViewById(R.id.title_text);
		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		order_list = (ListView) view.findViewById(R.id.order_list);
		no_data_layout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		hava_no_data = (TextView) view.findViewById(R.id.hava_no_data);
		hava_no_data.setText(R.string.you_have_no_waite_order_list);
		title_text.setText(R.string.waite_pay_order);
		topbar_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the previous back-stack entry instead of closing the activity.
				getFragmentManager().popBackStack();
			}
		});
		// The list is requested on every view creation; only the flag differs, true the first time
		// and false after.
		getMyOrderList(needRefresh);
		needRefresh =false;
		return view;
	}

	/**
	 * Call before the view is recreated so the next request asks for a refresh.
	 */
	public void setNeedRefresh(boolean needRefresh){
		this.needRefresh = needRefresh;
	}
	/**
	 * 获取订单列表
	 * @param isRefresh 
	 */
	private void getMyOrderList(boolean isRefresh)
	{
		Action action = ActionImpl.newInstance(getActivity());
		// The reply is delivered to GetWaitPayListActionCallback, which fills order_list or shows
		// the empty layout.
		action.getOrderList(UserInfoStore.getUserInfo(WaitePayOrderFragement.this.getActivity()).getUserId(),orderStatus,isRefresh,new GetWaitPayListActionCallback(WaitePayOrderFragement.this.getActivity()));
	}
	
	//fragement的切换
	private void startFragement(Fragment fragement) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();// 开启一个事物
		// Keeping this list on the back stack lets the detail screen's back action return here.
		ft.addToBackStack(null); // 将当前fragement加入到返回栈中
		ft.replace(R.id.content_layout, fragement).commit();
	}
	
	//待付款订单列表的Callback
	private class GetWaitPayListActionCallback  extends ResultHandler.DefaultResultHandlerCallback
	{

		public GetWaitPayListActionCallback(Context context) {
			super(context);
		}
		
		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			// A null result ends handling after the default handler has run; a null list only
			// raises a toast and leaves any earlier adapter in place.
			super.rc2000(requestEntity, result);
			if(result == null)
			{
				return;
			}
			List<OrderDetail> payList = result.getResponseList(OrderDetail.class);
			if(payList == null)
			{
				Toast.shortToast(WaitePayOrderFragement.this.getActivity(), "没有数据");
			}
			else
			{
				waitepayList = payList;
				// A fresh adapter is built each time, and it gets the handler so row taps post
				// their index back here.
				WaitPayListAdapter waitPayListAdapter = new WaitPayListAdapter(getContext(),waitepayList,handler);
				order_list.setAdapter(waitPayListAdapter);
			}
			
		}
		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			// Code 2002 reveals the empty-list layout; the list view itself is not cleared.
			no_data_layout.setVisibility(View.VISIBLE);
		}
		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			// Any code routed to rc999 is reported as a failed order fetch after the default
			// handling.
			Toast.shortToast(WaitePayOrderFragement.this.getActivity(), "获取订单失败");
		}
	}
	
	//进入待付款详情
	@SuppressLint("HandlerLeak") 
	private Handler handler  = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the tapped row position; for example what = 2 opens the order from
			// waitepayList.get(2), passed on as orderId.
			int index  = msg.what;
			WaitPayDetailFragment waitPayDetailFragment = WaitPayDetailFragment.getInstance();
			Bundle bundle= new Bundle();
			bundle.putInt("orderId", waitepayList.get(index).getOrderId());
			waitPayDetailFragment.setArguments(bundle);
			startFragement(waitPayDetailFragment);
			
		}
	};
}
