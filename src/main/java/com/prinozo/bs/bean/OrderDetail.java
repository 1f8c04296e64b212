/*
 * Order detail returned for a single order. It covers identifiers, contact phone, times, the use
 * code with its QR image and expiry, status codes, score, total, count, the ordered product in
 * short form, and two payment-related strings. Every time field is kept as the raw string
 * received, and nothing here parses, validates or converts any value.
 */
package com.prinozo.bs.bean;

/**
 *订单详情
 */
public class OrderDetail extends Response {

	private static final long serialVersionUID = 3713005606277017283L;
 
	/**
	 * Primitive int fields such as this one read as 0 when the JSON omits them, so 0 cannot be
	 * told apart from a missing value.
	 */
	private int orderId;
	
	private String orderSNo;
	
	private String orderPhone;
	
	private String orderTime;    //下单时间
	
	private String orderUseCode;  //消费码
	
	private String orderUseCodeQRImg;   //消费二维码图片URL
	
	/**
	 * Raw integer code. This class defines no meaning for its values, and it reads 0 when never
	 * set.
	 */
	private int orderUseCodeStatus;     //消费码状态
	
	private String orderUseCodeExpire;  //消费码过期时间
	
	/**
	 * Raw integer status, kept apart from orderUseCodeStatus. The order and its use code carry
	 * separate states.
	 */
	private int orderStatus;           //订单状态
	
	private int orderScore;            //订单得分
	
	/**
	 * A boxed Double, unlike the int fields. It is null when never set, so unboxing it straight
	 * into a double would throw NullPointerException.
	 */
	private Double orderTotal;         //订单金额
	
	private int orderCount;            //数量
	
	/**
	 * The product is held in short form, so an order detail never embeds full product information.
	 */
	private ShortProduceInfo product;

	/**
	 * Kept as plain strings and passed on unchanged; nothing in this class checks their format.
	 */
	private String alipayAccount;     //支付宝账号

	private String notifyUrl;        //支付后回调url

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getOrderSNo() {
		return orderSNo;
	}

	public void setOrderSNo(String orderSNo) {
		this.orderSNo = orderSNo;
	}

	public String getOrderPhone() {
		return orderPhone;
	}

	public void setOrderPhone(String orderPhone) {
		this.orderPhone = orderPhone;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderUseCode() {
		return orderUseCode;
	}

	public void setOrderUseCode(String orderUseCode) {
		this.orderUseCode = orderUseCode;
	}

	public String getOrderUseCodeQRImg() {
		return orderUseCodeQRImg;
	}

	public void setOrderUseCodeQRImg(String orderUseCodeQRImg) {
		this.orderUseCodeQRImg = orderUseCodeQRImg;
	}

	public int getOrderUseCodeStatus() {
		return orderUseCodeStatus;
	}

	public void setOrderUseCodeStatus(int orderUseCodeStatus) {
		this.orderUseCodeStatus = orderUseCodeStatus;
	}

	public String getOrderUseCodeExpire() {
		return orderUseCodeExpire;
	}

	public void setOrderUseCodeExpire(String orderUseCodeExpire) {
		this.orderUseCodeExpire = orderUseCodeExpire;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOrderScore() {
		return orderScore;
	}

	public void setOrderScore(int orderScore) {
		this.orderScore = orderScore;
	}

	public Double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(Double orderTotal) {
		this.orderTotal = orderTotal;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public ShortProduceInfo getProduct() {
		return product;
	}

	public void setProduct(ShortProduceInfo product) {
		this.product = product;
	}

}
