/*
 * Builds one search page per SearchRequest in the given list. Each page's title comes from the
 * request's name, and its fragment class from the request's type.
 */
package com.prinozo.bs.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prinozo.bs.bean.SearchRequest;
import com.prinozo.bs.fragment.SearchConsFragment;
import com.prinozo.bs.fragment.SearchHotLabelFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

	private List<SearchRequest> mSearchRequests = null;
	
	public MainPagerAdapter(FragmentManager fm,List<SearchRequest> mSearchRequests) {
		super(fm);
		this.mSearchRequests = mSearchRequests;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence cs = null;
		if(mSearchRequests != null){
			SearchRequest sc = mSearchRequests.get(position);
			cs = sc.getName();
		}
		// A missing list or a null name gives an empty title instead of null.
		if(cs == null){
			cs = "";
		}
		return cs;
	}
	
	
	@Override
	public int getCount() {
		// The list passed to the constructor sets the page count and must be non-null when this is
		// called.
		return mSearchRequests.size();
	}

	@Override
	public Fragment getItem(int position) {
		SearchRequest sc = mSearchRequests.get(position);
		// 按类型创建Fragment
		Fragment fragment = null;
		if(sc != null){
			switch (sc.getType()) {
			case SearchRequest.HOT_LABEL:
				fragment = new SearchHotLabelFragment();
				break;
			case SearchRequest.CON_SERVICE:
				fragment = new SearchConsFragment();
				break;
			default:
				break;
			}
		}
		return fragment;
	}

}
