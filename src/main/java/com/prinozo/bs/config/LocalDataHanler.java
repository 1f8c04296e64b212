/*
 * Supplies the default home-page search categories without any server call. Each call returns a
 * new list holding a hot-label request followed by a convenience-service request.
 */
package com.prinozo.bs.config;

import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.bean.SearchHotLabelRequest;
import com.prinozo.bs.bean.SearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地默认数据
 */
public class LocalDataHanler {

	/**
	 * @return 首页的搜索分类：热门搜索、便民服务
	 */
	public static List<SearchRequest> getDefaultSearchCatelog() {
		List<SearchRequest> list = new ArrayList<SearchRequest>();
		list.add(new SearchHotLabelRequest());
		list.add(new SearchConRequest());
		return list;
	}

}
