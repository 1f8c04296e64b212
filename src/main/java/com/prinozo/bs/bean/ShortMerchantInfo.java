/*
 * Short merchant summary with enter id, name, address, phone and location, all kept as strings as
 * received. It is the base class of SearchResultResponse.
 */
package com.prinozo.bs.bean;

/**
 * 商家简要信息
 */
public class ShortMerchantInfo extends Response {

	private static final long serialVersionUID = 4299627515227194079L;

	/**
	 * String merchant id; SearchResultResponse adds a differently spelled field beside this one.
	 */
	private String varBusinessEnterId;

	private String varBusinessName;

	private String varBusinessAddress;

	private String varBusinessPhone;

	private String varBusinessLongLat;    //经度,纬度

	public String getVarBusinessEnterId() {
		return varBusinessEnterId;
	}

	public void setVarBusinessEnterId(String varBusinessEnterId) {
		this.varBusinessEnterId = varBusinessEnterId;
	}

	public String getVarBusinessName() {
		return varBusinessName;
	}

	public void setVarBusinessName(String varBusinessName) {
		this.varBusinessName = varBusinessName;
	}

	public String getVarBusinessAddress() {
		return varBusinessAddress;
	}

	public void setVarBusinessAddress(String varBusinessAddress) {
		this.varBusinessAddress = varBusinessAddress;
	}

	public String getVarBusinessPhone() {
		return varBusinessPhone;
	}

	public void setVarBusinessPhone(String varBusinessPhone) {
		this.varBusinessPhone = varBusinessPhone;
	}

	/**
	 * Returns the raw comma-joined text; callers must split it and parse both numbers themselves,
	 * keeping the stored order.
	 */
	public String getVarBusinessLongLat() {
		return varBusinessLongLat;
	}

	public void setVarBusinessLongLat(String varBusinessLongLat) {
		this.varBusinessLongLat = varBusinessLongLat;
	}

}
