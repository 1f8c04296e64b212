/*
 * Extra field a merchant asks for when a booking is made, as received from the server. It holds a
 * numeric id, a display name and an int flag, where 1 marks the field as required.
 */
package com.prinozo.bs.bean;

/**
 * 预订时商家要求填写的附加项
 */
public class BusinessExtField extends Response {

	private static final long serialVersionUID = -8766471670589254945L;

	private int fieldId;

	private String fieldName;

	private int fieldRequired;    //1:必填

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getFieldRequired() {
		return fieldRequired;
	}

	public void setFieldRequired(int fieldRequired) {
		this.fieldRequired = fieldRequired;
	}

}
