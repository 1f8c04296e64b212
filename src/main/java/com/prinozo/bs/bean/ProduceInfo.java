/*
 * Full product details built on ShortProduceInfo. It adds the score, purchase notes and image
 * list, plus the owning merchant and that merchant's other products. Both of those nested values
 * use the short types, so a product detail never nests full merchant or product details
 * recursively.
 */
package com.prinozo.bs.bean;

import java.util.List;

/**
 *商品详情
 */
public class ProduceInfo extends ShortProduceInfo {

	private static final long serialVersionUID = 5387936215310782026L;
	
	/**
	 * A float score that reads 0.0 when the JSON omits it.
	 */
	private float productScore;   // 评分
	
	private String productBuyMsg;  //购买须知
	
	private List<ProducePhoto> productImgs;     //集合，系列头图 
	
	private ShortMerchantInfo businessInfo;     //对应商家信息
	
	/**
	 * Short product entries that stay null until set; an empty list and a missing one are
	 * different states.
	 */
	private List<ShortProduceInfo> otherProducts;   //该商家的其他商品

	public float getProductScore() {
		return productScore;
	}

	public void setProductScore(float productScore) {
		this.productScore = productScore;
	}

	public String getProductBuyMsg() {
		return productBuyMsg;
	}

	public void setProductBuyMsg(String productBuyMsg) {
		this.productBuyMsg = productBuyMsg;
	}

	public List<ProducePhoto> getProductImgs() {
		return productImgs;
	}

	public void setProductImgs(List<ProducePhoto> productImgs) {
		this.productImgs = productImgs;
	}

	public ShortMerchantInfo getBusinessInfo() {
		return businessInfo;
	}

	public void setBusinessInfo(ShortMerchantInfo businessInfo) {
		this.businessInfo = businessInfo;
	}

	public List<ShortProduceInfo> getOtherProducts() {
		return otherProducts;
	}

	public void setOtherProducts(List<ShortProduceInfo> otherProducts) {
		this.otherProducts = otherProducts;
	}

}
