/*
 * Drives the city picker end to end under Robolectric: the home screen's city bar hands over to
 * CityPickActivity, which will not be left while it has no city, takes a city once a location is
 * supplied through the bs.location.* system properties, and lets its alphabet side bar scroll the
 * list before a list tap saves the city and reopens home. System properties are shared by the
 * whole JVM, so tearDown clears them after each test, whether or not it passed.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.app.BSSettings;
import com.prinozo.bs.bean.City;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: picking the city from the home tab's city bar. */
@RunWith(RobolectricTestRunner.class)
public class CityPickActivityTest {

	@After
	public void tearDown() {
		TestSupport.closeHome();
		for (String key : new String[] { "latitude", "longitude", "city", "address" }) {
			System.clearProperty("bs.location." + key);
		}
	}

	@Test
	public void locatedCitySideBarAndAListCityGoBackHome() throws Exception {
		TestSupport.startBackend();
		HomeActivity home = TestSupport.startHome(null).get();
		assertEquals("请选择城市", ((TextView) home.findViewById(R.id.activity_main_topbar_txt_city)).getText().toString());
		// Tapping the city bar finishes home rather than opening the picker on top of it, which
		// the assertions below check.
		home.findViewById(R.id.activity_main_topbar_llt_city).performClick();
		assertTrue(home.isFinishing());
		// Home can be closed here because the intent it started is still read from its shadow
		// afterwards.
		TestSupport.closeHome();
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(CityPickActivity.class.getName(), pick.getComponent().getClassName());

		// no fix and no city stored yet: leaving is refused
		CityPickActivity activity = Robolectric.buildActivity(CityPickActivity.class, pick).setup().get();
		// Idling the main looper runs the picker's posted location lookup; with no bs.location
		// properties and no stored city, the failure toast is expected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("获取城市失败", ShadowToast.getTextOfLatestToast());
		// onKeyUp is called directly with a back key-up; while no city is known it only toasts a
		// request to choose one and the picker stays open.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The refresh button reads these properties; the assertions below expect 上海市 to be shown
		// and stored even though the property says 上海.
		System.setProperty("bs.location.latitude", "31.2304");
		System.setProperty("bs.location.longitude", "121.4737");
		System.setProperty("bs.location.city", "上海");
		activity.findViewById(R.id.activity_citypick_refresh_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市", ((TextView) activity.findViewById(R.id.activity_citypick_refreshtext)).getText().toString());
		assertEquals("上海市", BSSettings.CitySetting.getLastCity(activity).getName());

		// the side bar's W jumps to the first W city
		ListView list = (ListView) activity.findViewById(R.id.activity_citypick_listview);
		View sideBar = activity.findViewById(R.id.activity_citypick_sideBar);
		long now = SystemClock.uptimeMillis();
		// The touch lands mid-way down the W slot when the bar's height is split into 26 equal
		// rows: 'W' - 'A' is 22, so y is 22.5 / 26 of the height, about 519 px for a 600 px bar.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * ('W' - 'A' + 0.5f) / 26, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the jump the first visible row must be the first city under W.
		int first = list.getFirstVisiblePosition();
		assertEquals("温州市", ((City) list.getItemAtPosition(first)).getName());

		// The item click stores the city and finishes the picker; the intent it starts is handed
		// to home, whose city bar must then show the new city.
		list.performItemClick(list.getChildAt(0), first, 0);
		assertTrue(activity.isFinishing());
		assertEquals("温州市", BSSettings.CitySetting.getLastCity(activity).getName());
		home = TestSupport.startHome(shadowOf(activity).getNextStartedActivity()).get();
		assertEquals("温州市", ((TextView) home.findViewById(R.id.activity_main_topbar_txt_city)).getText().toString());
	}
}
