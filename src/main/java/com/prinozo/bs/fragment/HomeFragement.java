/*
 * Builds the home tab: a city picker, a search field that opens the search screen, a pager of tag
 * grids and a product list that grows page by page through pull-up. On each view creation it
 * resets paging, sets up the city label and product adapter, then requests the tags. Only a
 * successful tag response goes on to load the first product page and ask the host activity to
 * check its configuration. Later pull-ups fetch further pages of ten while the known total allows.
 * Taps on tags, products, the city bar or the search field each start the matching activity.
 */
package com.prinozo.bs.fragment;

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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.CityPickActivity;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.MerchantDetailActivity;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.activity.SearchActivity;
import com.prinozo.bs.activity.SearchWithHistoryActivity;
import com.prinozo.bs.adapter.ConsGridAdapter;
import com.prinozo.bs.adapter.HomeProduceAdapter;
import com.prinozo.bs.adapter.ViewPagerAdapter;
import com.prinozo.bs.app.BSSettings;
import com.prinozo.bs.bean.City;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragement extends Fragment{
	/**
	 * Created on the first getInstance call and returned by every later call, so paging fields and
	 * the refresh flag outlive individual views.
	 */
	private static HomeFragement instance = null;
	private PullToRefreshListView product_refresh_listview = null;
	private EditText activity_main_edit_search = null;
	private LayoutInflater inflater = null;
	private TextView activity_main_topbar_txt_city = null;
	private LinearLayout activity_main_topbar_llt_city = null;
	private ListView products_list = null;
	/**
	 * count is the page size and index the number of pages already added; a request starts at the
	 * 1-based offset index*count+1.
	 */
	private int count=10,index=0;
	/**
	 * -1 means the total is not yet known; the first successful product response sets it.
	 */
	private int totalCount = -1;	
	private HomeProduceAdapter homeProduceAdapter = null;
	/**
	 * Passed to the tag and product requests; cleared once the first product page has been
	 * requested, and set again only through setRefresh.
	 */
	private boolean isrefresh=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Lazily creates the shared instance on first use and returns that same object afterwards.
	 */
	public static HomeFragement getInstance(){
		if(instance==null){
			instance = new HomeFragement();
		}
		return instance;
	}
	
	/**
	 * Stores the flag used by the next getCons call and the product request it chains to.
	 */
	public void setRefresh(boolean isrefresh){
		this.isrefresh=isrefresh;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.frm_home, null);
		product_refresh_listview = (PullToRefreshListView)view.findViewById(R.id.product_refresh_listview);
		// With the header off only pull-up can trigger onRefresh, which is the single mode
		// ProductOnRefreshListener handles.
		product_refresh_listview.setHeaderEnable(false);
		product_refresh_listview.setOnRefreshListener(new ProductOnRefreshListener());		
		activity_main_edit_search = (EditText)view.findViewById(R.id.activity_main_edit_search);
		// TYPE_NULL stops the soft keyboard from opening, so the field behaves as a button whose
		// click opens the search-with-history screen.
		activity_main_edit_search.setInputType(InputType.TYPE_NULL);		
		activity_main_topbar_txt_city=(TextView)view.findViewById(R.id.activity_main_topbar_txt_city);
		activity_main_topbar_llt_city=(LinearLayout)view.findViewById(R.id.activity_main_topbar_llt_city);
		products_list = product_refresh_listview.getRefreshableView();
		products_list.setBackgroundColor(Color.WHITE);
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		activity_main_topbar_llt_city.setOnClickListener(btnOnClickListener);
		activity_main_edit_search.setOnClickListener(btnOnClickListener);
		products_list.setOnItemClickListener(new ProduceItemOnClickListener());
		// The singleton keeps index and totalCount from an earlier view; resetting them makes the
		// new, empty adapter start again from offset 1.
		index=0;
		totalCount=-1;	
		// initParams must run before getCons, because the tag and product callbacks use
		// homeProduceAdapter, which it creates.
		initParams();
		getCons(isrefresh);
		return view;
	}
	
	/**
	 * 获取商品列表
	 * @param isRefresh
	 */
	private void getProducts(boolean isRefresh){
		Action action= ActionImpl.newInstance(getActivity());
		// Example: with count 10 and index 2 the request asks for 10 items starting at 21.
		action.getProducesList(null, count, index*count+1, isRefresh, new ResultHandler.DefaultResultHandlerCallback(getActivity()){
			
			@Override
			public void rc999(RequestEntity request, Result response) {
				product_refresh_listview.onRefreshComplete();
				Toast.shortToast(getActivity(), "获取商品失败");
			}


			@Override
			public void rc2002(RequestEntity request, Result response) {
				product_refresh_listview.onRefreshComplete();
				// A no-data reply disables the footer, so pull-up stops being offered.
				product_refresh_listview.setFooterEnable(false);
				Toast.shortToast(getActivity(), "没有数据");
			}


			@Override
			public void rc2000(RequestEntity request, Result response) {
				super.rc2000(request,response);	
				if(response!=null){
					// The total is parsed only while still unknown, so later pages cannot change
					// it.
					if(totalCount==-1){	
						try {
							totalCount=Integer.parseInt(response.getCount());
						} catch (Exception e) {
							e.printStackTrace();
							// An unparsable count becomes 0, which makes the load-more check fail
							// on every later pull-up.
							totalCount=0;	
						}				
					}					
					List<ShortProduceInfo> plist =response.getResponseList(ShortProduceInfo.class);
					// index advances only when a list was parsed, so after an empty parse the next
					// pull-up asks for the same offset again.
					if(plist!=null){
						index++;
						addproducts(plist);
					}
				}
				product_refresh_listview.onRefreshComplete();
			}
		});
	}

	/**
	 * 初始化参数
	 */
	private void initParams(){
		//初始化城市
		City lastCity=BSSettings.CitySetting.getLastCity(getActivity());
		// A saved city is shown only if it exists and reports itself available; otherwise the
		// label prompts the user to choose one.
		if(lastCity!=null&&lastCity.isAvaliable()){
			activity_main_topbar_txt_city.setText(lastCity.getName());
		}else{
			activity_main_topbar_txt_city.setText("请选择城市");				
		}			
		//初始化商品列表
		homeProduceAdapter = new HomeProduceAdapter(getActivity());
		products_list.setAdapter(homeProduceAdapter);
	}
	
	/**
	 * 获取标签
	 * @param isRefresh
	 */
	private void getCons(boolean isRefresh){
		Action action = ActionImpl.newInstance(getActivity());
		// Products are fetched only from this success path, so when the tags fail the product list
		// stays empty.
		action.getConSearchService(isRefresh,new ResultHandler.DefaultResultHandlerCallback(getActivity()){

			@Override
			public void rc2000(RequestEntity request, Result response) {
				super.rc2000(request,response);
				List<SearchConRequest> cons = null;
				if(response!=null){
					cons = response.getResponseList(SearchConRequest.class);	
				}
				if(cons==null){					
					Toast.shortToast(getActivity(), "获取标签失败");
				}else{
					// Tag pages are built before products are requested, so the adapter already
					// holds the pager when rows arrive.
					initConsViewPager(cons);
					// The current isrefresh value goes to the product request before the next line
					// clears it; this callback reads the field, not the isRefresh argument.
					getProducts(isrefresh);
					// The following cast requires the host activity to be a HomeActivity.
					isrefresh=false;
					//检测服务配置信息
					((HomeActivity)getActivity()).checkConfig();
				}
			}
			
		});
	}
	
	/**
	 * 添加商品
	 * @param plist
	 */
	private void addproducts(List<ShortProduceInfo> plist){	
		homeProduceAdapter.addProduceslist(plist);
	}
	
	/**
	 * 初始化标签ViewPager
	 * @param cons
	 */
	private void initConsViewPager(List<SearchConRequest> cons){
		ArrayList<View> views=new ArrayList<View>();
		ArrayList<List<SearchConRequest>> conslist = new ArrayList<List<SearchConRequest>>();
		// Tags are split into pages of eight: 19 tags give ranges 0–8, 8–16 and 16–19, so the last
		// page holds 3.
		int onepagecount=8;
		for(int i=0;i<cons.size();){		
			if(cons.size()<(i+onepagecount)){
				// Fewer than eight tags remain, so the tail goes into one page and i jumps to the
				// end, ending the loop.
				conslist.add(cons.subList(i, cons.size()));
				i=cons.size();
			}else{
				conslist.add(cons.subList(i, i+onepagecount));
				i=i+onepagecount;
			}
		}
		
		// Each page becomes its own GridView with its own adapter, and its click listener keeps
		// that adapter so a position resolves within its page.
		for(int j=0;j<conslist.size();j++){
			GridView gridView = (GridView)inflater.inflate(R.layout.home_vp_gridview, null);
			ConsGridAdapter gridAdapter = new ConsGridAdapter(getActivity(),conslist.get(j));
			gridView.setAdapter(gridAdapter);
			gridView.setOnItemClickListener(new GridViewOnItemClickListener(gridAdapter));
			gridView.setSelection(0);
			views.add(gridView);
		}
		
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
		// The product adapter receives the pager adapter rather than a view in this layout.
		homeProduceAdapter.setConsViewPagerAdapter(viewPagerAdapter);
	}
	
	/**
	 * 处理点击了标签操作事件
	 * @param con
	 */
	private void toHandleConClick(SearchConRequest con){
		// Chooses the screen by tag type; a type matching none of the three cases does nothing.
		switch(con.getIntConesType()){
		case SearchConRequest.BUSINESS_LIST_TYPE:
			Intent searchintent = new Intent(getActivity(),SearchActivity.class);
			searchintent.putExtra("SearchResultActivity_intent_data", con);
			startActivity(searchintent);
			getActivity().overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_alpha_out);
			break;
		case SearchConRequest.BUSINESS_DETAIL_TYPE:
			Intent merchantIntent=new Intent(getActivity(),MerchantDetailActivity.class);
			merchantIntent.putExtra("varBusinessEnterId", con.getVarSearchKey());
			startActivity(merchantIntent);
			break;
		case SearchConRequest.BUSINESS_PRODUCE_DETAIL_TYPE:
			Intent produceIntent=new Intent(getActivity(),ProduceDetailActivity.class);
			// Integer.valueOf throws NumberFormatException when the search key is not a decimal
			// number.
			produceIntent.putExtra("productId",Integer.valueOf(con.getVarSearchKey()));			
			startActivity(produceIntent);
			break;
		}
	}
	
	/**
	 * 到城市选择列表
	 */
	private void toCityPick(){
		Intent intent= new Intent(getActivity(),CityPickActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_bottom,R.anim.activity_alpha_out);
		// The host activity is finished after the city picker starts, so Back does not return to
		// this home screen.
		getActivity().finish();
	}
	
	/**
	 * 跳转到集搜页面
	 */
	private void toSearchWithHistory(){
		Intent intent = new Intent(getActivity(),SearchWithHistoryActivity.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_bottom,R.anim.activity_alpha_out);
	}
	
	private class ProductOnRefreshListener implements PullToRefreshBase.OnRefreshListener{

		@Override
		public void onRefresh() {
			switch (product_refresh_listview.getCurrentMode()) {
			case PullToRefreshBase.MODE_PULL_UP_TO_REFRESH: // pull up: load more
				// Loads more while the total is unknown or exceeds the items requested so far;
				// with a total of 25, index 2 fetches from 21, while index 3 (30) shows the
				// no-more toast.
				if(totalCount>index*count||totalCount==-1){
					getProducts(true);
				}else{
					Toast.shortToast(getActivity(), "没有更多数据");
					product_refresh_listview.onRefreshComplete();
				}						
				break;
			}
		}
		
	}
	
	/**
	 * 标签GridViewItem点击事件
	 */
	private class GridViewOnItemClickListener implements AdapterView.OnItemClickListener{	
		
		private ConsGridAdapter gridAdapter = null;
		
		public GridViewOnItemClickListener(ConsGridAdapter gridAdapter) {
			super();
			this.gridAdapter = gridAdapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			toHandleConClick((SearchConRequest)gridAdapter.getItem(position));
		}
		
	}
	
	private class ProduceItemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// id 0 is ignored and id N maps to adapter item N-1.
			if(id>0){
				ShortProduceInfo producesResponse=(ShortProduceInfo) homeProduceAdapter.getItem((int)(id-1));
				Intent intent=new Intent(getActivity(),ProduceDetailActivity.class);
				intent.putExtra("productId",producesResponse.getProductId());
				startActivity(intent);
			}
		}
		
	}
	
	private class BtnOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Routes the city bar and the search field, the two views that share this listener.
			switch(v.getId()){
			case R.id.activity_main_topbar_llt_city:
				toCityPick();
				break;
			case R.id.activity_main_edit_search:
				toSearchWithHistory();
				break;
			}
		}
		
	}
}
