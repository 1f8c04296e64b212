/*
 * Answer to one booking field: an id and a value, set only in the constructor, with no getters.
 */
package com.prinozo.bs.bean;

/**
 * 预订时提交的附加项（以JSON数组上传）
 */
public class UpBusinessExtField extends BaseBean {

	private static final long serialVersionUID = 7809045542031637443L;

	private int fieldId;

	private String fieldValue;

	public UpBusinessExtField(int fieldId, String fieldValue) {
		this.fieldId = fieldId;
		this.fieldValue = fieldValue;
	}

}
