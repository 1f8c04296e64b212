/*
 * One of the user's bookings: its numeric id, the booking time as an unparsed string, and a short
 * summary of the booked product.
 */
package com.prinozo.bs.bean;

/**
 * 我的预订
 */
public class MyOrderProduct extends Response {

	private static final long serialVersionUID = 7896695972555520010L;

	private int bookId;

	private String bookDate;    //预订时间

	private ShortProduceInfo product;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public ShortProduceInfo getProduct() {
		return product;
	}

	public void setProduct(ShortProduceInfo product) {
		this.product = product;
	}

}
