/*
 * Search record of the CON_SERVICE kind. The constructor fixes the type, so getName reports the
 * convenience-service label. getArg1 is overridden to return the search key, which means a value
 * stored through setArg1 is never returned for this type.
 */
package com.prinozo.bs.bean;

public class SearchConRequest extends SearchRequest {

	private static final long serialVersionUID = -3712508839587828375L;
	
	public static final int BUSINESS_LIST_TYPE = 0;
	
	public static final int BUSINESS_DETAIL_TYPE = 1;
	
	public static final int BUSINESS_PRODUCE_DETAIL_TYPE = 2;
	
	private String intConesId;
	
	private String varConesName;
	
	private String varConesIcon;
	
	private String varSearchKey;
	
	private int intConesType;

	/**
	 * The no-arg constructor always passes CON_SERVICE, and there is no way to choose another
	 * type.
	 */
	public SearchConRequest() {
		super(SearchRequest.CON_SERVICE);
	}

	public String getIntConesId() {
		return intConesId;
	}

	public void setIntConesId(String intConesId) {
		this.intConesId = intConesId;
	}

	public String getVarConesName() {
		return varConesName;
	}

	public void setVarConesName(String varConesName) {
		this.varConesName = varConesName;
	}

	public String getVarConesIcon() {
		return varConesIcon;
	}

	public void setVarConesIcon(String varConesIcon) {
		this.varConesIcon = varConesIcon;
	}

	public String getVarSearchKey() {
		return varSearchKey;
	}

	public void setVarSearchKey(String varSearchKey) {
		this.varSearchKey = varSearchKey;
	}
	
	public int getIntConesType() {
		return intConesType;
	}
	
	public void setIntConesType(int intConesType) {
		this.intConesType = intConesType;
	}
	
	/**
	 * Bypasses the base arg1 field and returns varSearchKey, which is null until it is set.
	 */
	@Override
	public String getArg1() {
		return getVarSearchKey();
	}

}
