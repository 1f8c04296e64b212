/*
 * Tests push messages on HomeActivity's My tab. A message broadcast the way the push service sends
 * it must be stored in the database, counted as unread and shown as a notification. The message is
 * then opened from the notification or from the messages list, and both ways mark it read. The
 * @Before method starts home on the My tab for both tests. push sends the broadcast and idles the
 * main looper so its receiver has run. stored reads back the first stored row whose content_type
 * is 2 as a Message.
 */
package com.prinozo.bs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.MerchantDetailActivity;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.bean.Message;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.GsonUtils;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J36 a push message and J35 the messages list. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageFragementTest {

	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	/** Starts the app on its My tab once its start-up calls (feed, update check, config) are answered. */
	@Before
	public void startHomeOnMyTab() throws Exception {
		TestSupport.startBackend();
		controller = TestSupport.startHome(null);
		home = controller.get();
		TestSupport.tab(home, 2);
	}

	@After
	public void closeHome() {
		TestSupport.closeHome();
	}

	/** Delivers a message as the push service does. */
	private void push(String json) {
		home.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", json)
				.putExtra("extra_extra_custom_content", (String) null));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Message stored() {
		// Reads the database, not the screen, so the checks see what was persisted. The row is
		// queried again on every call, so each call sees the latest isread.
		return GsonUtils.fromJson(new DBHandler(home).queryMessage("content_type=?", new String[] { "2" }).get(0)
				.get("content_value"), Message.class);
	}

	@Test
	public void pushIsStoredCountedNotifiedAndItsNotificationOpensTheProduct() throws Exception {
		push("{\"id\":\"2003\",\"type\":\"1\",\"title\":\"水煮鱼半价\",\"description\":\"本周末到店享半价\",\"thumb\":\"\"}");
		assertEquals("水煮鱼半价", stored().getTitle());
		// A freshly pushed message is stored unread, and the badge shows 1.
		assertFalse(stored().isIsread());
		assertEquals("1", ((TextView) home.findViewById(R.id.new_msg_count_text)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.new_msg_count_layout).getVisibility());

		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("水煮鱼半价", notification.tickerText);
		// Unwraps the notification's PendingIntent to the intent it saved, which targets
		// HomeActivity.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
		controller.newIntent(tapped); // the app is running: HomeActivity is singleTop
		Intent product = shadowOf(home).getNextStartedActivity();
		assertEquals(ProduceDetailActivity.class.getName(), product.getComponent().getClassName());
		// A type 1 message with id 2003 opens product 2003.
		assertEquals(2003, product.getIntExtra("productId", 0));
		// Opening through the notification updated the stored message to read.
		assertTrue(stored().isIsread());
	}

	@Test
	public void messageListRowOpensTheMerchantAndMarksItRead() throws Exception {
		home.findViewById(R.id.my_message_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Before any push, the message list shows its empty layout.
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_data_layout).getVisibility());
		push("{\"id\":\"m1002\",\"type\":\"0\",\"title\":\"新店开业\",\"description\":\"全场八折\",\"thumb\":\"\"}");
		assertEquals(View.GONE, home.findViewById(R.id.no_data_layout).getVisibility()); // the open list is refreshed
		ListView list = (ListView) home.findViewById(R.id.order_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新店开业", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
		assertEquals("全场八折", ((TextView) row.findViewById(R.id.detail_text)).getText().toString());
		// The shown date is messageid read as milliseconds since the epoch and formatted
		// yyyy-MM-dd.
		assertEquals(AppUtils.FormatDate(new Date(Long.parseLong(stored().getMessageid())), "yyyy-MM-dd"),
				((TextView) row.findViewById(R.id.date_text)).getText().toString());

		// A type 0 message opens the merchant whose id it carries, m1002.
		list.performItemClick(null, 0, 0);
		Intent merchant = shadowOf(home).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), merchant.getComponent().getClassName());
		assertEquals("m1002", merchant.getStringExtra("varBusinessEnterId"));
		assertTrue(stored().isIsread());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reading the message also removed every notification.
		assertEquals(0, shadowOf(nm).size());
		home.findViewById(R.id.topbar_btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back on the tab, the unread badge is hidden since no unread message is left.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.new_msg_count_layout).getVisibility());
	}
}
