/*
 * Bean pairing a type string with a content string. Both start null, and it converts to and from
 * JSON through the helpers inherited from Response.
 */
package com.prinozo.bs.bean;

/**
 * 商家须知
 */
public class BusinessSummary extends Response {

	private static final long serialVersionUID = -1638795760881586384L;

	private String varExpandType;
	
	private String varExpandContent;

	public String getVarExpandType() {
		return varExpandType;
	}

	public void setVarExpandType(String varExpandType) {
		this.varExpandType = varExpandType;
	}

	public String getVarExpandContent() {
		return varExpandContent;
	}

	public void setVarExpandContent(String varExpandContent) {
		this.varExpandContent = varExpandContent;
	}
    
}
