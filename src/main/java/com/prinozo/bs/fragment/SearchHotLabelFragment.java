/*
 * Fetches hot search labels and shows each one as a tappable colored TextView inside a
 * MultiLinearLayout hosted by a pull-to-refresh scroll view. Both the first load in onCreateView
 * and each pull call getHotSearchLabel with refresh set. Because of that, every successful
 * response with a list clears the layout before the new labels are added. Each label object is
 * kept in its TextView's tag. onClick hands that label to the host activity, which onAttach
 * requires to implement OnLabelClickListener.
 */
package com.prinozo.bs.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchHotLabelRequest;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.MultiLinearLayout;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshScrollView;

import java.util.List;

public class SearchHotLabelFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener{
	private MultiLinearLayout layout = null;
	private PullToRefreshScrollView mScrollView = null;
	
	private OnLabelClickListener onLabelClickListener = null;
	
	/**
	 * Copied from the latest getHotSearchLabel call for the response callback to read, then reset
	 * to false once that response is handled.
	 */
	private boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_searchhot, null);
		
		mScrollView = (PullToRefreshScrollView) v.findViewById(R.id.fragment_searchhot_ptrs);
		
		// The label container is inflated on its own and handed to the scroll view rather than
		// looked up in the fragment layout.
		layout = (MultiLinearLayout) inflater.inflate(R.layout.view_hotsearchlabelfragment, null);
		
		mScrollView.setScrollContainer(layout);
		
		mScrollView.setOnRefreshListener(this);
		getHotSearchLabel(true);
		return v;
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void getHotSearchLabel(boolean isRefresh) {
		this.isRefresh = isRefresh;
		Action action = ActionImpl.newInstance(getActivity());
		action.getHotSearchLabel(isRefresh, new ResultHandler.DefaultResultHandlerCallback(getActivity()) {
			@Override
			public void rc2000(final RequestEntity requestEntity, Result result) {
				super.rc2000(requestEntity, result);
				// Completed first so the pull indicator stops even when the result carries no
				// labels.
				mScrollView.onRefreshComplete();
				List<SearchHotLabelRequest> labels = null;
				if (result != null) {
					labels = result.getResponseList(SearchHotLabelRequest.class);
				}
				
				if(labels == null) {
					Toast.shortToast(getActivity(), "获取标签失败");
				} else {
					if(SearchHotLabelFragment.this.isRefresh) {
						// Removes the previous labels so a refresh does not duplicate them; a null
						// list skips this and leaves the old labels visible.
						layout.removeAllViews();
					}
					
					addHotSearchLabel(labels);
				}
				
				SearchHotLabelFragment.this.isRefresh = false;
			};
		});
	}
	
	private void addHotSearchLabel(List<SearchHotLabelRequest> labels) {
		
		if(labels != null) {
			
			for(final SearchHotLabelRequest label : labels) {
				final TextView textView = new TextView(getActivity());
				textView.setText(label.getVarLabelName());
				// Each label carries its own text color and background color; only the text color
				// is set here, and the background color is applied by the Shape below.
				textView.setTextColor(label.getTextColor());
				textView.setPadding(getDimen(R.dimen.search_hotlabel_padding_left), 
						getDimen(R.dimen.search_hotlabel_padding_top), 
						getDimen(R.dimen.search_hotlabel_padding_right), 
						getDimen(R.dimen.search_hotlabel_padding_bottom));
				
				// The background shape reads the view's measured size each time it draws, so it
				// follows whatever size the layout finally gives the label.
				layout.addView(textView);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_hotlabel_text_size));
				Shape shape = new Shape() {
					@Override
					public void draw(Canvas canvas, Paint paint) {
						paint.setColor(label.getLabelColor());
						// Fills a rectangle with 5-pixel corner radii over the view's measured
						// bounds, using the label's color.
						RectF f = new RectF(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
						canvas.drawRoundRect(f, 5, 5, paint);
					}
				};
				ShapeDrawable drawable = new ShapeDrawable(shape);
				textView.setBackgroundDrawable(drawable);
				// The tag is what onClick reads back to know which label was tapped.
				textView.setTag(label);
				textView.setOnClickListener(this);
			}
		}
	}



	@Override
	public void onClick(View v) {
		// onAttach either sets the listener or throws, so this check only matters for taps before
		// attach.
		if(onLabelClickListener != null) {
			SearchHotLabelRequest label = (SearchHotLabelRequest) v.getTag();
			onLabelClickListener.onLabelClicked(label);
		}
	}
	
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onLabelClickListener = (OnLabelClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+"in not instance of OnLabelClickListener");
		}
	}



	public static interface OnLabelClickListener {
		public void onLabelClicked(SearchHotLabelRequest serch);
	}




	@Override
	public void onRefresh() {
		getHotSearchLabel(true);
	}
}
