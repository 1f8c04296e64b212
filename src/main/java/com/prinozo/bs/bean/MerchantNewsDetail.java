/*
 * Full merchant news article with title, date and body text. All three are kept as strings exactly
 * as received, so the date is never parsed here.
 */
package com.prinozo.bs.bean;

/**
 * 商家新闻详情
 */
public class MerchantNewsDetail extends Response {

	private static final long serialVersionUID = -6831101057312394186L;

	private String newsTitle;

	private String newsDate;

	private String newsContent;

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(String newsContent) {
		this.newsContent = newsContent;
	}

}
