// Stand-in for the Baidu Location SDK's BDLocation (com.baidu.location): one fix as the stand-in LocationClient
// reports it. locType 161 is a network fix, 62 a failed one. There is no accuracy radius or direction (both 0).
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude, longitude;
	private final String city, addrStr;

	BDLocation(int locType, double latitude, double longitude, String city, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return 0;
	}

	/** The SDK spells it so. */
	public float getDerect() {
		return 0;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
