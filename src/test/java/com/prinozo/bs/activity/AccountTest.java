/*
 * Drives the login, register, password-reset, profile-edit and address-locate screens through
 * their widgets against the backend TestSupport starts. Each step types into fields, taps a view
 * and waits for the toast the tap produces, then checks the stored user info, the session or the
 * started intents. Tests share the server's state: the seeded account 13800000000 with password
 * 123456 is used by several tests, while TestSupport.newPhone supplies unused numbers so
 * registrations do not collide.
 */
package com.prinozo.bs.activity;

import static com.prinozo.bs.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prinozo.bs.R;
import com.prinozo.bs.TestSupport;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.session.Session;
import com.prinozo.bs.util.UserInfoStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J27 log in, J28 register and J29 reset the password by SMS code, J32 edit the profile, J33 locate the address. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		// Starts the backend only on the first call in this JVM; later calls return at once.
		TestSupport.startBackend();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Resolves the expected toast text from resources, so assertions compare with exactly what the
	 * app shows.
	 */
	private String toast(int id) {
		return context.getString(id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the view and waits for the toast it ends with. */
	private static String tap(Activity activity, int id) throws InterruptedException {
		// Clearing first means the wait ends only on a toast from this tap, not on one left by an
		// earlier step.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// Replies come from a background thread, so waitFor keeps running the main looper until
		// the toast appears.
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Checks run in this order: empty name, empty password, then the server rejects the wrong
		// password.
		assertEquals(toast(R.string.user_name_not_null), tap(login, R.id.user_login_view_login_btn));
		type(login, R.id.user_login_view_name, "13800000000");
		assertEquals(toast(R.string.user_password_not_null), tap(login, R.id.user_login_view_login_btn));
		type(login, R.id.user_login_view_password, "wrong");
		assertEquals(toast(R.string.login_fail), tap(login, R.id.user_login_view_login_btn));
		type(login, R.id.user_login_view_name, "13000000009");
		// This number has no account, so the server reports an unknown user rather than a wrong
		// password.
		assertEquals(toast(R.string.user_info_not_exist), tap(login, R.id.user_login_view_login_btn));
		// None of the failed attempts logs in or closes the screen.
		assertFalse(UserInfoStore.isLogin(login) || login.isFinishing());
		((CheckBox) login.findViewById(R.id.user_login_view_pwd_type)).setChecked(true); // shown: still a text field
		// Checking the box turns the password field into a visible-password text field.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) login.findViewById(R.id.user_login_view_password)).getInputType());

		type(login, R.id.user_login_view_name, "13800000000");
		type(login, R.id.user_login_view_password, "123456");
		// A successful login closes the screen and stores the user. The stored token must equal
		// the session's token.
		assertEquals(toast(R.string.login_success), tap(login, R.id.user_login_view_login_btn));
		assertTrue(login.isFinishing() && UserInfoStore.isLogin(login));
		assertEquals("13800000000", UserInfoStore.getUserInfo(login).getUserPhone());
		assertEquals(UserInfoStore.getUserInfo(login).getUserToken(),
				Session.getSession(login).getCurrentUser().getToken().getToken());
	}

	/** Fills in and taps "get code" on a RegisterActivity; returns the code the server logged for the phone. */
	private String getCode(RegisterActivity screen, String phone) throws InterruptedException {
		type(screen, R.id.user_register_view_phone_number, phone);
		// The toast assertion runs inside the request, right after the click and before the wait
		// for the logged code.
		return TestSupport.smsCode(phone, () -> {
			screen.findViewById(R.id.user_register_view_get_security_code_btn).performClick();
			assertEquals(toast(R.string.user_get_security_code), ShadowToast.getTextOfLatestToast());
		});
	}

	/** Taps submit on a RegisterActivity with the code and password, and waits for a toast. */
	private static String submit(RegisterActivity screen, String code, String password) throws InterruptedException {
		type(screen, R.id.user_register_view_security_code, code);
		type(screen, R.id.user_register_view_password, password);
		return tap(screen, R.id.user_register_view_submit);
	}

	@Test
	public void registerAndResetThePasswordBySmsCode() throws Exception {
		String phone = TestSupport.newPhone();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.user_login_view_register_btn).performClick();
		// The register screen is built from the intent the login screen started, so it gets the
		// same extras.
		Intent started = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		assertEquals(toast(R.string.user_phonenum_not_null), tap(register, R.id.user_register_view_get_security_code_btn));
		String code = getCode(register, phone);
		// One second of idle time advances the countdown; the label then shows 119.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button counts down
		assertEquals(context.getString(R.string.user_reget_security_code_btn, "119"),
				text(register, R.id.user_register_view_get_security_code_text));
		// Tapping again during the countdown only shows the hold-on toast and asks for no new
		// code.
		register.findViewById(R.id.user_register_view_get_security_code_btn).performClick();
		assertEquals(toast(R.string.user_get_security_code_hold_on), ShadowToast.getTextOfLatestToast());

		// A wrong code is rejected and creates no account, so the same phone can still register
		// next.
		assertEquals(toast(R.string.check_number_error), submit(register, "wrong", "secret"));
		assertEquals(toast(R.string.regist_success), submit(register, code, "secret"));
		TestSupport.waitFor(register::isFinishing); // logged in after registering
		// Registering logs the user in and finishes the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals(phone, UserInfoStore.getUserInfo(register).getUserPhone());
		// Handing that result back makes the login screen finish as well.
		shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		register = Robolectric.setupActivity(RegisterActivity.class);
		// The phone is now taken, so registering it again fails even with a valid code.
		assertEquals(toast(R.string.user_already_exists), submit(register, getCode(register, phone), "other"));

		// Logging out first means the forgot-password path runs for a user who is not logged in.
		UserInfoStore.clear(context);
		login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.user_login_view_forget_btn).performClick();
		started = shadowOf(login).getNextStartedActivity();
		// The default here is true, so the assertion fails unless the intent explicitly carries
		// false, which selects reset mode.
		assertFalse(started.getBooleanExtra(RegisterActivity.REGISTRT_FLAG, true));
		RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		code = getCode(reset, phone);
		assertEquals(toast(R.string.check_number_error), submit(reset, "wrong", "newsecret"));
		assertEquals(toast(R.string.modify_success), submit(reset, code, "newsecret"));
		// A successful reset also logs in with the new password.
		TestSupport.waitFor(reset::isFinishing); // logged in with the new password
		assertTrue(UserInfoStore.isLogin(context));

		reset = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		String unknown = TestSupport.newPhone();
		// Resetting the password of a phone with no account gives modify_fail.
		assertEquals(toast(R.string.modify_fail), submit(reset, getCode(reset, unknown), "x"));
	}

	@Test
	public void editProfile() throws Exception {
		String phone = TestSupport.newUser(); // logged in
		MyDetailInfoActivity detail = Robolectric.setupActivity(MyDetailInfoActivity.class);
		assertEquals(phone, text(detail, R.id.phone_text));
		assertEquals(toast(R.string.male), text(detail, R.id.sex_text));
		// Rows open nothing until the edit button is tapped.
		detail.findViewById(R.id.photo_layout).performClick(); // rows open nothing until ✎
		assertNull(shadowOf(detail).getNextStartedActivity());

		// The first tap of the commit button enters edit mode. Later taps validate in this order:
		// photo, name, address, phone, then the server.
		detail.findViewById(R.id.topbar_btn_commit).performClick();
		assertTrue(detail.findViewById(R.id.name_text).isEnabled());
		assertEquals(toast(R.string.need_photo), tap(detail, R.id.topbar_btn_commit));
		detail.findViewById(R.id.photo_layout).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		// The picker is asked for at most one file; the default 9 would show if the extra were
		// missing.
		assertEquals(1, pick.getIntExtra(NewImagePickActivity.KEY_MAX_FILE_COUNT, 9));
		File photo = new File(context.getCacheDir(), "me.png");
		Files.copy(Paths.get("stubs/backend/blank.png"), photo.toPath());
		// The result code and the extra's key are read from the picker intent itself, as a real
		// picker would use them.
		shadowOf(detail).receiveResult(pick, pick.getIntExtra(NewImagePickActivity.KEY_EXTERNAL_RESULT_CODE, 0), new Intent()
				.putStringArrayListExtra(pick.getStringExtra(NewImagePickActivity.KEY_EXTERNAL_RESULT_DATA),
						new ArrayList<>(Arrays.asList(photo.getPath()))));
		type(detail, R.id.name_text, "");
		assertEquals(toast(R.string.need_name), tap(detail, R.id.topbar_btn_commit));
		type(detail, R.id.name_text, "张三");
		assertEquals(toast(R.string.need_address), tap(detail, R.id.topbar_btn_commit));
		detail.findViewById(R.id.address_layout).performClick();
		Intent locate = shadowOf(detail).getNextStartedActivity();
		// The locate screen returns the address under the "address" extra.
		shadowOf(detail).receiveResult(locate, Activity.RESULT_OK, new Intent().putExtra("address", "幸福路 8 号"));
		type(detail, R.id.phone_text, "");
		assertEquals(toast(R.string.need_phone), tap(detail, R.id.topbar_btn_commit));
		type(detail, R.id.phone_text, "13800000000"); // another user's number
		// A phone that already belongs to another user is refused by the server.
		assertEquals(toast(R.string.modify_fail), tap(detail, R.id.topbar_btn_commit));

		type(detail, R.id.phone_text, phone);
		type(detail, R.id.email_text, "zs@example.com");
		type(detail, R.id.qq_text, "10001");
		type(detail, R.id.wx_text, "zhangsan");
		detail.findViewById(R.id.sex_layout).performClick();
		// Picks item 1 in the sex dialog; the check at the end expects it to be stored as 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		detail.findViewById(R.id.birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 4 is May, which gives the 1990-05-06 checked below.
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast(R.string.modify_success), tap(detail, R.id.topbar_btn_commit));
		// A successful save leaves edit mode and disables the fields.
		assertFalse(detail.findViewById(R.id.name_text).isEnabled());
		assertEquals("张三", UserInfoStore.getUserInfo(context).getUserName());

		// Clearing the local store and logging in again proves the values came back from the
		// server.
		UserInfoStore.clear(context); // the server kept it
		TestSupport.login(phone, "secret");
		UserInfo kept = UserInfoStore.getUserInfo(context);
		assertEquals(Arrays.asList("张三", "幸福路 8 号", "zs@example.com", "1990-05-06", "10001", "zhangsan"),
				Arrays.asList(kept.getUserName(), kept.getUserAddress(), kept.getUserEmail(), kept.getUserBirthday(),
						kept.getUserQQ(), kept.getUserWeixin()));
		assertEquals(0, kept.getUserSex());
		// A URL for the thumb shows that the picked photo was uploaded.
		assertTrue(kept.getUserThumb().startsWith("http"));
	}

	@Test
	public void locateTheAddress() throws Exception {
		TestSupport.login("13800000000", "123456");
		MyDetailInfoActivity detail = Robolectric.setupActivity(MyDetailInfoActivity.class);
		// The address row only opens the locate screen in edit mode.
		detail.findViewById(R.id.topbar_btn_commit).performClick();
		detail.findViewById(R.id.address_layout).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		AddressLocationActivity locate = Robolectric.buildActivity(AddressLocationActivity.class, started).setup().get();
		// The locate screen starts with the address the detail screen already shows.
		assertEquals(text(detail, R.id.address_text), text(locate, R.id.location_address_edit));
		type(locate, R.id.location_address_edit, "");
		// With an empty field there is nothing to return, so the screen stays open.
		locate.findViewById(R.id.topbar_btn_commit).performClick(); // nothing to return
		assertFalse(locate.isFinishing());

		// These properties supply the position the locate step reports. They are cleared in
		// finally so later tests see none of them.
		System.setProperty("bs.location.latitude", "39.9");
		System.setProperty("bs.location.longitude", "116.4");
		System.setProperty("bs.location.city", "北京市");
		System.setProperty("bs.location.address", "北京市东城区幸福路 8 号");
		try {
			assertEquals(toast(R.string.getting_current_position), tap(locate, R.id.location_image));
			// Running the looper lets the located address be written into the field.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			for (String key : new String[] { "latitude", "longitude", "city", "address" }) {
				System.clearProperty("bs.location." + key);
			}
		}
		assertEquals("北京市东城区幸福路 8 号", text(locate, R.id.location_address_edit));
		locate.findViewById(R.id.topbar_btn_commit).performClick();
		assertTrue(locate.isFinishing());
		// Passes the locate screen's result back to the detail screen, as the framework would on
		// finish.
		shadowOf(detail).receiveResult(started, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
		assertEquals("北京市东城区幸福路 8 号", text(detail, R.id.address_text));
	}
}
