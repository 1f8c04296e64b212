/*
 * One screen serves both sign-up and password reset, chosen by a boolean intent extra read at
 * creation; reset mode changes the title, button text and password hint. The code button asks the
 * server for an SMS code and starts a 120-second countdown, which a Handler drives by reposting
 * itself once a second and which blocks further requests until it ends. Submit checks that phone,
 * code and password are non-empty, then calls register or modifyPassWord. On the success code of
 * either call the activity logs in with the same phone and password. A successful login stores the
 * user info, puts a new token into the session, returns RESULT_OK and closes the screen.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class RegisterActivity extends BaseActivity {
    /**
     * Intent extra key for the mode: true or absent means sign-up, false means password reset.
     */
    public static final String REGISTRT_FLAG = "register_flag";

    /**
     * Copy of the intent extra; on submit it picks between register and modifyPassWord.
     */
    private boolean isregister = true;

    /**
     * True while the countdown runs; a tap on the code button during that time only shows a wait
     * message.
     */
    private boolean isUpdate = false;
    /**
     * Seconds left in the SMS countdown; it goes back to 120 once it reaches 0.
     */
    private int mCodeTime = 120;
    /**
     * Runs the countdown steps on the main thread; onDestroy removes its pending steps so none
     * touch the views after the screen is gone.
     */
    private Handler mHandler;
    /**
     * Sent with the SMS-code request so the two modes can be told apart; set once in onCreate from
     * isregister.
     */
    private int operType = 0;

    private static final int operType_register = 0;
    private static final int operType_findpwd = 1;

    private TextView user_register_view_title = null;
    private EditText user_register_view_phone_number = null;
    private EditText user_register_view_password = null;
    private CheckBox user_register_view_pwd_type = null;
    private EditText user_register_view_security_code = null;
    private TextView user_register_view_get_security_code_text = null;
    private LinearLayout user_register_view_get_security_code_btn = null;
    private TextView user_register_view_submit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        setContentView(R.layout.user_register_view);
        // Defaults to true, so an activity started without the extra acts as sign-up.
        isregister = getIntent().getBooleanExtra(REGISTRT_FLAG, true);
        user_register_view_title = (TextView) findViewById(R.id.user_register_view_title);
        user_register_view_phone_number = (EditText) findViewById(R.id.user_register_view_phone_number);
        user_register_view_password = (EditText) findViewById(R.id.user_register_view_password);
        user_register_view_pwd_type = (CheckBox) findViewById(R.id.user_register_view_pwd_type);
        user_register_view_security_code = (EditText) findViewById(R.id.user_register_view_security_code);
        user_register_view_get_security_code_text = (TextView) findViewById(R.id.user_register_view_get_security_code_text);
        user_register_view_get_security_code_btn = (LinearLayout) findViewById(R.id.user_register_view_get_security_code_btn);
        user_register_view_submit = (TextView) findViewById(R.id.user_register_view_submit);

        user_register_view_pwd_type.setOnCheckedChangeListener(new PwdTypeOnCheckedChangeListener());
        final BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
        user_register_view_get_security_code_btn.setOnClickListener(btnOnClickListener);
        user_register_view_submit.setOnClickListener(btnOnClickListener);
        // Sign-up keeps the layout's own texts; only reset mode overrides the title, button and
        // hint.
        if (isregister) {
            operType = operType_register;

        } else {
            operType = operType_findpwd;
            user_register_view_title.setText(R.string.get_psd);
            user_register_view_submit.setText(R.string.confirm);
            user_register_view_password.setHint(R.string.input_new_pw);
        }
    }

    /**
     * Toggles the password field between shown and masked text as the checkbox changes.
     */
    private class PwdTypeOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setpwdType(isChecked);
        }

    }

    /**
     * One listener is shared by the code button and the submit button, which it tells apart by
     * view id.
     */
    private class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {

                case R.id.user_register_view_get_security_code_btn: {
                    // Checked first, so a tap during the countdown never restarts it or sends
                    // another request.
                    if (isUpdate) {
                        Toast.shortToast(RegisterActivity.this, getString(R.string.user_get_security_code_hold_on));
                        return;
                    }
                    if (user_register_view_phone_number.getText().toString().equals("")) {
                        Toast.shortToast(RegisterActivity.this, getString(R.string.user_phonenum_not_null));
                        return;
                    }
                    Toast.shortToast(RegisterActivity.this, getString(R.string.user_get_security_code));
                    // The countdown starts before the request and does not depend on it, so it
                    // runs even if the request fails.
                    updateTime();
                    Action action = ActionImpl.newInstance(RegisterActivity.this);
                    // The callback is null, so the result of the code request is not handled here.
                    action.getSMSCheckCode(user_register_view_phone_number.getText().toString(), operType,
                            null);

                }
                    break;

                case R.id.user_register_view_submit: {
                    // Fields are checked in the order phone, code, password, and the first empty
                    // one stops the submit with its own message. Only the empty string fails; a
                    // field holding only spaces passes.
                    if (user_register_view_phone_number.getText().toString().equals("")) {
                        Toast.shortToast(RegisterActivity.this, getString(R.string.user_phonenum_not_null));
                        return;
                    }
                    if (user_register_view_security_code.getText().toString().equals("")) {
                        Toast.shortToast(RegisterActivity.this, getString(R.string.user_security_code_not_null));
                        return;
                    }
                    if (user_register_view_password.getText().toString().equals("")) {
                        Toast.shortToast(RegisterActivity.this, getString(R.string.user_password_not_null));
                        return;
                    }
                    final InputMethodManager imm = ((InputMethodManager) user_register_view_phone_number
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(user_register_view_submit.getWindowToken(), 0);
                    Action action = ActionImpl.newInstance(RegisterActivity.this);

                    if (isregister) {
                        // The phone number fills both of the first two arguments.
                        action.register(
                                user_register_view_phone_number.getText().toString(),
                                user_register_view_phone_number.getText().toString(),
                                user_register_view_password.getText().toString(),
                                user_register_view_security_code.getText().toString(), new RegistActionCallback(
                                        RegisterActivity.this));
                    } else {
                        // Reset sends the new password with the SMS code; its callback logs in on
                        // success, as sign-up does.
                        action.modifyPassWord(user_register_view_phone_number.getText().toString(),
                                user_register_view_password.getText().toString(), user_register_view_security_code
                                        .getText().toString(), new ModifyPwdActionCallback(RegisterActivity.this));

                    }
                }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * isshow true makes the text readable and false masks it; both keep TYPE_CLASS_TEXT so the
     * field stays a text field.
     */
    private void setpwdType(final boolean isshow) {
        if (isshow) {

            user_register_view_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
        } else {

            user_register_view_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);

        }
        // Changing the input type can move the cursor, so it is put back at the end of the current
        // text.
        user_register_view_password.setSelection(user_register_view_password.getText().toString().length());
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null); // 停止倒计时
        super.onDestroy();
    }

    /**
     * Each call with time left posts one step that, a second later, decrements mCodeTime, shows
     * the remaining seconds and calls this method again. Starting from 120 this runs 120 steps,
     * the last showing 0. The next call then resets the state and restores the original button
     * text, about 120 seconds in all.
     */
    public void updateTime() {
        // Set on every call and cleared only in the branch where the count has run out.
        isUpdate = true;
        if (mCodeTime <= 0) {
            isUpdate = false;
            mCodeTime = 120;
            user_register_view_get_security_code_text.setText(R.string.user_get_security_code_btn);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCodeTime--;
                    user_register_view_get_security_code_text.setText(getString(
                            R.string.user_reget_security_code_btn, mCodeTime + ""));
                    updateTime();
                }
            }, 1000);
        }

    }

    /**
     * Handles the register reply; each result code shows its message after the default handling,
     * and rc4000 also starts the automatic login.
     */
    private class RegistActionCallback extends ResultHandler.DefaultResultHandlerCallback {

        public RegistActionCallback(Context context) {
            super(context);
        }

        @Override
        public void rc3003(RequestEntity requestEntity, Result result) {
            super.rc3003(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.check_number_error));
        }

        @Override
        public void rc3004(RequestEntity requestEntity, Result result) {
            super.rc3004(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.user_already_exists));
        }

        @Override
        public void rc4000(RequestEntity requestEntity, Result result) {
            super.rc4000(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.regist_success));
            // Logs in with the values still in the form, so the new account is signed in without
            // asking again.
            getUserInfo();
        }

        @Override
        public void rc4001(RequestEntity requestEntity, Result result) {
            super.rc4001(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.regist_fail));
        }

        @Override
        public void rc999(RequestEntity requestEntity, Result result) {
            super.rc999(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.regist_fail));
        }

    }

    /**
     * Phone and password are read from the fields at call time, so whatever they hold when the
     * reply arrives is what gets sent.
     */
    private void getUserInfo() {
        Action action = ActionImpl.newInstance(RegisterActivity.this);
        action.Login(user_register_view_phone_number.getText().toString(), user_register_view_password.getText()
                .toString(), new LoginActionCallback(RegisterActivity.this));
    }

    /**
     * Handles the password-reset reply: rc4002 shows success and logs in with the new password,
     * while rc4003 and rc999 show the failure message.
     */
    private class ModifyPwdActionCallback extends ResultHandler.DefaultResultHandlerCallback {

        public ModifyPwdActionCallback(Context context) {
            super(context);
        }

        @Override
        public void rc3003(RequestEntity requestEntity, Result result) {
            super.rc3003(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.check_number_error));
        }

        @Override
        public void rc4002(RequestEntity requestEntity, Result result) {
            super.rc4000(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.modify_success));
            getUserInfo();
        }

        @Override
        public void rc4003(RequestEntity requestEntity, Result result) {
            super.rc4001(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.modify_fail));
        }

        @Override
        public void rc999(RequestEntity requestEntity, Result result) {
            super.rc999(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.modify_fail));
        }

    }

    /**
     * Handles the login that follows sign-up or reset; only rc3000 with a parsed UserInfo closes
     * the screen.
     */
    private class LoginActionCallback extends ResultHandler.DefaultResultHandlerCallback {

        public LoginActionCallback(Context context) {
            super(context);
        }

        @Override
        public void rc999(RequestEntity requestEntity, Result result) {
            super.rc999(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.login_fail));
        }

        @Override
        public void rc3000(RequestEntity requestEntity, Result result) {
            super.rc3000(requestEntity, result);
            UserInfo userinfo = result.getResponse(UserInfo.class);
            // A success code with no parsable body is treated as a failed login, and the screen
            // stays open.
            if (userinfo != null) {
                UserInfoStore.setUserInfo(RegisterActivity.this, userinfo);
                UserInfoStore.setLogin(RegisterActivity.this, true);
                // The expiry is kept both in UserInfoStore and in the session token built below.
                UserInfoStore.setUerTokenExpired(RegisterActivity.this, userinfo.getUserTokenExpired());
                Token token = new Token();
                token.setToken(userinfo.getUserToken());
                token.setExpiresIn(userinfo.getUserTokenExpired());
                // The start time is the current epoch milliseconds as a string, taken when the
                // reply arrives; it is paired with the expiry from the server.
                token.setStartTime(System.currentTimeMillis() + "");
                User user = new User();
                user.setToken(token);
                Session.getSession(RegisterActivity.this).setCurrentUser(user);
                // commit(true) comes after setCurrentUser, so it covers the new user and token.
                Session.getSession(RegisterActivity.this).commit(true);
                // Tells the calling activity that the user is now logged in, just before this one
                // closes.
                setResult(RESULT_OK);
                finish();

            } else {
                Toast.shortToast(RegisterActivity.this, getString(R.string.login_fail));
            }
        }

        @Override
        public void rc3001(RequestEntity requestEntity, Result result) {
            super.rc3001(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.login_fail));
        }

        @Override
        public void rc3002(RequestEntity requestEntity, Result result) {
            super.rc3002(requestEntity, result);
            Toast.shortToast(RegisterActivity.this, getString(R.string.user_info_not_exist));
        }
    }

}
