// Stand-in for the Baidu Map SDK v2's LocationData (com.baidu.mapapi.map): the fix a MyLocationOverlay shows.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude, longitude;
	public float accuracy, direction;
}
