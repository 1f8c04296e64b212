/*
 * Follows the map from the merchant editor. The device location comes from the bs.location.*
 * properties, MapActivity opens on merchant m1002, and a tap on the map marks a new point whose
 * coordinates and address go back to EditActivity. A second map instance returns a place chosen
 * from its result list. clearLocation removes the properties after each test, since system
 * properties are JVM-wide.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.adapter.MapAdapter;
import com.prinozo.bs.bean.SearchResultResponse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The map (J23), opened by the editor of a merchant (J9 edit): the merchant, a tapped point, back. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	@After
	public void clearLocation() {
		for (String key : new String[] { "latitude", "longitude", "city" }) {
			System.clearProperty("bs.location." + key);
		}
	}

	@Test
	public void mapShowsMerchantMarksTapAndReturnsItToTheEditor() throws Exception {
		TestSupport.startBackend();
		System.setProperty("bs.location.latitude", "30.2741");
		System.setProperty("bs.location.longitude", "120.1551");
		System.setProperty("bs.location.city", "杭州市");
		MerchantDetailActivity detail = Robolectric.buildActivity(MerchantDetailActivity.class,
				new Intent().putExtra("varBusinessEnterId", "m1002")).setup().get();
		TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.activity_detail_title_text)).length() > 0);
		detail.findViewById(R.id.activity_detail_topbar_btn_edit).performClick();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.fragment_edit_address_img).performClick();
		// The map is started for a result, so its request intent is kept for receiveResult later.
		ShadowActivity.IntentForResult forMap = shadowOf(edit).getNextStartedActivityForResult();

		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, forMap.intent).setup();
		MapActivity map = controller.get();
		assertEquals("川味小馆", ((TextView) map.findViewById(R.id.activity_map_title_text)).getText().toString());
		ListView dest = (ListView) map.findViewById(R.id.activity_map_expandlayout_list);
		shadowOf(Looper.getMainLooper()).idle(); // the fix, the search (no result): the merchant's own point
		MKPoiInfo own = (MKPoiInfo) dest.getAdapter().getItem(0);
		// GeoPoint holds microdegrees: 30278500 is 30.2785 and 120160200 is 120.1602, the
		// merchant's own point.
		assertEquals(30278500, own.pt.getLatitudeE6());
		assertEquals(120160200, own.pt.getLongitudeE6());

		View mapView = map.findViewById(R.id.activity_map_mapview);
		// A point 100 px right of the view's centre at mid height; a down and an up at the same
		// spot make a tap.
		float x = mapView.getWidth() / 2 + 100, y = mapView.getHeight() / 2;
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("新地点已标出", ((MKPoiInfo) dest.getAdapter().getItem(0)).name); // 100 px east at zoom 14
		map.findViewById(R.id.activity_map_topbar_btn_back).performClick();
		// The result is read only after the map has gone through the rest of its lifecycle.
		controller.pause().stop().destroy();
		Intent back = shadowOf(map).getResultIntent();
		// The returned point is longitude,latitude: 120.168783 lies east of the merchant's
		// 120.1602, as the tap was to the right, and the latitude stays 30.2785.
		assertEquals("120.168783,30.2785", back.getStringExtra(MapActivity.INTENT_LONG_LAN));

		shadowOf(edit).receiveResult(forMap.intent, shadowOf(map).getResultCode(), back);
		// The address the editor shows once it has the map's result.
		assertEquals("人民路 66 号", ((EditText) edit.findViewById(R.id.fragment_edit_address)).getText().toString());
		edit.findViewById(R.id.fragment_edit_address_img).performClick();
		SearchResultResponse again = (SearchResultResponse) shadowOf(edit).getNextStartedActivityForResult().intent
				.getSerializableExtra(MapActivity.INTENT_DATA);
		// Reopening the map from the editor sends the returned point as the merchant's longLat.
		assertEquals("120.168783,30.2785", again.getVarBusinessLongLat());

		// a place picked from the list of the map search (the stand-in's finds none) is the one returned
		MapActivity pick = Robolectric.buildActivity(MapActivity.class, forMap.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MKPoiInfo place = new MKPoiInfo();
		// 30.28 north, 120.17 east, in microdegrees.
		place.pt = new GeoPoint(30280000, 120170000);
		ListView places = (ListView) pick.findViewById(R.id.activity_map_expandlayout_list);
		((MapAdapter) places.getAdapter()).addData(new ArrayList<MKPoiInfo>(Arrays.asList(place)));
		places.performItemClick(null, 0, 0);
		pick.findViewById(R.id.activity_map_topbar_btn_back).performClick();
		// The chosen place's point comes back longitude first, trailing zeros dropped:
		// 120.17,30.28.
		assertEquals("120.17,30.28", shadowOf(pick).getResultIntent().getStringExtra(MapActivity.INTENT_LONG_LAN));
	}
}
