/*
 * Merchant news entry holding only its numeric id and title; it has no date or body.
 */
package com.prinozo.bs.bean;

/**
 * 商家新闻
 */
public class MerchantNew extends Response {

	private static final long serialVersionUID = -7060607673026957932L;

	private int newsId;

	private String newsName;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getNewsName() {
		return newsName;
	}

	public void setNewsName(String newsName) {
		this.newsName = newsName;
	}

}
