// Stand-in for the Baidu Map SDK v2's MKAddrInfo (com.baidu.mapapi.search): a geocode (type 0) or reverse
// geocode (type 1) result.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public int type;
	public GeoPoint geoPt;
	public String strAddr;
}
