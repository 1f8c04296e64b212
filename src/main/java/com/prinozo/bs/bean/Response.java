/*
 * Base for server payload beans, giving each subclass fastjson conversion to and from JSON. Each
 * helper catches every exception, prints the stack trace and returns null, so callers must treat
 * null as failure.
 */
package com.prinozo.bs.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class Response extends BaseBean {

	private static final long serialVersionUID = 3877949134140044551L;
	
	public String toJSON() {
		String response = null;
		try {
			response = JSON.toJSONString(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Uses none of this instance's fields and only parses jsonStr into a new object of class cl.
	 * Any instance can therefore act as the parser.
	 */
	public <T extends Response> T getResponse(String jsonStr, Class<T> cl) {
		T response = null;
		try {
			response = JSON.parseObject(jsonStr, cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public <T extends Response> List<T> getResponseList(String jsonStr, Class<T> cl) {
		List<T> responseList = null;
		try {
			responseList = JSON.parseArray(jsonStr, cl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseList;
	}

}
