/*
 * One routine serves both onMeasure and onLayout, so the rows found when measuring are the rows
 * used when placing; onLayout reuses the sizes measured earlier.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.prinozo.bs.R;

/**
 * 流式布局（热门标签）：子视图从左到右排列，一行放不下时换行
 */
public class MultiLinearLayout extends LinearLayout {

	private final int spacing;

	public MultiLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = getResources().getDimensionPixelSize(R.dimen.multi_layout_spacing);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = layoutChildren(width, false);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, true);
	}

	// 逐个测量或摆放子视图，返回所需的高度
	private int layoutChildren(int width, boolean layout) {
		int left = getPaddingLeft(), right = width - getPaddingRight();
		int x = left, y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!layout) {
				// Each child may be at most the row's inner width, with unconstrained height.
				child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Wraps only when the row already holds something, so an over-wide child sits alone:
			// with width 300, spacing 10 and three 120-px children, the third starts at 260,
			// overflows and moves down.
			if (x + w > right && x > left) {
				x = left;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// With no visible children, only the vertical padding remains.
		return y + rowHeight + getPaddingBottom();
	}
}
