package com.prinozo.bs.bean;

/**
 * 商品图片
 */
public class ProducePhoto extends Response {

	private static final long serialVersionUID = 4233586355633771642L;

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
