// Stand-in for the Baidu Map SDK v2's MKDrivingRouteResult (com.baidu.mapapi.search): the route plans found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKDrivingRouteResult {
	private final ArrayList<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
