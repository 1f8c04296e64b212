/*
 * Product summary used inside order and booking records. It holds id, name, description, unit
 * price, thumbnail address and a type code.
 */
package com.prinozo.bs.bean;

/**
 * 商品简要信息
 */
public class ShortProduceInfo extends Response {

	private static final long serialVersionUID = -4385009089070759861L;

	private int productId;

	private String productName;

	private String productDescription;

	/**
	 * Unit price held as a double, so sums and products of prices can carry binary rounding error
	 * until they are formatted.
	 */
	private double productPrice;

	private String productThumb;    //缩略图

	private int productType;    //0:购买 1:预订

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public String getProductThumb() {
		return productThumb;
	}

	public void setProductThumb(String productThumb) {
		this.productThumb = productThumb;
	}

	/**
	 * Plain int code with no enum or range check, so any value received is passed through as it
	 * is.
	 */
	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

}
