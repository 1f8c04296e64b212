// Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location). It plays the device: after start() it
// reports a fix to every registered listener on the main thread, at once and then every scan span (when the span
// is 1000 ms or more, as the SDK does) until stop(). The position comes from the Java system properties
// bs.location.latitude and bs.location.longitude (decimal degrees), bs.location.city and bs.location.address: with
// both coordinates set it is a network fix (locType 161), otherwise a failed fix (locType 62, no city or address).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable once = this::report;
	private final Runnable scan = this::scan;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix now; 1 (the SDK's "service not started") when the client is stopped. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(once);
		return 0;
	}

	private void scan() {
		report();
		if (started && option.scanSpan >= 1000) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	private void report() {
		String lat = System.getProperty("bs.location.latitude"), lng = System.getProperty("bs.location.longitude");
		BDLocation location = lat == null || lng == null ? new BDLocation(62, Double.MIN_VALUE, Double.MIN_VALUE, null, null)
				: new BDLocation(161, Double.parseDouble(lat), Double.parseDouble(lng),
						System.getProperty("bs.location.city"), System.getProperty("bs.location.address"));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
