/*
 * Merchant search hit. It extends the short merchant fields with an id, a thumbnail, a summary and
 * an image list. The image list stays a raw JSON array string for the caller to parse.
 */
package com.prinozo.bs.bean;

/**
 * 商家搜索结果
 */
public class SearchResultResponse extends ShortMerchantInfo {

	private static final long serialVersionUID = 8086490260041003560L;

	/**
	 * The business id is a string here, unlike the int ids used in the other beans.
	 */
	private String intBusinessId;

	/**
	 * Spelled "Bussiness" and separate from the inherited varBusinessEnterId, so the two fields
	 * can hold different values.
	 */
	private String varBussinessEnterId;

	private String varBusinessThumb;    //缩略图

	private String varBusinessSummary;

	private String varBusinessImages;    //商家图片(JSON数组)

	public String getIntBusinessId() {
		return intBusinessId;
	}

	public void setIntBusinessId(String intBusinessId) {
		this.intBusinessId = intBusinessId;
	}

	public String getVarBussinessEnterId() {
		return varBussinessEnterId;
	}

	public void setVarBussinessEnterId(String varBussinessEnterId) {
		this.varBussinessEnterId = varBussinessEnterId;
	}

	public String getVarBusinessThumb() {
		return varBusinessThumb;
	}

	public void setVarBusinessThumb(String varBusinessThumb) {
		this.varBusinessThumb = varBusinessThumb;
	}

	public String getVarBusinessSummary() {
		return varBusinessSummary;
	}

	public void setVarBusinessSummary(String varBusinessSummary) {
		this.varBusinessSummary = varBusinessSummary;
	}

	public String getVarBusinessImages() {
		return varBusinessImages;
	}

	public void setVarBusinessImages(String varBusinessImages) {
		this.varBusinessImages = varBusinessImages;
	}

}
