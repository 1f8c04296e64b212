/*
 * City record holding a name, a code and a zip code, all as strings.
 */
package com.prinozo.bs.bean;

import android.text.TextUtils;

/**
 * 城市，code的第3个字符是城市拼音首字母
 */
public class City extends BaseBean {

	private static final long serialVersionUID = -3718223637421600861L;

	private String name;

	private String code;

	private String zip;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * True only when both name and code are non-null and non-empty; zip is not checked.
	 */
	public boolean isAvaliable() {
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(code);
	}

}
