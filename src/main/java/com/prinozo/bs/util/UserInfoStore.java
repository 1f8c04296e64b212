/*
 * Keeps the signed-in user's JSON, a login flag and a token-expiry string in one preferences file;
 * each setter commits synchronously, and clear wipes all of them together.
 */
package com.prinozo.bs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.prinozo.bs.bean.UserInfo;

/**
 * 保存登录用户的信息
 */
public class UserInfoStore {

	private static final String SPF_NAME = "user_info_spf";
	private static final String USER_INFO = "user_info";
	private static final String IS_LOGIN = "is_login";
	private static final String TOKEN_EXPIRED = "user_token_expired";

	private static SharedPreferences getSpf(Context context) {
		return context.getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
	}

	public static void setUserInfo(Context context, UserInfo userInfo) {
		getSpf(context).edit().putString(USER_INFO, userInfo.toJSON()).commit();
	}

	/**
	 * @return 没有保存时返回null
	 */
	public static UserInfo getUserInfo(Context context) {
		return JSON.parseObject(getSpf(context).getString(USER_INFO, null), UserInfo.class);
	}

	public static void setLogin(Context context, boolean isLogin) {
		getSpf(context).edit().putBoolean(IS_LOGIN, isLogin).commit();
	}

	public static boolean isLogin(Context context) {
		// Defaults to false when the flag has never been written or after clear.
		return getSpf(context).getBoolean(IS_LOGIN, false);
	}

	public static void setUerTokenExpired(Context context, String tokenExpired) {
		// Stored as given, under its own key in the same file.
		getSpf(context).edit().putString(TOKEN_EXPIRED, tokenExpired).commit();
	}

	/**
	 * 退出登录：清除用户信息和登录状态
	 */
	public static void clear(Context context) {
		// Clearing the whole file also removes the token-expiry value, not only the user data and
		// login state.
		getSpf(context).edit().clear().commit();
	}

}
