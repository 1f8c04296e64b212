/*
 * Groups what an order form needs. It holds the user, the merchant in short form, that merchant's
 * short product entries and a list of BusinessExtField entries. It is read through plain getters,
 * and each value stays null until set.
 */
package com.prinozo.bs.bean;

import java.util.List;

public class MerchantOrderField extends Response {

	private static final long serialVersionUID = 299261836371336856L;

	private UserInfo user;
	
	private List<ShortProduceInfo> products;
	
	private List<BusinessExtField> extFields;
	
	private ShortMerchantInfo business;

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public List<ShortProduceInfo> getProducts() {
		return products;
	}

	public void setProducts(List<ShortProduceInfo> products) {
		this.products = products;
	}

	public List<BusinessExtField> getExtFields() {
		return extFields;
	}

	public void setExtFields(List<BusinessExtField> extFields) {
		this.extFields = extFields;
	}

	public ShortMerchantInfo getBusiness() {
		return business;
	}

	public void setBusiness(ShortMerchantInfo business) {
		this.business = business;
	}

}
