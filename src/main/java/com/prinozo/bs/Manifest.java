package com.prinozo.bs;

/** Automatic generated for each package */
public final class Manifest {
	/**
	 * Holds the permission name as a constant so code can refer to it by name.
	 */
	public final static class permission {
		public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
	}
}
