/*
 * Current user's profile as returned by the server, plus the session token and its expiry. Every
 * field is a string except the int sex code.
 */
package com.prinozo.bs.bean;

/**
 * 用户信息
 */
public class UserInfo extends Response {

	private static final long serialVersionUID = -4001172569951956150L;

	/**
	 * String id; SubmitOrdersActivity passes it unchanged when submitting an order.
	 */
	private String userId;

	private String userName;

	/**
	 * Shown on the order screen as the contact number.
	 */
	private String userPhone;

	private String userAddress;

	private String userEmail;

	private int userSex;    //0:女 1:男

	private String userBirthday;    //yyyy-MM-dd

	private String userQQ;

	private String userWeixin;

	private String userThumb;    //头像

	/**
	 * Kept as a string alongside the profile; nothing in this class checks it against the expiry.
	 */
	private String userToken;

	/**
	 * Expiry kept as unparsed text; this class does not fix its format.
	 */
	private String userTokenExpired;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	/**
	 * Only 0 and 1 have a meaning, but setUserSex accepts any int.
	 */
	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	/**
	 * Returns the date text exactly as stored; parse it with the yyyy-MM-dd pattern when a real
	 * date is needed.
	 */
	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getUserQQ() {
		return userQQ;
	}

	public void setUserQQ(String userQQ) {
		this.userQQ = userQQ;
	}

	public String getUserWeixin() {
		return userWeixin;
	}

	public void setUserWeixin(String userWeixin) {
		this.userWeixin = userWeixin;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserTokenExpired() {
		return userTokenExpired;
	}

	public void setUserTokenExpired(String userTokenExpired) {
		this.userTokenExpired = userTokenExpired;
	}

}
