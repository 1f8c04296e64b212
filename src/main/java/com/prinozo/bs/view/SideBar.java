/*
 * Draws the letters A to Z in equal bands down the view's height and maps each touch to the band
 * under the finger. The touched letter is shown in an optional TextView. When the attached
 * ListView's adapter is a SectionIndexer, the letter is also passed to it so the list jumps to
 * that section. setListView must be called before the first touch reaches the view, because
 * onTouchEvent reads the list's adapter directly.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prinozo.bs.R;

/**
 * 城市列表右侧的字母索引条，按下的字母经列表适配器的 SectionIndexer 定位
 */
public class SideBar extends View {

	/**
	 * The order of the letters fixes the bands: letter i fills the i-th of 26 equal slices, both
	 * when drawing and when mapping a touch.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView listView;
	private TextView textView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(0xFF666666);
		// onDraw uses this size to centre each letter vertically in its band.
		paint.setTextSize(getResources().getDimension(R.dimen.side_bar_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			// The baseline is the bottom of band i minus half the spare space. For example, with
			// height 520 the band is 20; with text size 14, A's baseline is 20 - 3 = 17.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, itemHeight * (i + 1) - (itemHeight - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales y to a band. With height 520, y = 105 gives 105 * 26 / 520 = 5.25, which
		// truncates to 5, so 'F'.
		int index = (int) (event.getY() * LETTERS.length() / getHeight());
		// A finger dragged above the top or past the bottom gives an index below 0 or from 26
		// upward; it is clamped to A or Z.
		char letter = LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, index)));
		if (textView != null) {
			textView.setText(String.valueOf(letter));
			// The letter stays shown while the finger is down or moving, and hides on release or
			// cancel.
			boolean up = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
			textView.setVisibility(up ? View.INVISIBLE : View.VISIBLE);
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// The char is passed as its code, so 'F' arrives as 70; a result of -1 leaves the list
			// where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(letter);
			if (position != -1) {
				listView.setSelection(position);
			}
		}
		// Every event is consumed, so the MOVE and UP events of the same gesture keep arriving
		// here.
		return true;
	}
}
