/*
 * Wraps android.util.Log.i behind BuildConfig.DEBUG, so release builds print nothing.
 */
package com.prinozo.bs.util;

import com.prinozo.bs.BuildConfig;

/**
 * 只在调试版本输出日志
 */
public class Log {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

}
