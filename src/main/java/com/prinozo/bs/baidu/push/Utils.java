/*
 * Reads one string meta-data value from the application's manifest entry. It returns null when the
 * key is absent, when there is no meta-data bundle, or when the package lookup fails.
 */
package com.prinozo.bs.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * @return AndroidManifest.xml中application下meta-data的值，没有时返回null
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

}
