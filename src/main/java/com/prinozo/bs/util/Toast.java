/*
 * Shows a short-duration system toast with the given text in one call.
 */
package com.prinozo.bs.util;

import android.content.Context;

public class Toast {

	public static void shortToast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

}
