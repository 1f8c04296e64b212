/*
 * Puts bitmaps into ImageView targets for ImageLoader, using a placeholder bitmap when none is
 * given. onStart and onSuccess with a null bitmap both show that placeholder, and onFailure leaves
 * the view as it is.
 */
package com.prinozo.bs.lang;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * BitmapLoadCallback，引导图片默认显示当Bitmap为空时<br>
 * 
 */
public class BitmapLoadCallback implements ImageLoader.LoadCallback {

	/** 加载图片 */
	private Bitmap loadingBitmap;

	/**
	 * 设置 加载资源，及背景图 <br>
	 * 
	 * @param res
	 * @param resId
	 */
	public void setLoadingResource(Resources res, int resId) {
		// Decoding happens right away, so the placeholder is held in memory from this call on.
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId);

		setLoadingBitmap(bitmap);
	}

	/**
	 * 设置 加载图 <br>
	 * 
	 * @param loadingBitmap
	 */
	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	@Override
	public void onStart(String uri, View view) {
		onSuccess(uri, view, null);
	}

	@Override
	public void onSuccess(String uri, View view, Bitmap bitmap) {
		if (view != null) {
			// With no placeholder set, a null result leaves the view's current image untouched.
			if (bitmap == null)
				bitmap = loadingBitmap;
			if (bitmap != null) {
				setImageBitmap(view, bitmap);
			}
		}
	}

	@Override
	public void onFailure(String uri, View view) {
	}

	protected void setImageBitmap(View view, Bitmap bitmap) {
		// Views that are not ImageViews are ignored; subclasses can override this to draw
		// elsewhere.
		if (view instanceof ImageView) {
			ImageView imgView = (ImageView) view;
			imgView.setImageBitmap(bitmap);
		}
	}

	/**
	 * @return the loadingBitmap
	 */
	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}
}
