/*
 * JSON conversion through one shared Gson instance, which may be used across threads; parsing
 * errors are logged and turned into null.
 */
package com.prinozo.bs.util;

import com.google.gson.Gson;

public class GsonUtils {

	private static final Gson gson = new Gson();

	/**
	 * @return 解析失败时返回null
	 */
	public static <T> T fromJson(String json, Class<T> cl) {
		try {
			return gson.fromJson(json, cl);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}

}
