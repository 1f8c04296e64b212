// Stand-in for the Baidu Map SDK v2's MKMapTouchListener (com.baidu.mapapi.map). The stand-in MapView reports
// taps through onMapClick only.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}
