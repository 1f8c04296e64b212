/*
 * Holds one request's url, params, method and callback, unchanged after construction. ActionImpl
 * creates it, ResultHandler hands it to the callback, and TokenProcessHandler reads url and params
 * from it to resend.
 */
package com.prinozo.bs.http;

import com.prinozo.bs.controller.ResultHandler.ResultHandlerCallback;

/**
 * 一次请求: 地址、参数、请求方式和结果回调
 * 
 */
public class RequestEntity {

	private String url;

	private RequestParams params;

	/** 请求方式 HttpExecuterInterface.GET / POST */
	private int opts;

	/**
	 * May be null, in which case ResultHandler skips dispatch.
	 */
	private ResultHandlerCallback processCallback;

	public RequestEntity(String url, RequestParams params, int opts, ResultHandlerCallback processCallback) {
		this.url = url;
		this.params = params;
		this.opts = opts;
		this.processCallback = processCallback;
	}

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}

	public int getOpts() {
		return opts;
	}

	public ResultHandlerCallback getProcessCallback() {
		return processCallback;
	}
}
