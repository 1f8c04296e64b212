// Stand-in for the Baidu Location SDK's BDLocationListener (com.baidu.location). The stand-in client never
// sends POIs, so onReceivePoi is never called.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
