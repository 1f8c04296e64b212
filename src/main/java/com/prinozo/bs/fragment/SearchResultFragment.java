/*
 * Runs a paged search for one SearchRequest passed in the fragment arguments and lists the results
 * in a pull-to-refresh list. The request's type picks the hot-label, service or keyword search
 * call. Each page asks for count items starting at index * count + 1. A pull-down resets index and
 * replaces the list, while a pull-up appends and advances index until totalCount, taken from each
 * response, is reached. InnerResultCallback tags each request as REFRESH or LOADMORE so the
 * response handler knows whether to clear the adapter. The host activity receives result taps and
 * taps on the empty-state view.
 */
package com.prinozo.bs.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.SearchResultAdapter;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.bean.SearchHotLabelRequest;
import com.prinozo.bs.bean.SearchKeyWordsRequest;
import com.prinozo.bs.bean.SearchRequest;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshListView;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, View.OnClickListener{
	
		/**
		 * Key under which callers store the SearchRequest in the arguments Bundle; onCreate reads
		 * it back.
		 */
		public static final String BUNDLE_DATA = "SearchResultFragment_bundle_data";
		private SearchRequest mSearchRequest;
		
		private View v = null;
		private LinearLayout mNoMessageLayout = null;
		private ImageView mAddMessageButton = null;
		
		private PullToRefreshListView mPullToRefreshListView = null;
		
		private ListView mListView = null;
		
		private SearchResultAdapter mSearchResultAdapter = null;
		
		/**
		 * Page size, zero-based page number and the total reported by the server; totalCount
		 * starts at 10, so only one page is assumed until a response says otherwise.
		 */
		private int count = 10;
		private int index = 0;
		private int totalCount = 10;
		
		private OnSearchResultClickListener onSearchResultClickListener;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Bundle bundle = getArguments();
			if(bundle != null) {
				// search reads mSearchRequest without a null check, so the fragment must be
				// created with arguments holding a SearchRequest under BUNDLE_DATA.
				mSearchRequest = (SearchRequest) bundle.getSerializable(BUNDLE_DATA);
			}
			mSearchResultAdapter = new SearchResultAdapter(getActivity());
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			v = inflater.inflate(R.layout.fragment_searchresult, null);
			
			mNoMessageLayout = (LinearLayout) v.findViewById(R.id.fragment_searchresult_nodata_layout);
			mAddMessageButton = (ImageView) v.findViewById(R.id.fragment_searchresult_btn_add);
			mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.fragment_searchresult_listview);
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setBackgroundColor(Color.WHITE);
			mPullToRefreshListView.setOnRefreshListener(this);
			mAddMessageButton.setOnClickListener(this);
			mNoMessageLayout.setOnClickListener(this);
			
			mListView.setAdapter(mSearchResultAdapter);
			mListView.setOnItemClickListener(this);
			
			search(InnerResultCallback.REFRESH, true);
			return v;
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				onSearchResultClickListener = (OnSearchResultClickListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()+"in not instance of OnSearchResultClickListener");
			}
		}

		private void search(int flag, boolean isRefresh) {
			int type = mSearchRequest.getType();
			Action action = ActionImpl.newInstance(getActivity());
			// Converts the zero-based page into a one-based start position: with count 10, page 0
			// starts at 1 and page 2 at 21.
			int searchIndex = index * count + 1;
			switch (type) {
			case SearchRequest.HOT_LABEL:
				// The cast relies on the type code matching the subclass stored in the arguments.
				SearchHotLabelRequest request_hot_label = (SearchHotLabelRequest) mSearchRequest;
				action.searchByHotLabel(request_hot_label.getIntLabelId(), count, searchIndex, isRefresh, new InnerResultCallback(getActivity(), flag));
				break;
			case SearchRequest.CON_SERVICE:
				SearchConRequest request_cons = (SearchConRequest) mSearchRequest;
				action.searchByCons(request_cons.getIntConesId(), count, searchIndex, isRefresh, new InnerResultCallback(getActivity(), flag));
				break;
			case SearchRequest.KEY_WORDS:
				SearchKeyWordsRequest request_key_words = (SearchKeyWordsRequest) mSearchRequest;
				action.searchByKeyWords(request_key_words.getArg1(), count, searchIndex, isRefresh, new InnerResultCallback(getActivity(), flag));
				break;
			default:
				// Other type codes send no request.
				break;
			}
		}
		
		private class InnerResultCallback extends ResultHandler.DefaultResultHandlerCallback {

			/**
			 * Two distinct tags that select the branch in addSearchResult and the no-data handling
			 * in rc2002.
			 */
			public static final int REFRESH = 5;
			public static final int LOADMORE = 6;
			
			private int flag = REFRESH;
			
			public InnerResultCallback(Context context, int flag) {
				super(context);
				this.flag = flag;
			}

			@Override
			public void rc2000(RequestEntity requestEntity, Result result) {
				super.rc2000(requestEntity, result);
				mPullToRefreshListView.onRefreshComplete();
				
				// A successful response hides the empty-state view that an earlier 2002 response
				// may have shown.
				mNoMessageLayout.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				
				addSearchResult(result, flag);
			}

			@Override
			public void rc2002(RequestEntity requestEntity, Result result) {
				super.rc2002(requestEntity, result);
				mPullToRefreshListView.onRefreshComplete();
				if (flag == REFRESH) { // 加载更多时已有的结果保留
					mNoMessageLayout.setVisibility(View.VISIBLE);
				
					mPullToRefreshListView.setVisibility(View.GONE);
				}
				
				// Still passed on, so the total count and any list in the 2002 result are applied,
				// and a REFRESH clears the old rows.
				addSearchResult(result, flag);
			}

			@Override
			public void rc999(RequestEntity requestEntity, Result result) {
				super.rc999(requestEntity, result);
				// Only the pull indicator is reset; the rows and totalCount are left unchanged.
				mPullToRefreshListView.onRefreshComplete();
			}
			
		}
		
		private void addSearchResult(Result result, int flag) {
			if(result != null) {
				try {
					// The count arrives as a string; a value that does not parse resets totalCount
					// to 10 and returns before the adapter is touched, so even a refresh keeps the
					// old rows.
					totalCount = Integer.parseInt(result.getCount());
				} catch (Exception e) {
					e.printStackTrace();
					totalCount = 10;
					return;
				}
				
				switch (flag) {
				case InnerResultCallback.REFRESH:
					// Only a refresh clears; LOADMORE appends to what is already shown.
					mSearchResultAdapter.clear();
					break;

				default:
					break;
				}
				
				List<SearchResultResponse> responseList = result.getResponseList(SearchResultResponse.class);
				if(responseList != null) {
					mSearchResultAdapter.addSearchResultResponse(responseList);
				}
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表带有刷新头部，位置需减一
			SearchResultResponse response = (SearchResultResponse) mSearchResultAdapter.getItem(position - 1);
			if(onSearchResultClickListener != null) {
				onSearchResultClickListener.onSearchResultClicked(response);
			}
		}
		
		private void loadMore() {
			// Stops when the next page would start past the total: with count 10 and totalCount
			// 25, pages 1 and 2 load, then (2+1)*10 = 30 >= 25 shows the toast.
			if((index + 1) * count >= totalCount) {
				Toast.shortToast(getActivity(), "没有更多搜索结果");
				mPullToRefreshListView.onRefreshComplete();
			} else {
				index ++;
				// LOADMORE keeps the existing rows, while isRefresh is still passed as true to the
				// action, the same as for a pull-down.
				search(InnerResultCallback.LOADMORE, true);
			}
		}

		@Override
		public void onRefresh() {
			switch (mPullToRefreshListView.getCurrentMode()) {
			case PullToRefreshBase.MODE_PULL_DOWN_TO_REFRESH:
				// A pull-down restarts paging from the first page before the request is sent.
				index = 0;
				search(InnerResultCallback.REFRESH, true);
				break;
			case PullToRefreshBase.MODE_PULL_UP_TO_REFRESH:
				loadMore();
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_searchresult_btn_add:
			// Both the add button and the empty-state layout hand the original request back to the
			// host.
			case R.id.fragment_searchresult_nodata_layout:
				if(onSearchResultClickListener != null) {
					onSearchResultClickListener.onSearchNoResultToEditClicked(mSearchRequest);
				}
				break;
			default:
				break;
			}
		}
		
		public static interface OnSearchResultClickListener {
			void onSearchResultClicked(SearchResultResponse response);
			void onSearchNoResultToEditClicked(SearchRequest request);
		}
}
