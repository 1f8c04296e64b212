// Stand-in for the Baidu Map SDK v2's MKRoutePlan (com.baidu.mapapi.search): one plan's routes.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRoutePlan {
	private final ArrayList<MKRoute> routes = new ArrayList<MKRoute>();

	public MKRoute getRoute(int index) {
		return routes.get(index);
	}
}
