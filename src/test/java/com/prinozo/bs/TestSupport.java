package com.prinozo.bs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.activity.LoginActivity;
import com.prinozo.bs.activity.RegisterActivity;
import com.prinozo.bs.bean.ConfigInfo;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.controller.ResultHandler.ResultHandlerCallback;
import com.prinozo.bs.http.HttpExecuter;
import com.prinozo.bs.http.RequestParams;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.UserInfoStore;
import com.prinozo.bs.view.PullToRefreshBase;
import com.prinozo.bs.view.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** What the tests that talk to the server share. */
public class TestSupport {

	/**
	 * Kept so the next startHome can close it first.
	 */
	private static ActivityController<HomeActivity> home;
	/**
	 * Counter that keeps newPhone distinct within this JVM.
	 */
	private static int phones;

	/** The status (the rcNNNN method) the reply of the last call() was dispatched to. */
	public static int rc;

	/** Starts the backend stand-in (stubs/backend) once per JVM, on the port that server_url names. */
	public static void startBackend() throws Exception {
		// The flag is a JVM-wide system property, so the server starts once however many test
		// classes call this.
		if (System.getProperty("backend.started") != null) {
			return;
		}
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		// Retries every 500 ms for up to 2 minutes while the port is taken, then rethrows the last
		// BindException.
		for (long end = System.currentTimeMillis() + 120000;; Thread.sleep(500)) {
			try {
				BackendServer.start(port);
				break;
			} catch (BindException e) { // another test JVM holds the port: wait for it to end
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		// Set only after a successful start, so a failed start is tried again on the next call.
		System.setProperty("backend.started", "true");
	}

	/** Runs the main looper until the condition holds: replies arrive from a background thread. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 15 s. Idling the main looper each time lets posted callbacks
		// run; a timeout throws AssertionError.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Logs in through LoginActivity, as a user does, and waits until the user is stored. */
	public static void login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_login_view_name)).setText(phone);
		((EditText) login.findViewById(R.id.user_login_view_password)).setText(password);
		login.findViewById(R.id.user_login_view_login_btn).performClick();
		waitFor(() -> UserInfoStore.isLogin(login));
	}

	/** A phone number no user has yet. */
	public static String newPhone() {
		// "13" plus 9 digits: millis ending 123456 with counter 7 give 123456 * 1000 + 7 =
		// 123456007, so "13123456007".
		return String.format("13%09d", System.currentTimeMillis() % 1000000 * 1000 + ++phones);
	}

	/** Runs the request and waits until the backend logs a line the regex finds (SMS codes, submissions); returns its group 1. */
	public static String logged(String regex, Runnable request) throws InterruptedException {
		Pattern pattern = Pattern.compile(regex);
		List<String> log = new CopyOnWriteArrayList<>();
		Logger backend = Logger.getLogger("backend");
		// list.add always returns true, so the filter records each message without suppressing it.
		backend.setFilter(record -> log.add(record.getMessage()));
		Matcher[] found = { null };
		try {
			request.run();
			// anyMatch stops at the first match, so found[0] is the matcher that found it.
			waitFor(() -> log.stream().anyMatch(line -> (found[0] = pattern.matcher(line)).find()));
		} finally {
			// Removed even on timeout, so the logger no longer feeds this list.
			backend.setFilter(null);
		}
		// The regex must have a capturing group.
		return found[0].group(1);
	}

	/** Runs the request that asks for an SMS code and returns the code the backend "sent" to the phone (its log). */
	public static String smsCode(String phone, Runnable request) throws InterruptedException {
		// Matches a backend log line of the form "<phone>: <digits>".
		return logged(phone + ": (\\d+)", request);
	}

	/** Registers a new user (password "secret") through RegisterActivity, as a user does: logged in after. Returns the phone. */
	public static String newUser() throws Exception {
		String phone = newPhone();
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) register.findViewById(R.id.user_register_view_phone_number)).setText(phone);
		String code = smsCode(phone, () -> register.findViewById(R.id.user_register_view_get_security_code_btn).performClick());
		((EditText) register.findViewById(R.id.user_register_view_security_code)).setText(code);
		((EditText) register.findViewById(R.id.user_register_view_password)).setText("secret");
		register.findViewById(R.id.user_register_view_submit).performClick();
		waitFor(register::isFinishing);
		return phone;
	}

	/** Sends a call through the app's Action and waits for its reply: returns its Result, and sets rc. */
	public static Result call(Consumer<ResultHandlerCallback> request) throws InterruptedException {
		String[] method = { null };
		Result[] reply = { null };
		// Whichever callback method the reply reaches, its name and second argument are recorded.
		request.accept((ResultHandlerCallback) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class<?>[] { ResultHandlerCallback.class }, (proxy, m, args) -> {
					reply[0] = (Result) args[1];
					method[0] = m.getName();
					return null;
				}));
		waitFor(() -> method[0] != null);
		// The method name is "rc" plus the status: "rc1000" gives 1000.
		rc = Integer.parseInt(method[0].substring(2));
		return reply[0];
	}

	/** Reports the order paid as Alipay's server does, by a post to the order's notify URL; returns the answer. */
	public static String notifyPaid(OrderDetail order) throws IOException {
		RequestParams notify = new RequestParams();
		notify.put("out_trade_no", order.getOrderSNo());
		notify.put("trade_status", "TRADE_SUCCESS");
		return EntityUtils.toString(new HttpExecuter().post(order.getNotifyUrl(), notify).getEntity());
	}

	/**
	 * Starts HomeActivity, the launcher (closing the one started before), and waits until its start-up calls are
	 * answered: the feed, the update check (its dialog: the seed's 1.1 is newer) and the config (stored).
	 */
	public static ActivityController<HomeActivity> startHome(Intent intent) throws InterruptedException {
		closeHome();
		// Counted first so the wait sees a new dialog, not one left from an earlier start.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The check below can pass only once the start-up config call has stored a fresh one.
		AppUtils.setConfigInfo(RuntimeEnvironment.getApplication(), new ConfigInfo()); // not fetched yet
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		HomeActivity activity = home.get();
		waitForFeed(activity);
		waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs
				&& AppUtils.getConfigInfo(activity).getAboutUs().contains("全市"));
		return home;
	}

	/** Closes the HomeActivity of startHome: the tab fragments are singletons, they must leave it. */
	public static void closeHome() {
		if (home != null) {
			home.pause().stop().destroy();
			home = null;
		}
	}

	/** Waits until the home tab shows its feed: the cons row and products (its replies need the tab attached). */
	public static void waitForFeed(HomeActivity activity) throws InterruptedException {
		waitFor(() -> {
			View feed = activity.findViewById(R.id.product_refresh_listview);
			Adapter rows = feed == null ? null : ((PullToRefreshListView) feed).getRefreshableView().getAdapter();
			// More than 2 rows means at least one product after the header and the cons pager.
			return rows != null && rows.getCount() > 2;
		});
	}

	/** Taps a tab of HomeActivity's bar: 0 home, 1 merchants, 2 my, 3 more. */
	public static void tab(HomeActivity activity, int tab) {
		((ViewGroup) activity.findViewById(R.id.home_sliding_bar)).getChildAt(tab).performClick();
		// Lets the work posted by the click run before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a pull-to-refresh view down from its top, or a list up from its last row, as a finger does. */
	public static void pull(PullToRefreshBase<?> view, boolean up) {
		if (up) {
			ListView list = (ListView) view.getRefreshableView();
			// The list must show its last row before an upward drag.
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		// Each gesture is down, two moves and an up at the last y; x stays 10 and all events share
		// one timestamp.
		int[] ys = up ? new int[] { 300, 250, 0, 0 } : new int[] { 10, 60, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 10, ys[i], 0));
		}
	}

	/** Taps "update now" while a folder stands where the update is saved: the download fails, nothing is installed. */
	public static void failedUpdate(Activity activity) throws InterruptedException {
		File blocked = new File(AppConfiger.getAppUpdateDir(), "BestSearch.apk");
		// Makes the update path a non-empty directory; File.delete refuses non-empty directories.
		new File(blocked, "in-use").mkdirs();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Waits for notification 0x120 to carry the ticker "下载失败".
			waitFor(() -> shadowOf(nm).getNotification(0x120) != null
					&& "下载失败".equals(shadowOf(nm).getNotification(0x120).tickerText));
		} finally {
			// The child goes first, because delete removes only empty directories.
			new File(blocked, "in-use").delete();
			blocked.delete();
		}
		// After the failure nothing was started and the screen stays open.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity the screen started next, checked to be the expected one. */
	public static Intent next(Activity activity, Class<?> expected) {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// returned once.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
