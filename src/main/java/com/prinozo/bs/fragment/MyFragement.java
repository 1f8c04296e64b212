/*
 * Builds the account page: the user's name and photo, a favorite count, total and unread message
 * counts, and a count of orders waiting to be consumed, fetched from the server. onResume
 * refreshes the favorite count and calls init, which branches on UserInfoStore.isLogin. It either
 * fills in the user data and requests the order list, or resets the page to the logged-out look.
 * The shared flag isrefresh decides whether that request asks for fresh data. Taps go through one
 * listener that either pushes another fragment onto the back stack or starts the login screen. The
 * order callback fills in the count and may open WaiteExpendFragment when setShowWaitExpend was
 * called beforehand.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.LoginActivity;
import com.prinozo.bs.activity.MyDetailInfoActivity;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.Message;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.GsonUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFragement extends Fragment{

	/** Order status requested for the waiting-to-consume list */
	private static final int orderStatus = 2;
	
	/**
	 * Single shared instance handed out by getInstance, so the same fragment object and its fields
	 * are reused across visits.
	 */
	private static MyFragement instance = null;
	
	private ImageLoader imageloader = null;
	
	private PullToRefreshScrollView my_frm_scroll = null;
	
	private TextView name_text = null;
	
	private TextView detail_text = null;
	
	private Button btn_logout = null;
	
	private UserInfo userInfo = null;
	
	private LinearLayout my_order_layout = null;
	
	
	private LinearLayout waite_pay_order_layout = null;
	
	private LinearLayout already_pay_order_layout = null;
		
	private LinearLayout my_collect_layout = null;
	private TextView colloect_count_text = null;
		
	private LinearLayout waite_expend_layout = null;
	private TextView waite_expend_count_text = null;
	
	private ImageView photo_image = null;
	
	private TextView message_count_text = null;
	private TextView invisible_message_count_text = null;
	private FrameLayout new_msg_count_layout = null;
	private TextView new_msg_count_text = null;

	private LinearLayout my_message_layout = null;
	
	/**
	 * Passed to getOrderList as its refresh flag. It starts true so the first logged-in init asks
	 * for fresh data, is cleared after each logged-in init, and is set again by pull-to-refresh,
	 * logout and setRefresh.
	 */
	private boolean isrefresh = true;
	
	/**
	 * When true, the next rc2000 result that carries a non-null list opens WaiteExpendFragment and
	 * clears the flag; rc2002 also clears it.
	 */
	private boolean isShowWaitExpend = false;
	
	/**
	 * True only between onResume and onPause; notifyMessageDataChanged checks it so counts are not
	 * recomputed while the page is not showing.
	 */
	private boolean isshow = false;
	
	/**
	 * Last order list delivered by rc2000. It is null until then and set back to null by rc2002,
	 * and it is handed to WaiteExpendFragment as is.
	 */
	private List<OrderDetail> waiteexpendList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static MyFragement getInstance(){
		if(instance == null){
			instance = new MyFragement();
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Shared image loader taken from the application object; the cast holds only if the
		// application context is a BSApplication.
		imageloader = ((BSApplication)(getActivity().getApplicationContext())).getImageLoader();
		
		View view = inflater.inflate(R.layout.frm_my, null);
		my_frm_scroll = (PullToRefreshScrollView) view.findViewById(R.id.my_frm_scroll);
		// The page content is inflated separately and handed to the pull-to-refresh scroll view,
		// so every widget below is looked up in content_view rather than in view.
		View content_view = inflater.inflate(R.layout.my_frm_content,null);
		my_frm_scroll.setScrollContainer(content_view);
		
		name_text = (TextView) content_view.findViewById(R.id.name_text);
		detail_text = (TextView) content_view.findViewById(R.id.detail_text);
		btn_logout = (Button) content_view.findViewById(R.id.btn_logout);
		my_order_layout = (LinearLayout) content_view.findViewById(R.id.my_order_layout);
		waite_pay_order_layout = (LinearLayout) content_view.findViewById(R.id.waite_pay_order_layout);
		already_pay_order_layout = (LinearLayout) content_view.findViewById(R.id.already_pay_order_layout);
		my_collect_layout = (LinearLayout) content_view.findViewById(R.id.my_collect_layout);
		colloect_count_text = (TextView) content_view.findViewById(R.id.colloect_count_text);
		waite_expend_layout = (LinearLayout) content_view.findViewById(R.id.waite_expend_layout);
		waite_expend_count_text = (TextView) content_view.findViewById(R.id.waite_expend_count_text);
		photo_image = (ImageView) content_view.findViewById(R.id.photo_image);
		message_count_text = (TextView) content_view.findViewById(R.id.message_count_text);
		invisible_message_count_text = (TextView) content_view.findViewById(R.id.invisible_message_count_text);
		new_msg_count_layout = (FrameLayout) content_view.findViewById(R.id.new_msg_count_layout);
		new_msg_count_text = (TextView) content_view.findViewById(R.id.new_msg_count_text);
		my_message_layout = (LinearLayout) content_view.findViewById(R.id.my_message_layout);
		
		// One listener instance serves every clickable item and switches on the view id.
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		name_text.setOnClickListener(btnOnClickListener);
		my_order_layout.setOnClickListener(btnOnClickListener);
		waite_pay_order_layout.setOnClickListener(btnOnClickListener);
		already_pay_order_layout.setOnClickListener(btnOnClickListener);
		btn_logout.setOnClickListener(btnOnClickListener);
		detail_text.setOnClickListener(btnOnClickListener);
		my_collect_layout.setOnClickListener(btnOnClickListener);
		waite_expend_layout.setOnClickListener(btnOnClickListener);
		my_message_layout.setOnClickListener(btnOnClickListener);
		
		my_frm_scroll.setOnRefreshListener(new MyScrollOnRefreshListener());
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isshow = true;
		DBHandler dbHandler = new DBHandler(getActivity());
		// Favorites are counted on each resume rather than once in onCreateView, so coming back
		// from the favorites screen shows the current number.
		ArrayList<HashMap<String, String>> favoritelist = dbHandler.queryFavorite("content_type=?", new String[] {"1"});
		colloect_count_text.setText(Integer.toString(favoritelist.size()));
		init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isshow = false;
	}
	
	/**
	 * Hook for other code to refresh the message counts. It does nothing between onPause and
	 * onResume; onResume recounts through init.
	 */
	public void notifyMessageDataChanged(){
		if(isshow){
			InitMessageSize();
		}
	}
	
	private void init(){
		
		// Message counts are refreshed whether or not a user is logged in.
		InitMessageSize();
		
		if(UserInfoStore.isLogin(getActivity())){			
			userInfo = UserInfoStore.getUserInfo(getActivity());
			name_text.setText(userInfo.getUserName());
			detail_text.setVisibility(View.VISIBLE);
			btn_logout.setText(R.string.logout);
			imageloader.load(userInfo.getUserThumb(), photo_image);	
			
			// isrefresh is read here before it is cleared below, so only the first init after a
			// refresh request asks for fresh data.
			getWaiteExpendList(isrefresh);
			
			my_frm_scroll.setPullToRefreshEnabled(true);
			
			isrefresh = false;
		}
		else{
			detail_text.setVisibility(View.INVISIBLE);
			name_text.setText(R.string.click_to_login);
			btn_logout.setText(R.string.login);
			photo_image.setImageResource(R.drawable.icon_detail_photo_default);
			waite_expend_count_text.setText("0");
			
			// Pull-to-refresh is turned off while logged out; the logged-in branch turns it back
			// on.
			my_frm_scroll.setPullToRefreshEnabled(false);
		}
	}
	
	private void InitMessageSize(){
		DBHandler dbHandler = new DBHandler(getActivity());
		// Messages are stored as JSON in content_value of rows with content_type "2"; each one is
		// decoded only to check its read flag.
		ArrayList<HashMap<String, String>> messages = dbHandler.queryMessage("content_type=?", new String[]{"2"});
		int notreadcount = 0;
		for(int i = 0; i < messages.size(); i++){
			Message message = GsonUtils.fromJson(messages.get(i).get("content_value"), Message.class);
			if(message.isIsread() == false){
				notreadcount = notreadcount + 1;
			}
		}
		// Example: three stored messages with one unread show 3 in both total fields and 1 in the
		// badge. With none unread, the badge is hidden but keeps its space, because it is set to
		// INVISIBLE rather than GONE.
		message_count_text.setText(Integer.toString(messages.size()));
		invisible_message_count_text.setText(Integer.toString(messages.size()));
		if(notreadcount > 0){
			new_msg_count_text.setText(Integer.toString(notreadcount));
			new_msg_count_layout.setVisibility(View.VISIBLE);
		}
		else{
			new_msg_count_layout.setVisibility(View.INVISIBLE);
		}
	}
	
	private void getWaiteExpendList(boolean isRefresh){
		Action action = ActionImpl.newInstance(getActivity());
		// The result comes back through GetWaiteExpendListActionCallback. UserInfoStore must hold
		// a user here, which init checks before calling.
		action.getOrderList(UserInfoStore.getUserInfo(getActivity()).getUserId(), orderStatus, isRefresh, new GetWaiteExpendListActionCallback(getActivity()));
	}
	
	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent i = null;
			// The details, waiting-orders, order and logout items need a logged-in user and
			// otherwise open the login screen. The message and favorite items open without a login
			// check, and the name opens login only when logged out.
			switch (view.getId()) {
				case R.id.name_text:
					if(UserInfoStore.isLogin(getActivity()) == false)
						startLoginActivity();
					break;
				case R.id.detail_text:
					if (UserInfoStore.isLogin(getActivity())) {
						i = new Intent(getActivity(), MyDetailInfoActivity.class);
						startActivity(i);
					}
					else{
						startLoginActivity();
					}
					break;
				case R.id.waite_expend_layout:
					if (UserInfoStore.isLogin(getActivity())) {
						WaiteExpendFragment waiteExpendFragment = WaiteExpendFragment.getInstance();
						// Passes the last fetched list without requesting a new one; it is null
						// until the first rc2000 delivers a list.
						waiteExpendFragment.setWaiteexpendList(waiteexpendList);
						startFragement(waiteExpendFragment);
					}
					else{
						startLoginActivity();
					}
					break;
				case R.id.my_message_layout:
					MyMessageFragement myMessageFragement = MyMessageFragement.getInstance();
					startFragement(myMessageFragement);
					break;
				case R.id.my_collect_layout:
					startFragement(MyFavoriteFragement.getInstance());
					break;
				case R.id.my_order_layout: 
					if (UserInfoStore.isLogin(getActivity())) {
						MyOrderFragement myOrderFragement = MyOrderFragement.getInstance();
						myOrderFragement.setNeedRefresh(true);
						startFragement(myOrderFragement);
					}
					else {
						startLoginActivity();
					}
					break;
				case R.id.waite_pay_order_layout: 
					if (UserInfoStore.isLogin(getActivity())) {
						WaitePayOrderFragement waitePayOrderFragement = WaitePayOrderFragement.getInstance();
						waitePayOrderFragement.setNeedRefresh(true);
						startFragement(waitePayOrderFragement);
					}
					else {
						startLoginActivity();
					}
					break;
				case R.id.already_pay_order_layout: 
					if (UserInfoStore.isLogin(getActivity())) {
						AlreadyPayOrderFragement alreadyPayOrderFragement = AlreadyPayOrderFragement.getInstance();
						alreadyPayOrderFragement.setNeedRefresh(true);
						startFragement(alreadyPayOrderFragement);
					}
					else {
						startLoginActivity();
					}
					break;
				case R.id.btn_logout: 
					if (UserInfoStore.isLogin(getActivity())) {
						// After the stored user is cleared, init redraws the logged-out state.
						// isrefresh is then set so the next logged-in init asks for fresh order
						// data.
						UserInfoStore.clear(getActivity());
						init();
						isrefresh = true;
					}
					else {
						startLoginActivity();
					}
					break;
			}
		}

	}
	
	private class MyScrollOnRefreshListener implements PullToRefreshBase.OnRefreshListener{
		
		@Override
		public void onRefresh() {
			// Forces fresh data for this pull; init clears the flag again once the request is
			// sent.
			isrefresh = true;
			init();
		}

	}
	
	/**
	 * Swaps the given fragment into content_layout and records the swap on the back stack, so a
	 * popBackStack in the shown fragment returns to this page.
	 */
	private void startFragement(Fragment fragment){
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.content_layout, fragment);
		transaction.commit();
	}
	
	private void startLoginActivity(){
		Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
		startActivity(loginIntent);
	}
	
	private class GetWaiteExpendListActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public GetWaiteExpendListActionCallback(Context context) {
			super(context);
		}
		
		@Override
		public void rc2000(RequestEntity requestEntity, Result result) {
			super.rc2000(requestEntity, result);
			if(result != null){
				List<OrderDetail> payList = result.getResponseList(OrderDetail.class);
				if(payList != null){
					waiteexpendList = payList;
					waite_expend_count_text.setText(Integer.toString(waiteexpendList.size()));
					
					// The open is deferred to here so the waiting-orders screen gets the freshly
					// fetched list. Clearing the flag afterwards keeps later results from
					// reopening it.
					if(isShowWaitExpend){
						WaiteExpendFragment waiteExpendFragment = WaiteExpendFragment.getInstance();
						waiteExpendFragment.setWaiteexpendList(waiteexpendList);
						startFragement(waiteExpendFragment);
						isShowWaitExpend = false;
					}
				}
			}
			my_frm_scroll.onRefreshComplete();
		}

		@Override
		public void rc2002(RequestEntity requestEntity, Result result) {
			super.rc2002(requestEntity, result);
			// This outcome drops the cached list and any pending open request, and sets the count
			// to 0.
			waiteexpendList = null;
			waite_expend_count_text.setText("0");
			isShowWaitExpend = false;
			my_frm_scroll.onRefreshComplete();
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			// The cached list and count stay as they were; only a toast is shown and the refresh
			// indicator is stopped.
			Toast.shortToast(getActivity(), "获取订单失败");
			my_frm_scroll.onRefreshComplete();
		}
	}
	
	/**
	 * Lets other code make the next logged-in init request fresh order data.
	 */
	public void setRefresh(boolean isrefresh){
		this.isrefresh = isrefresh;
	}
	
	/**
	 * Asks that the next delivered order list also open WaiteExpendFragment.
	 */
	public void setShowWaitExpend(boolean isShowWaitExpend){
		this.isShowWaitExpend = isShowWaitExpend;
	}
	
}
