/*
 * Declares one call that sends an Apache HttpUriRequest and returns its HttpResponse.
 */
package com.prinozo.bs.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 请求接口
 * 
 */
public interface HttpClientInterface {

	public abstract HttpResponse request(HttpUriRequest request);

}
