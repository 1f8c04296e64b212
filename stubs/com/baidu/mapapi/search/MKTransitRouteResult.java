// Stand-in for the Baidu Map SDK v2's MKTransitRouteResult (com.baidu.mapapi.search): the transit plans found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRouteResult {
	private final ArrayList<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

	public MKTransitRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
