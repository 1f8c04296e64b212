/*
 * Holds the app's configurable text: share templates for merchants, products and news, an about
 * text, the values behind the 114 getters, and an app share message. Every field starts with a
 * built-in default, so an instance made with the no-arg constructor is usable before any setter
 * runs.
 */
package com.prinozo.bs.bean;

public class ConfigInfo extends Response {

	private static final long serialVersionUID = -724848110287633888L;

	/*
	 * 分享商家信息
	 */
	private String businessShare = "我正在使用城市生活手机客户端，查看：{1} http://m.shop-guide.example/html/company.html?cid={2}";
	
	/*
	 * 分享商品信息
	 */
	private String productShare = "我正在使用城市生活手机客户端，查看：{1} http://m.shop-guide.example/html/product.html?id={2}";
	
	/*
	 * 分享新闻信息
	 */
	private String newsShare = "我正在使用城市生活手机客户端，查看：{1} http://m.shop-guide.example/html/detail.html?nid={2}&cid={3}";
	
	/*
	 * 关于我们
	 */
	private String aboutUs = "城市生活手机客户端，提供全省商家搜索、订餐、家政、代驾等本地生活服务，可以在线预定，以及了解网友点评。";
	
	/**
	 * Unlike the other fields, these two start with a capital letter. Their setters therefore
	 * assign without "this." because the parameter names differ only in case.
	 */
	private String Site114 = "http://mobile.directory.example/s/";
	
	private String Service114 = "114";
	
	/*
	 * App Shared Data
	 */
	private String appShare = "我正在使用城市生活客户端，提供全省商家搜索、订餐、家政、代驾等本地生活服务，可以在线预定，及时了解网友点评，推荐下载：http://m.shop-guide.example/api/appdownload";

	/**
	 * The template contains numbered placeholders, {1} and {2}. Nothing in this class fills them,
	 * so callers must substitute the values before sharing.
	 */
	public String getBusinessShare() {
		return businessShare;
	}

	public void setBusinessShare(String businessShare) {
		this.businessShare = businessShare;
	}

	public String getProductShare() {
		return productShare;
	}

	public void setProductShare(String productShare) {
		this.productShare = productShare;
	}

	/**
	 * The news template has three placeholders, {1}, {2} and {3}, where the merchant and product
	 * templates have two, so callers need one extra value here.
	 */
	public String getNewsShare() {
		return newsShare;
	}

	public void setNewsShare(String newsShare) {
		this.newsShare = newsShare;
	}

	public String getAboutUs() {
		return aboutUs;
	}

	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}

	public String getSite114() {
		return Site114;
	}

	public void setSite114(String site114) {
		Site114 = site114;
	}

	public String getService114() {
		return Service114;
	}

	public void setService114(String service114) {
		Service114 = service114;
	}

	public String getAppShare() {
		return appShare;
	}

	public void setAppShare(String appShare) {
		this.appShare = appShare;
	}
}
