/*
 * Checked BaseException subtype that adds nothing beyond an optional detail message.
 */
package com.prinozo.bs.exception;

public class NoViewBeenFoundById extends BaseException{
	private static final long serialVersionUID = 5866214439888889611L;

	public NoViewBeenFoundById(){}
	public NoViewBeenFoundById(String detailMessage) {
		super(detailMessage);
	}
}
