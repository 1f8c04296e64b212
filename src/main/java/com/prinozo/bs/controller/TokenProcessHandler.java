/*
 * Serves as the callback for a token request made on behalf of an earlier request. On status 2000
 * it stores the new token, stamped with the current time, in the Session and resends the earlier
 * request to its original callback. A 2000 without a token, and rc999 itself, reach the original
 * callback as rc999. Other statuses fall to the empty defaults.
 */
package com.prinozo.bs.controller;

import android.content.Context;

import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.ResultHandler.ResultHandlerCallback;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.session.Session;
import com.prinozo.bs.session.Token;
import com.prinozo.bs.session.User;

/**
 * getToken 的回调: 保存新的 Token, 再把失败的请求重发给它原来的回调
 * 
 */
public class TokenProcessHandler extends ResultHandler.DefaultResultHandlerCallback {

	private RequestEntity preEntity;

	/**
	 * HTTP method used for the resend, GET or POST.
	 */
	private int opts;

	private ResultHandlerCallback processCallback;

	public TokenProcessHandler(Context context, RequestEntity preEntity, int opts, ResultHandlerCallback processCallback) {
		super(context);
		this.preEntity = preEntity;
		this.opts = opts;
		this.processCallback = processCallback;
	}

	@Override
	public void rc2000(RequestEntity entity, Result result) {
		Token token = result.getResponse(Token.class);
		if (token == null || token.getToken() == null) {
			rc999(entity, result);
			return;
		}
		// The start time is stored as epoch milliseconds in a string.
		token.setStartTime(System.currentTimeMillis() + "");
		Session session = Session.getSession(getContext());
		// With no current user, a new User is created just to hold the token, so the resend still
		// carries a token header.
		User user = session.getCurrentUser() == null ? new User() : session.getCurrentUser();
		user.setToken(token);
		session.setCurrentUser(user);
		// The token is saved before the resend because send reads the token from the Session to
		// build its header.
		session.commit(true);
		// The resend reuses the original url and params, through a new ActionImpl built from this
		// callback's context.
		ActionImpl.newInstance(getContext()).send(preEntity.getUrl(), preEntity.getParams(), opts, processCallback);
	}

	/**
	 * 获取Token失败, 原请求也失败
	 */
	@Override
	public void rc999(RequestEntity entity, Result result) {
		if (processCallback != null) {
			// Reported with preEntity so the original callback sees its own request, not the token
			// request.
			processCallback.rc999(preEntity, result);
		}
	}
}
