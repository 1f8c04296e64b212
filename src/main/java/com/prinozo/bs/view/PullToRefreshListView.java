/*
 * Pull-to-refresh wrapper around a ListView that receives the XML attributes, checks readiness by
 * first and last item visibility, and lets callers toggle each pull direction.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// 列表总带一个头部，调用方按 position-1 取数据
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	/** 开关下拉刷新 */
	public void setHeaderEnable(boolean enable) {
		// Sets or clears one bit of mode and leaves the other: disabling the header turns
		// MODE_BOTH (3) into 2, pull-up only.
		mode = enable ? mode | MODE_PULL_DOWN_TO_REFRESH : mode & ~MODE_PULL_DOWN_TO_REFRESH;
	}

	/** 开关上拉加载更多 */
	public void setFooterEnable(boolean enable) {
		mode = enable ? mode | MODE_PULL_UP_TO_REFRESH : mode & ~MODE_PULL_UP_TO_REFRESH;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}
}
