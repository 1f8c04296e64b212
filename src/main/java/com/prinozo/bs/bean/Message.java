/*
 * Push message. The sender fields have only getters, so they are filled only from the pushed JSON.
 * messageid and isread have setters because the app fills them after receipt. id has to be read
 * together with type, since type decides whether it names a merchant or a product.
 */
package com.prinozo.bs.bean;

/**
 * 推送消息（字段名与推送的JSON一致）
 */
public class Message extends BaseBean {

	private static final long serialVersionUID = 9148581340743980063L;

	private String id;            //type为0时是商家Id，为1时是商品Id

	private String type;          //0:商家 1:商品

	private String title;

	private String description;

	private String thumb;

	private String messageid;     //接收时间(毫秒)，本地生成

	private boolean isread;       //是否已读，本地记录

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getThumb() {
		return thumb;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

}
