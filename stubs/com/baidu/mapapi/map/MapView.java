// Stand-in for the Baidu Map SDK v2's MapView (com.baidu.mapapi.map): a plain View that holds its overlays and
// controller and draws no tiles. A tap (touch up), while the view is enabled and the controller's click is on,
// goes to the MKMapTouchListener as the point under it: the controller's center moved by the offset from the
// view's middle, at 360 degrees per 256 * 2^zoom pixels. The app's com.prinozo.bs.view.MapView extends it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapTouchListener touchListener;
	private boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The SDK spells it so. */
	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		touchListener = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || touchListener == null || !controller.clickEnabled) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			double e6PerPixel = 360e6 / (256 * Math.pow(2, controller.zoom));
			touchListener.onMapClick(new GeoPoint(
					controller.center.getLatitudeE6() - (int) ((event.getY() - getHeight() / 2) * e6PerPixel),
					controller.center.getLongitudeE6() + (int) ((event.getX() - getWidth() / 2) * e6PerPixel)));
		}
		return true;
	}
}
