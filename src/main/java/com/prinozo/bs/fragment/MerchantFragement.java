/*
 * Shows the merchant tab: a paged merchant list with pull-down reload and pull-up load more, plus
 * a search field that opens the search screen. Each request goes through getMarchantList, which
 * checks the known total before asking for the next page of ten. InnerResultCallback carries a
 * REFRESH or LOADMORE flag into addMerchantResult, which resets or appends the list the adapter
 * shows. The shared paging fields index and totalCount are reset by view creation and by
 * pull-down.
 */
package com.prinozo.bs.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.MerchantDetailActivity;
import com.prinozo.bs.activity.SearchWithHistoryActivity;
import com.prinozo.bs.adapter.MerchantListAdapter;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MerchantFragement extends Fragment{
	private static MerchantFragement instance = null;
	private EditText activity_main_edit_search=null;
	private LinearLayout fragment_searchresult_nodata_layout=null;
	private PullToRefreshListView fragment_searchresult_listview = null;
	private ListView merchantList = null;
	/**
	 * Page size and pages loaded; a request starts at index*count+1, e.g. 11 once one page is in.
	 */
	private int count=10,index=0;
	private int totalCount = -1;	
	/**
	 * The adapter is built over this same list, so clearing or extending it and then notifying the
	 * adapter updates the display.
	 */
	private ArrayList<SearchResultResponse> merchantdatalist=null;
	private MerchantListAdapter merchantListAdapter = null;
	private boolean isrefresh=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns the one shared instance, creating it on first call.
	 */
	public static MerchantFragement getInstance(){
		if(instance==null){
			instance = new MerchantFragement();
		}
		return instance;
	}
	
	public void setRefresh(boolean isrefresh){
		this.isrefresh=isrefresh;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_merchant, null);
		activity_main_edit_search=(EditText)view.findViewById(R.id.activity_main_edit_search);
		// TYPE_NULL keeps the keyboard closed; a click on the field opens the search screen
		// instead.
		activity_main_edit_search.setInputType(InputType.TYPE_NULL);
		fragment_searchresult_nodata_layout=(LinearLayout)view.findViewById(R.id.fragment_searchresult_nodata_layout);
		fragment_searchresult_listview=(PullToRefreshListView)view.findViewById(R.id.fragment_searchresult_listview);
		merchantList = fragment_searchresult_listview.getRefreshableView();
		merchantList.setBackgroundColor(Color.WHITE);
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		activity_main_edit_search.setOnClickListener(btnOnClickListener);
		fragment_searchresult_listview.setOnRefreshListener(new MerchantListOnRefreshListener());
		merchantdatalist=new ArrayList<SearchResultResponse>();
		merchantListAdapter=new MerchantListAdapter(getActivity(),merchantdatalist);		
		merchantList.setAdapter(merchantListAdapter);
		// The singleton keeps paging values from an earlier view; resetting them makes the first
		// request start at offset 1 with an unknown total.
		index=0;
		totalCount=-1;		
		// The first load uses REFRESH, so the response sets the total and replaces any list
		// contents.
		getMarchantList(InnerResultCallback.REFRESH);
		merchantList.setOnItemClickListener(new MerchantListOnItemClickListener());
		return view;
	}
	
	/**
	 * 获取商家列表
	 */
	private void getMarchantList(int flag) {
		// Requests only while the total is unknown or above the items requested so far; with a
		// total of 15 and index 2, 15 > 20 fails and the no-more toast appears.
		if(totalCount==-1||totalCount>index*count){
			Action action= ActionImpl.newInstance(getActivity());
			action.getMerchantList(count,index*count+1, isrefresh,new InnerResultCallback(getActivity(),flag));
			// Cleared after each request; both pull handlers set it again before calling here.
			isrefresh=false;
		}else{
			fragment_searchresult_listview.onRefreshComplete();
			Toast.shortToast(getActivity(), "没有更多结果");
		}
	}
	
	/**
	 * 跳转到集搜页面
	 */
	private void toSearchWithHistory(){
		Intent intent = new Intent(getActivity(),SearchWithHistoryActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_bottom,R.anim.activity_alpha_out);
	}
	
	/**
	 * 添加商家列表返回结果
	 * @param result
	 * @param flag
	 */
	public void addMerchantResult(Result result, int flag) {
		
		if (result != null) {

			switch (flag) {
			case InnerResultCallback.REFRESH:
				// The total is read only once per reload cycle; a parse failure makes it 0, which
				// blocks any further loading until the next pull-down.
				if (totalCount == -1) {
					try {
						totalCount = Integer.parseInt(result.getCount());
					} catch (Exception e) {
						e.printStackTrace();
						totalCount = 0;
					}
				}			
				// REFRESH replaces the shown rows; LOADMORE keeps them and appends.
				merchantdatalist.clear();
				break;
			case InnerResultCallback.LOADMORE:				
				break;
			}
			
			List<SearchResultResponse> responseList = result.getResponseList(SearchResultResponse.class);
			
			// index advances only for a parsed list, so the next request's offset moves on by one
			// page.
			if (responseList != null) {
				merchantdatalist.addAll(responseList);
				merchantListAdapter.notifyDataSetChanged();
				index++;
			}
		}
	}
	
	private class MerchantListOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position is shifted by one before the lookup, so list position 1 maps to adapter
			// item 0.
			SearchResultResponse sResponse=(SearchResultResponse)merchantListAdapter.getItem(position-1);
			Intent intent = new Intent(getActivity(),MerchantDetailActivity.class);
			intent.putExtra("varBusinessEnterId", sResponse.getVarBusinessEnterId());
			startActivity(intent);
		}
		
	}
	
	/**
	 * 结果回调
	 * 
	 */
	private class InnerResultCallback extends ResultHandler.DefaultResultHandlerCallback {

		/**
		 * Distinct values that select reset or append handling in addMerchantResult.
		 */
		public static final int REFRESH = 5;
		public static final int LOADMORE = 6;
		private int flag = REFRESH;

		public InnerResultCallback(Context context, int flag) {
			super(context);
			this.flag = flag;
		}

		@Override
		public void rc999(RequestEntity request, Result response) {
			super.rc999(request, response);
			fragment_searchresult_listview.onRefreshComplete();
			Toast.shortToast(getActivity(), "获取商家列表失败");
		}

		@Override
		public void rc2000(RequestEntity request, Result response) {
			super.rc2000(request, response);
			fragment_searchresult_listview.onRefreshComplete();
			// Any success hides the no-data panel and shows the list again.
			fragment_searchresult_nodata_layout.setVisibility(View.GONE);	
			fragment_searchresult_listview.setVisibility(View.VISIBLE);
			addMerchantResult(response, flag);
		}

		@Override
		public void rc2002(RequestEntity request, Result response) {
			super.rc2002(request, response);
			fragment_searchresult_listview.onRefreshComplete();
			// Only a reload switches to the no-data panel; during load more the rows already shown
			// stay visible.
			if (flag == REFRESH) { // 加载更多时已有的列表保留
				fragment_searchresult_nodata_layout.setVisibility(View.VISIBLE);
				fragment_searchresult_listview.setVisibility(View.GONE);
			}
			// Still passed on, so a REFRESH with no data also clears the old rows.
			addMerchantResult(response, flag);
		}
	}
	
	/**
	 * 商家列表刷新监听器
	 *
	 */
	private class MerchantListOnRefreshListener implements PullToRefreshBase.OnRefreshListener{

		@Override
		public void onRefresh() {
			switch (fragment_searchresult_listview.getCurrentMode()) {
			case PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH: // pull down: reload from start
				// Pull-down starts over: offset back to 1 and the total re-read from the response.
				index=0;
				totalCount=-1;
				isrefresh=true;
				getMarchantList(InnerResultCallback.REFRESH);
				break;
			case PullToRefreshBase.MODE_PULL_UP_TO_REFRESH: // pull up: load more
				// Load more keeps index and totalCount, so getMarchantList decides whether another
				// page exists.
				isrefresh=true;
				getMarchantList(InnerResultCallback.LOADMORE);
				break;
			}
		}
		
	}
	
	private class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.activity_main_edit_search:
				toSearchWithHistory();
				break;
			}			
		}
		
	}
}
