/*
 * Detailed merchant bean that builds on ShortMerchantInfo. It adds scalar details and three nested
 * lists: photos, news items and short product entries. The getters return the stored references
 * directly, and every list stays null until its setter runs, so callers should check for null
 * before iterating.
 */
package com.prinozo.bs.bean;

import java.util.List;

/**
 *商家详情
 */
public class MerchantInfo extends ShortMerchantInfo {

	private static final long serialVersionUID = -3046948336415618042L;
	
	private int intBusinessId;
    
	private String varBusinessSummary;
    
	private String varBusinessThumb;        //缩略图
    
	/**
	 * Despite the int prefix in its name this is a float, so fractional scores such as 4.5 are
	 * kept. It is 0.0 when never set.
	 */
	private float intBusinessScore;        //商家评分
    
	private List<MerchantPhoto> varBusinessImages;    //	商家头图
	
	private List<MerchantNew>  news;                  //  商家新闻
	
	/**
	 * The products use the short form, so a merchant detail does not embed full product details.
	 */
	private List<ShortProduceInfo> products;   //商家商品

	public int getIntBusinessId() {
		return intBusinessId;
	}

	public void setIntBusinessId(int intBusinessId) {
		this.intBusinessId = intBusinessId;
	}

	public String getVarBusinessSummary() {
		return varBusinessSummary;
	}

	public void setVarBusinessSummary(String varBusinessSummary) {
		this.varBusinessSummary = varBusinessSummary;
	}

	public String getVarBusinessThumb() {
		return varBusinessThumb;
	}

	public void setVarBusinessThumb(String varBusinessThumb) {
		this.varBusinessThumb = varBusinessThumb;
	}

	public float getIntBusinessScore() {
		return intBusinessScore;
	}

	public void setIntBusinessScore(float intBusinessScore) {
		this.intBusinessScore = intBusinessScore;
	}

	public List<MerchantNew> getNews() {
		return news;
	}

	public void setNews(List<MerchantNew> news) {
		this.news = news;
	}

	public List<ShortProduceInfo> getProducts() {
		return products;
	}

	public void setProducts(List<ShortProduceInfo> products) {
		this.products = products;
	}

	public List<MerchantPhoto> getVarBusinessImages() {
		return varBusinessImages;
	}

	public void setVarBusinessImages(List<MerchantPhoto> varBusinessImages) {
		this.varBusinessImages = varBusinessImages;
	}

}
