// Stand-in for xUtils 2.x BitmapDisplayConfig (com.lidroid.xutils.bitmap): how BitmapUtils decodes an image.
// As in xUtils, the bitmap config defaults to RGB_565 and no max size means the screen size.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
