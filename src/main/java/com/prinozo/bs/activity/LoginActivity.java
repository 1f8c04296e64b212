/*
 * Shows a login form with name and password fields, a checkbox that toggles password visibility,
 * and register and forgot-password links. The login button checks that both fields are filled in,
 * hides the keyboard, and passes the credentials to Action.Login with a LoginActionCallback. On a
 * successful reply the callback saves the user info and the login flag through UserInfoStore. It
 * then builds a Token timed from the current moment, stores it as the Session's current user, and
 * closes the screen. Both links open RegisterActivity under one request code, so a RESULT_OK from
 * either flow also closes this screen.
 */
package com.prinozo.bs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.UserInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.session.Session;
import com.prinozo.bs.session.Token;
import com.prinozo.bs.session.User;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

public class LoginActivity extends BaseActivity {

	/**
	 * Request code shared by the register and change-password launches; onActivityResult matches
	 * on it to decide whether to finish.
	 */
	private static final int Start_Register_Modify_Code = 0x64;

	private EditText user_login_view_name = null;
	private EditText user_login_view_password = null;
	private CheckBox user_login_view_pwd_type = null;
	private TextView user_login_view_login_btn = null;
	private TextView user_login_view_register_btn = null;
	private TextView user_login_view_forget_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_login_view);

		user_login_view_name = (EditText) findViewById(R.id.user_login_view_name);
		user_login_view_password = (EditText) findViewById(R.id.user_login_view_password);
		user_login_view_pwd_type = (CheckBox) findViewById(R.id.user_login_view_pwd_type);
		user_login_view_login_btn = (TextView) findViewById(R.id.user_login_view_login_btn);
		user_login_view_register_btn = (TextView) findViewById(R.id.user_login_view_register_btn);
		user_login_view_forget_btn = (TextView) findViewById(R.id.user_login_view_forget_btn);

		// Underlines the two link-style buttons; setFlags replaces the paint's whole flag set with
		// this single flag.
		user_login_view_register_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		user_login_view_forget_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		user_login_view_pwd_type.setOnCheckedChangeListener(new PwdTypeOnCheckedChangeListener());
		// One listener instance serves all three buttons and dispatches on the clicked view's id.
		BtnOnClickListener BtnOnClickListener = new BtnOnClickListener();
		user_login_view_login_btn.setOnClickListener(BtnOnClickListener);
		user_login_view_register_btn.setOnClickListener(BtnOnClickListener);
		user_login_view_forget_btn.setOnClickListener(BtnOnClickListener);

		// Masks the password on first display; this call does not go through the checkbox
		// listener.
		setpwdType(false);
	}

	/**
	 * isshow true switches the field to visible-password text and false switches it to
	 * masked-password text.
	 */
	private void setpwdType(boolean isshow) {
		if (isshow) {
			// 文本类 0x01 + 可见密码 (0x90)
			user_login_view_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			// 文本类 0x01 + 隐藏密码 0x80
			user_login_view_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Moves the cursor after the last character so that toggling visibility lets typing
		// continue at the end of the password.
		user_login_view_password.setSelection(user_login_view_password.getText().length());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A RESULT_OK from registration or from a password change closes the login screen as well.
		case Start_Register_Modify_Code:
			if (resultCode == Activity.RESULT_OK)
				finish();

			break;
		}
	}

	private class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.user_login_view_login_btn:
				// 检测
				if (user_login_view_name.getText().toString().equals("")) {
					Toast.shortToast(LoginActivity.this, getString(R.string.user_name_not_null));
					return;// 用户名不能为空
				}
				if (user_login_view_password.getText().toString().equals("")) {
					Toast.shortToast(LoginActivity.this, getString(R.string.user_password_not_null));
					return;// 密码不能为空
				}
				// The keyboard is hidden before the request starts, using the login button's
				// window token.
				InputMethodManager imm = (InputMethodManager) user_login_view_name.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(user_login_view_login_btn.getWindowToken(), 0);

				Action action = ActionImpl.newInstance(LoginActivity.this);
				// Both values are read again from the fields at send time; the reply arrives in
				// LoginActionCallback, bound to this activity.
				action.Login(user_login_view_name.getText().toString(), user_login_view_password.getText().toString(),
						new LoginActionCallback(LoginActivity.this));

				break;
			case R.id.user_login_view_register_btn:
				Intent register_intent = new Intent(LoginActivity.this, RegisterActivity.class);// 注册
				startActivityForResult(register_intent, Start_Register_Modify_Code);
				break;
			case R.id.user_login_view_forget_btn:
				Intent forget_intent = new Intent(LoginActivity.this, RegisterActivity.class);// 修改密码
				// The register button sends no such extra, so this flag is the only difference
				// between the two RegisterActivity launches.
				forget_intent.putExtra("register_flag", false);// 修改密码
				startActivityForResult(forget_intent, Start_Register_Modify_Code);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each override first runs the default handling in the superclass, then adds a toast specific
	 * to login.
	 */
	private class LoginActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public LoginActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc999(RequestEntity entity, Result result) {
			super.rc999(entity, result);
			Toast.shortToast(LoginActivity.this, getString(R.string.login_fail));
		}

		@Override
		public void rc3000(RequestEntity entity, Result result) {
			super.rc3000(entity, result);
			// The response is parsed as UserInfo; a null result is treated as a failed login
			// rather than a success.
			UserInfo userinfo = result.getResponse(UserInfo.class);
			if (null != userinfo) {
				// 存储userinfo
				UserInfoStore.setUserInfo(LoginActivity.this, userinfo);
				// 登入状态
				UserInfoStore.setLogin(LoginActivity.this, true);
				// The same expiry value goes both to UserInfoStore and, below, into the Token's
				// expiresIn.
				UserInfoStore.setUerTokenExpired(LoginActivity.this, userinfo.getUserTokenExpired());

				// 存储Token

				Token token = new Token();
				token.setToken(userinfo.getUserToken());
				token.setExpiresIn(userinfo.getUserTokenExpired());
				// The start time is the decimal string of the current epoch milliseconds, taken
				// when the reply is handled.
				token.setStartTime(System.currentTimeMillis() + "");

				User user = new User();
				user.setToken(token);
				Session.getSession(LoginActivity.this).setCurrentUser(user);
				// The session is committed before finish() so the new token is persisted when the
				// next screen starts.
				Session.getSession(LoginActivity.this).commit(true);

				Toast.shortToast(LoginActivity.this, getString(R.string.login_success));
				finish();
			} else {
				Toast.shortToast(LoginActivity.this, getString(R.string.login_fail));
			}
		}

		@Override
		public void rc3001(RequestEntity entity, Result result) {
			super.rc3001(entity, result);
			Toast.shortToast(LoginActivity.this, getString(R.string.login_fail));
		}

		@Override
		public void rc3002(RequestEntity entity, Result result) {
			super.rc3002(entity, result);
			Toast.shortToast(LoginActivity.this, getString(R.string.user_info_not_exist));
		}
	}

	/**
	 * Checked shows the password in plain text and unchecked masks it again.
	 */
	private class PwdTypeOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			setpwdType(isChecked);
		}
	}
}
