/*
 * Checked BaseException subtype that likewise adds nothing beyond an optional detail message.
 */
package com.prinozo.bs.exception;

public class NoViewBeenFoundByName extends BaseException{
	private static final long serialVersionUID = -292449168972680371L;
	
	public NoViewBeenFoundByName(){}
	public NoViewBeenFoundByName(String detailMessage) {
		super(detailMessage);
	}
}
