// Stand-in for the Baidu Map SDK v2's MKWalkingRouteResult (com.baidu.mapapi.search): the route plans found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKWalkingRouteResult {
	private final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
