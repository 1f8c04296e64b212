/*
 * Envelope of a server reply. It holds a status, paging values, a description and the payload kept
 * as raw JSON text in response. parseToReuslt builds the envelope from the full reply. getResponse
 * or getResponseList then turns the stored payload into one Response subclass or a list of them.
 * Every parse catches exceptions, prints them and returns null, so the two steps must run in that
 * order, and a null from either means failure.
 */
package com.prinozo.bs.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Result extends BaseBean {

	private static final long serialVersionUID = 6810038430975058375L;

	private String status;

	/**
	 * Paging values arrive as strings, so callers must convert them before doing arithmetic.
	 */
	private String count;

	private String startIndex;

	private String nextIndex;

	private String statusDescription;

	/**
	 * Left unparsed so one envelope can carry either an object or an array. The caller chooses by
	 * calling getResponse or getResponseList.
	 */
	private String response;

	public static Result parseToReuslt(String jsonStr) {
		Result result = null;
		try {
			result = JSON.parseObject(jsonStr, Result.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String toJSON() {
		String response = null;
		try {
			response = JSON.toJSONString(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public <T extends Response> T getResponse(Class<T> cl) {
		T response = null;
		try {
			// Reads the stored payload field, not the local variable of the same name.
			response = JSON.parseObject(this.response, cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public <T extends Response> List<T> getResponseList(Class<T> classz) {
		List<T> responseList = null;
		try {
			responseList = JSON.parseArray(response, classz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseList;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public String getNextIndex() {
		return nextIndex;
	}

	public void setNextIndex(String nextIndex) {
		this.nextIndex = nextIndex;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
