/*
 * Subclass of the map SDK's MapView that adds no behavior and forwards the three standard
 * constructors, so it can be inflated from XML.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 地图页（activity_map）用的地图控件
 */
public class MapView extends com.baidu.mapapi.map.MapView {

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
