/*
 * Loads SearchConRequest entries from the server into a pull-to-refresh grid and reports taps to
 * the host activity. onCreateView sends a first request without refresh, and each pull calls
 * onRefresh, which requests again with refresh set. The isRefresh field carries that choice from
 * getCons into the callback. The callback clears the adapter before appending only on a refresh,
 * then resets the field. onAttach requires the host activity to implement
 * OnConServiceClickListener, and onItemClick forwards the tapped entry to it.
 */
package com.prinozo.bs.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.SearchConAdapter;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshGridView;

import java.util.List;

public class SearchConsFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener{
	
	private PullToRefreshGridView mPullToRefreshGridView = null;
	
	private GridView mGridView = null;
	
	private SearchConAdapter mAdapter = null;
	
	private OnConServiceClickListener mOnConServiceClickListener = null;
	
	/**
	 * Holds the refresh choice of the latest getCons call until its response is handled.
	 */
	private boolean isRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_searchcon, null);
		
		mPullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.fragment_searchcon_grid);
		mPullToRefreshGridView.setOnRefreshListener(this);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		
		mAdapter = new SearchConAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
		mGridView.setCacheColorHint(Color.WHITE);
		
		mGridView.setOnItemClickListener(this);
		
		// The first load appends to a freshly built, empty adapter, so nothing needs clearing.
		getCons(false);
		return v;
	}
	

	private void addCons(List<SearchConRequest> cons) {
		mAdapter.addCons(cons);
	}

	private void getCons(boolean isRefresh) {
		this.isRefresh = isRefresh;
		Action action = ActionImpl.newInstance(getActivity());
		action.getConSearchService(isRefresh, new ResultHandler.DefaultResultHandlerCallback(getActivity()) {
			@Override
			public void rc2000(final RequestEntity requestEntity, Result result) {
				super.rc2000(requestEntity, result);
				// Stops the pull indicator before the result is examined, so it also stops when no
				// list comes back.
				mPullToRefreshGridView.onRefreshComplete();
				List<SearchConRequest> cons = null;
				if (result != null) {
					cons = result.getResponseList(SearchConRequest.class);
				}
				
				if(cons == null) {
					Toast.shortToast(getActivity(), "获取标签失败");
				} else {
					if(SearchConsFragment.this.isRefresh) {
						// A pull replaces the grid contents; without this the new entries would be
						// appended after the old ones.
						SearchConsFragment.this.mAdapter.clear();
					}
					
					addCons(cons);
				}
				
				SearchConsFragment.this.isRefresh = false;
			};
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnConServiceClickListener = (OnConServiceClickListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's description so a host that does not implement the
			// interface fails at attach time.
			throw new ClassCastException(activity.toString()+"in not instance of OnConServiceClickListener");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchConRequest  cons = (SearchConRequest) mAdapter.getItem(position);
		if(mOnConServiceClickListener != null) {
			mOnConServiceClickListener.onConServiceClicked(cons);
		}
	}
	
	public static interface OnConServiceClickListener {
		public void onConServiceClicked(SearchConRequest cons);
	}

	@Override
	public void onRefresh() {
		getCons(true);
	}
	
}
