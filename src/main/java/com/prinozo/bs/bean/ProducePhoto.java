/*
 * Product image entry that inherits the name and address fields from MerchantPhoto unchanged.
 */
package com.prinozo.bs.bean;

/**
 * 商品图片：与商家图片同样是名称和地址
 */
public class ProducePhoto extends MerchantPhoto {

	private static final long serialVersionUID = 4233586355633771642L;
}
