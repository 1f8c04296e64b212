package com.prinozo.bs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.prinozo.bs.activity.LoginActivity;
import com.prinozo.bs.util.UserInfoStore;

import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** What the tests that talk to the server share. */
public class TestSupport {

	/** Starts the backend stand-in (stubs/backend) once per JVM, on the port that server_url names. */
	public static void startBackend() throws Exception {
		if (System.getProperty("backend.started") != null) {
			return;
		}
		int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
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
		System.setProperty("backend.started", "true");
	}

	/** Runs the main looper until the condition holds: replies arrive from a background thread. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
}
