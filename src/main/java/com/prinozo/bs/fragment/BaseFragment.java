/*
 * Base class for the app's fragments; it adds a helper that turns a dimension resource into whole
 * pixels.
 */
package com.prinozo.bs.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	/** 尺寸资源的像素值 */
	protected int getDimen(int dimenResId) {
		return getResources().getDimensionPixelSize(dimenResId);
	}
}
