// Stand-in for the Baidu Map SDK v2's PoiOverlay (com.baidu.mapapi.map): keeps its POIs; animateTo() centers
// the map on the first one, as the SDK does.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	private final MapView mapView;
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public void animateTo() {
		if (!pois.isEmpty()) {
			mapView.getController().animateTo(pois.get(0).pt);
		}
	}
}
