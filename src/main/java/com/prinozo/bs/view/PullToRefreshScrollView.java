/*
 * Pull-to-refresh wrapper around a ScrollView whose single content view is swapped through
 * setScrollContainer.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	/** 设置滚动视图的内容 */
	public void setScrollContainer(View content) {
		// A ScrollView accepts one direct child, so the old content is removed first.
		getRefreshableView().removeAllViews();
		getRefreshableView().addView(content);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View content = scrollView.getChildAt(0);
		// The bottom is reached when the visible window covers the content's end: height 800 at
		// scrollY 1200 over 2000 px of content is ready, and no content counts as ready.
		return content == null || scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight();
	}
}
