// Stand-in for the Baidu Map SDK v2's MapController (com.baidu.mapapi.map): keeps the zoom level, the center
// (Beijing until animateTo moves it, as in the SDK) and whether taps on the map are reported.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	float zoom = 12;
	GeoPoint center = new GeoPoint(39915000, 116404000);
	boolean clickEnabled;

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
