/*
 * Response subtype that carries an access token plus its lifetime and issue time, all kept as
 * strings exactly as received, with plain getters and setters.
 */
package com.prinozo.bs.session;

import com.prinozo.bs.bean.Response;

/**
 * 访问令牌: expiresIn 为有效期(秒), startTime 为取得时间(毫秒)
 * 
 */
public class Token extends Response {

	private static final long serialVersionUID = 2517614738590127840L;

	private String token;

	private String expiresIn;

	private String startTime;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
}
