// Stand-in for the Baidu Map SDK v2's MKPoiInfo (com.baidu.mapapi.search): one point of interest.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name, address;
	public GeoPoint pt;
}
