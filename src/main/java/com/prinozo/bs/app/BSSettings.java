/*
 * Saves and restores the last chosen city (name, code and zip) in a private SharedPreferences file
 * under three fixed keys.
 */
package com.prinozo.bs.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinozo.bs.bean.City;

/**
 * @说明： 客户端可配置项
 */
public class BSSettings {

	public static class CitySetting {
		private static final String SPF_NAME = "CitySetting_spf";
		private static final String LAST_CITY_NAME = "last_city_name";
		private static final String LAST_CITY_CODE = "last_city_code";
		private static final String LAST_CITY_ZIP = "last_city_zip";

		public static City getLastCity(Context cxt) {
			SharedPreferences spf = cxt.getSharedPreferences(SPF_NAME,
					Context.MODE_PRIVATE);
			// Keys never written read back as empty strings, so a City is always returned, with
			// all three fields empty before the first save.
			String name = spf.getString(LAST_CITY_NAME, "");
			String code = spf.getString(LAST_CITY_CODE, "");
			String zip = spf.getString(LAST_CITY_ZIP, "");
			City city = new City();
			city.setName(name);
			city.setCode(code);
			city.setZip(zip);
			return city;
		}

		public static void setLastCity(Context cxt, City city) {
			// Null cities and those whose isAvaliable() is false are dropped, leaving the stored
			// city unchanged.
			if(city == null || !city.isAvaliable()){
				return ;
			}
			SharedPreferences spf = cxt.getSharedPreferences(SPF_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString(LAST_CITY_NAME, city.getName());
			editor.putString(LAST_CITY_CODE, city.getCode());
			editor.putString(LAST_CITY_ZIP, city.getZip());
			// commit() writes synchronously and returns once saved; its boolean result is not
			// checked.
			editor.commit();
		}
	}
}
