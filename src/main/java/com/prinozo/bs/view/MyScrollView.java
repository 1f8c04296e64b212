/*
 * Plain ScrollView subclass with no added behavior, forwarding the three standard constructors so
 * layouts can inflate it by name.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 商品详情的滚动视图，页面按 getScrollY() 决定是否显示顶部的价格栏
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
