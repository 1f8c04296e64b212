// Stand-in for the Baidu Map SDK v2's MyLocationOverlay (com.baidu.mapapi.map): keeps the location it is given.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** Called by the SDK on a tap on the marker; true swallows the tap. */
	protected boolean dispatchTap() {
		return false;
	}
}
