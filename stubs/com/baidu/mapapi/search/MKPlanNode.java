// Stand-in for the Baidu Map SDK v2's MKPlanNode (com.baidu.mapapi.search): a route's start or end point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
}
