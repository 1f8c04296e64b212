/*
 * Checked exception base for this app's view-lookup exceptions, with an optional detail message.
 */
package com.prinozo.bs.exception;

public class BaseException extends Exception {
	private static final long serialVersionUID = 602571629079934244L;

	public BaseException(){
		super();
	}
	public BaseException(String detailMessage) {
		super(detailMessage);
	}

}
