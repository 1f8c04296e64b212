/*
 * One page of the home-page service tag grid, using the same cells as SearchConAdapter and filled
 * with the given list at construction.
 */
package com.prinozo.bs.adapter;

import android.content.Context;

import com.prinozo.bs.bean.SearchConRequest;

import java.util.List;

/**
 * 首页便民服务标签网格（一页）的适配器：单元格与 SearchConAdapter 的相同
 */
public class ConsGridAdapter extends SearchConAdapter {

	public ConsGridAdapter(Context context, List<SearchConRequest> cons) {
		super(context);
		addCons(cons);
	}
}
