/*
 * Carries an image name and an image URL as two string fields. It inherits the fastjson helpers
 * from Response, which is already Serializable through BaseBean, so the extra implements clause
 * adds nothing.
 */
package com.prinozo.bs.bean;

import java.io.Serializable;

public class BusinessImag extends Response implements Serializable {

	private static final long serialVersionUID = 8652077190790521999L;

	private String varExpandImgName;
	
	private String varExpandImgUrl;

	public String getVarExpandImgName() {
		return varExpandImgName;
	}

	public void setVarExpandImgName(String varExpandImgName) {
		this.varExpandImgName = varExpandImgName;
	}

	public String getVarExpandImgUrl() {
		return varExpandImgUrl;
	}

	public void setVarExpandImgUrl(String varExpandImgUrl) {
		this.varExpandImgUrl = varExpandImgUrl;
	}
}
