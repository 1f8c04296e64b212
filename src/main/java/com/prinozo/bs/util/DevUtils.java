/*
 * Screen metric helpers that convert between pixels and density-independent pixels.
 */
package com.prinozo.bs.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕相关
 */
public class DevUtils {

	public static int getSCREEN_WIDTH_PX(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSCREEN_WIDTH_DP(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return (int) (dm.widthPixels / dm.density);
	}

	public static int dip2Pix(Context context, int dip) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
