/*
 * Builds one equal-width tab per page added to a PageManger, showing the page's title and icon.
 * Each tab is tagged with its PageInfo. Tapping a tab, or calling setCurrentPage directly, marks
 * as selected only the tabs whose pageId matches, then reports the id to the single listener.
 * setpageManger removes any earlier tabs, so it must run before setCurrentPage can select
 * anything.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部的标签栏
 */
public class SlidingTabBar extends LinearLayout {

	private BarOnclickListener barOnclickListener;

	public SlidingTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setpageManger(PageManger pageManger) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final PageManger.PageInfo page : pageManger.pages) {
			// Inflated with the bar as parent but not attached, so addView below can add it with
			// weighted params.
			View item = inflater.inflate(R.layout.siliding_bar_item, this, false);
			((TextView) item.findViewById(R.id.bar_text)).setText(page.title);
			((ImageView) item.findViewById(R.id.bar_image)).setImageResource(page.iconResId);
			// setCurrentPage reads this tag back to compare page ids; every child of the bar must
			// carry a PageInfo tag or the cast there fails.
			item.setTag(page);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPage(page.pageId);
				}
			});
			// Zero width with weight 1 splits the bar evenly, for example four pages each get a
			// quarter.
			addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
	}

	public void setBarOnClickListener(BarOnclickListener listener) {
		barOnclickListener = listener;
	}

	/** 选中 pageId 的标签并通知监听器 */
	public void setCurrentPage(int pageId) {
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			// A pageId that no tab has leaves every tab unselected, and duplicate ids would select
			// several tabs.
			item.setSelected(((PageManger.PageInfo) item.getTag()).pageId == pageId);
		}
		if (barOnclickListener != null) {
			// The listener is called even when the page was already selected or no tab matched.
			barOnclickListener.onClick(pageId);
		}
	}

	public interface BarOnclickListener {
		void onClick(int pageId);
	}

	public static class PageManger {

		/**
		 * Insertion order is the tab order from left to right.
		 */
		private List<PageInfo> pages = new ArrayList<PageInfo>();

		public void addPage(PageInfo page) {
			pages.add(page);
		}

		public static class PageInfo {
			private String title;
			private int pageId;
			private int iconResId;

			public PageInfo(String title, int pageId, int iconResId) {
				this.title = title;
				this.pageId = pageId;
				this.iconResId = iconResId;
			}
		}
	}
}
