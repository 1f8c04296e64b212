/*
 * Keeps one process-wide Session whose User is read as JSON from the "session" preferences file
 * when the Session is built. getSession rebuilds it when called with a different application
 * context, and setCurrentUser changes only memory until commit writes the user back.
 */
package com.prinozo.bs.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 会话: 当前用户和他的 Token, 保存在 SharedPreferences 中, 重启后仍然有效
 * 
 */
public class Session {

	private static final String PREFS_NAME = "session";

	private static final String KEY_USER = "current_user";

	private static Session session;

	private Context context;

	private User currentUser;

	/**
	 * Reads the stored JSON once; a missing key leaves currentUser null, meaning no one is signed
	 * in.
	 */
	private Session(Context context) {
		this.context = context;
		String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_USER, null);
		currentUser = json == null ? null : JSON.parseObject(json, User.class);
	}

	public static synchronized Session getSession(Context context) {
		// The static field holds the application context rather than the caller's, so it does not
		// keep an Activity alive.
		Context app = context.getApplicationContext();
		if (session == null || session.context != app) {
			session = new Session(app);
		}
		return session;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * 保存会话
	 * 
	 * @param async
	 *            true 异步写入; 退出程序前用 false 同步写入
	 */
	public void commit(boolean async) {
		// Putting null removes the key, so a later load finds no user.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_USER, currentUser == null ? null : JSON.toJSONString(currentUser));
		if (async) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
