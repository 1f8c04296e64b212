// Stand-in for the Baidu Map SDK v2's BMapManager (com.baidu.mapapi): the engine handle. It keeps the key and
// listener it is given and whether it is started; there is no engine behind it.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String key;
	private MKGeneralListener listener;
	private boolean started;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		listener = null;
	}
}
