/*
 * Merchant image entry pairing a display name with the image's address. ProducePhoto reuses the
 * same two fields for product images.
 */
package com.prinozo.bs.bean;

/**
 * 商家图片
 */
public class MerchantPhoto extends Response {

	private static final long serialVersionUID = 7925604844381746225L;

	private String imgName;

	private String imgUrl;

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
