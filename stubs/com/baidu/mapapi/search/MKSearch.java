// Stand-in for the Baidu Map SDK v2's MKSearch (com.baidu.mapapi.search). There is no search backend: every search
// is answered "no result" (error 100, the SDK's ERROR_RESULT_NOT_FOUND) with a null result, through the
// MKSearchListener, posted to the main thread. Searches return 0 (request sent); after destory() nothing answers.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final int NOT_FOUND = 100;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int drivingPolicy, transitPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int poiSearchInCity(String city, String key) {
		return answer(() -> listener.onGetPoiResult(null, 0, NOT_FOUND));
	}

	public int geocode(String address, String city) {
		return answer(() -> listener.onGetAddrResult(null, NOT_FOUND));
	}

	public int reverseGeocode(GeoPoint point) {
		return answer(() -> listener.onGetAddrResult(null, NOT_FOUND));
	}

	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(() -> listener.onGetDrivingRouteResult(null, NOT_FOUND));
	}

	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return answer(() -> listener.onGetTransitRouteResult(null, NOT_FOUND));
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(() -> listener.onGetWalkingRouteResult(null, NOT_FOUND));
	}

	/** The SDK spells it so. */
	public void destory() {
		listener = null;
	}

	private int answer(Runnable callback) {
		handler.post(() -> {
			if (listener != null) {
				callback.run();
			}
		});
		return 0;
	}
}
