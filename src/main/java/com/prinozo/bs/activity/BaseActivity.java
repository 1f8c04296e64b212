/*
 * Each screen registers itself with BSApplication when created and is released from it when
 * destroyed. The cast means the app's application class must be BSApplication, or both calls throw
 * ClassCastException. The class also offers a shortcut that opens the login screen.
 */
package com.prinozo.bs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.prinozo.bs.app.BSApplication;

/**
 * 页面基类：创建时登记到 BSApplication，销毁时注销
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BSApplication) getApplication()).registActivity(this);
	}

	@Override
	protected void onDestroy() {
		((BSApplication) getApplication()).releaseActivity(this);
		super.onDestroy();
	}

	public void startLoginActivity() {
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
	}
}
