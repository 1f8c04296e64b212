/*
 * User bean holding only its Token; Session serializes it to JSON.
 */
package com.prinozo.bs.session;

/**
 * 会话中的用户
 * 
 */
public class User {

	private Token token;

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}
}
