/*
 * ImageView that draws up to two badges over its image, a picked mark and a delete mark, toggled
 * by setters that invalidate to redraw.
 */
package com.prinozo.bs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prinozo.bs.R;

/**
 * 可选中、可带删除角标的图片
 */
public class PickAbleImageView extends ImageView {

	private boolean deleteAble = false;
	private boolean picked = false;

	public PickAbleImageView(Context context) {
		super(context);
	}

	public PickAbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDeleteAble(boolean deleteAble) {
		this.deleteAble = deleteAble;
		invalidate();
	}

	public void setPicked(boolean picked) {
		this.picked = picked;
		invalidate();
	}

	public boolean getPicked() {
		return picked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (picked) {
			drawCorner(canvas, R.drawable.icon_picked);
		}
		if (deleteAble) {
			// Drawn after the picked mark at the same top-right spot, so it covers it when both
			// flags are set.
			drawCorner(canvas, R.drawable.icon_delete);
		}
	}

	// 在右上角画角标
	private void drawCorner(Canvas canvas, int resId) {
		Drawable d = getResources().getDrawable(resId);
		// Bounds use the drawable's intrinsic size, anchored to the view's top-right corner.
		d.setBounds(getWidth() - d.getIntrinsicWidth(), 0, getWidth(), d.getIntrinsicHeight());
		d.draw(canvas);
	}
}
