/*
 * Vertical LinearLayout stacking a header, a subclass-created content view and a footer, with
 * negative top and bottom padding of headerHeight hiding the ends. Touch handling intercepts a
 * drag once the content reports it is at its top or bottom, scrolls this layout by half the drag,
 * and on release past headerHeight enters REFRESHING, holds the header or footer in view and calls
 * the listener. The caller must then call onRefreshComplete; until it does, touches pass straight
 * to the content.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;

/**
 * 下拉刷新/上拉加载的基类：头部、可刷新的视图、底部纵向排列，头部和底部用负的内边距藏起来，
 * 拖动超过头部高度后松开即刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Bit flags: mode may hold either or both, and MODE_BOTH is their union.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * The three state values double as indexes into the label arrays in setState, so their order
	 * must match.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	protected int mode;
	/**
	 * Direction of the current or last pull; it is 0 before any pull, which setState treats as
	 * pull-down.
	 */
	private int currentMode;
	private int state = PULL_TO_REFRESH;
	private boolean enabled = true;
	private boolean pulling = false;
	private float downY;
	private final int touchSlop;
	private final int headerHeight;
	private final View header;
	private final View footer;
	private final T refreshableView;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_header_height);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.refresh_footer, this, false);
		refreshableView = createRefreshableView(context, attrs);
		// 内部视图不能和外层同 id，否则保存/恢复状态时会冲突
		refreshableView.setId(View.NO_ID);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// Scrolling to -headerHeight then shows the header, and to +headerHeight the footer.
		setPadding(0, -headerHeight, 0, -headerHeight);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			header.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			// Each view gets its own getDrawable result rather than sharing one Drawable instance.
			footer.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			((TextView) header.findViewById(R.id.pull_to_refresh_text)).setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			((TextView) footer.findViewById(R.id.pull_to_load_text)).setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		a.recycle();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	/** 触发本次刷新的方向：1 下拉，2 上拉 */
	public int getCurrentMode() {
		return currentMode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		enabled = enable;
	}

	public void onRefreshComplete() {
		if (state != PULL_TO_REFRESH) {
			setState(PULL_TO_REFRESH);
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!enabled || state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			// Every new gesture starts out not pulling, so a pull must be earned again past the
			// touch slop.
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
				currentMode = MODE_PULL_DOWN_TO_REFRESH;
				pulling = true;
			} else if (dy < -touchSlop && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
				currentMode = MODE_PULL_UP_TO_REFRESH;
				pulling = true;
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the content view.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled || state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(event);
			// Records the start point through the intercept logic and claims the gesture when no
			// child took the down event, so later moves arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && !onInterceptTouchEvent(event)) {
				return true;
			}
			// Half the drag distance, truncated: dragging down 150 px gives -75, and with
			// headerHeight 60 that reaches RELEASE_TO_REFRESH.
			int y = (int) (downY - event.getY()) / 2;
			// Clamping keeps a pull-down from scrolling past rest toward the footer, and the
			// reverse for pull-up.
			y = currentMode == MODE_PULL_DOWN_TO_REFRESH ? Math.min(y, 0) : Math.max(y, 0);
			scrollTo(0, y);
			setState(Math.abs(y) >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				// Holds exactly the header or footer in view while the refresh runs.
				scrollTo(0, currentMode == MODE_PULL_DOWN_TO_REFRESH ? -headerHeight : headerHeight);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				// Below the threshold the view jumps back to rest with no animation.
				scrollTo(0, 0);
			}
			return true;
		}
		return false;
	}

	private void setState(int newState) {
		state = newState;
		// Only the panel for the current direction is updated; its arrow flips 180 degrees at
		// release and gives way to the progress view while refreshing.
		boolean down = currentMode != MODE_PULL_UP_TO_REFRESH;
		View v = down ? header : footer;
		TextView text = (TextView) v.findViewById(down ? R.id.pull_to_refresh_text : R.id.pull_to_load_text);
		ImageView image = (ImageView) v.findViewById(down ? R.id.pull_to_refresh_image : R.id.pull_to_load_image);
		View progress = v.findViewById(down ? R.id.pull_to_refresh_progress : R.id.pull_to_load_progress);
		int[] labels = down
				? new int[] { R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label }
				: new int[] { R.string.pull_to_refresh_footer_pull_label, R.string.pull_to_refresh_footer_release_label, R.string.pull_to_refresh_footer_refreshing_label };
		text.setText(labels[newState]);
		image.setRotation(newState == RELEASE_TO_REFRESH ? 180 : 0);
		image.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		progress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
	}

	/** 列表的第一项完整可见（或列表为空） */
	protected static boolean isFirstItemVisible(AbsListView view) {
		View first = view.getChildAt(0);
		// && binds tighter than ||, so an empty list is ready; otherwise the first adapter item
		// must be shown, with its top not above the top padding.
		return first == null || view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop();
	}

	/** 列表的最后一项完整可见（或列表为空） */
	protected static boolean isLastItemVisible(AbsListView view) {
		View last = view.getChildAt(view.getChildCount() - 1);
		// Likewise, the last item must be the final one in getCount and must end within the bottom
		// padding.
		return last == null || view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	public static interface OnRefreshListener {
		void onRefresh();
	}
}
