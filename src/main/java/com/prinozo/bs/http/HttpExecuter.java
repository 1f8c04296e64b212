/*
 * Wraps one static, pooled HTTP client. GET and DELETE put params into the URL query, while POST
 * and PUT send them as the request body built by RequestParams. Every request method returns the
 * raw response, or null when an IOException occurs. The shorter overloads pass null for params and
 * headers. img builds on get to download image bytes.
 */
package com.prinozo.bs.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 用 httpclient 执行请求; 网络失败时返回 null
 * 
 */
public class HttpExecuter implements HttpExecuterInterface {

	/** 只用 http: 运行库 (android-all) 中旧的 org.apache.http.conn.ssl 与 httpclient 4.5 的 SSL 工厂不兼容 */
	private static final HttpClient CLIENT = HttpClientBuilder.create()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(30000).build())
			.build();

	public HttpResponse get(String uri) {
		return get(uri, null, null);
	}

	public HttpResponse get(String uri, RequestParams params) {
		return get(uri, params, null);
	}

	public HttpResponse get(String uri, RequestParams params, Header[] headers) {
		// Params go into the URL, and the body argument is null, so execute never casts a GET to
		// an entity request.
		return execute(new HttpGet(withQuery(uri, params)), null, headers);
	}

	public HttpResponse post(String uri) {
		return post(uri, null, null);
	}

	public HttpResponse post(String uri, RequestParams params) {
		return post(uri, params, null);
	}

	public HttpResponse post(String uri, RequestParams params, Header[] headers) {
		// Params become the body through RequestParams.getEntity inside execute.
		return execute(new HttpPost(uri), params, headers);
	}

	public HttpResponse put(String uri) {
		return put(uri, null, null);
	}

	public HttpResponse put(String uri, RequestParams params) {
		return put(uri, params, null);
	}

	public HttpResponse put(String uri, RequestParams params, Header[] headers) {
		return execute(new HttpPut(uri), params, headers);
	}

	public HttpResponse delete(String uri) {
		return delete(uri, null, null);
	}

	public HttpResponse delete(String uri, RequestParams params) {
		return delete(uri, params, null);
	}

	public HttpResponse delete(String uri, RequestParams params, Header[] headers) {
		return execute(new HttpDelete(withQuery(uri, params)), null, headers);
	}

	/**
	 * 下载图片; 不是 http 地址 (如本地文件路径) 或失败时返回 null
	 */
	public byte[] img(String uri) {
		// Anything not starting with "http" is treated as not remote, which covers local file
		// paths.
		if (uri == null || !uri.startsWith("http")) {
			return null;
		}
		HttpResponse response = get(uri);
		try {
			// The whole body is read before the status check, which consumes the entity. A non-200
			// status then discards the bytes.
			byte[] data = response == null ? null : EntityUtils.toByteArray(response.getEntity());
			return response != null && response.getStatusLine().getStatusCode() == 200 ? data : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String withQuery(String uri, RequestParams params) {
		// For example, uri "…/merchant?x=1" with count=10 gives "…/merchant?x=1&count=10", and
		// without "?" the query is joined with "?". Null params leave uri unchanged, while empty
		// params append a bare separator.
		return params == null ? uri : uri + (uri.contains("?") ? "&" : "?") + params.getParamString();
	}

	private static HttpResponse execute(HttpRequestBase request, RequestParams params, Header[] headers) {
		try {
			// Only post and put pass params here, and only their request types accept an entity.
			if (params != null) {
				((HttpEntityEnclosingRequestBase) request).setEntity(params.getEntity());
			}
			if (headers != null) {
				request.setHeaders(headers);
			}
			// The response is returned unread; the caller must consume its entity to free the
			// pooled connection.
			return CLIENT.execute(request);
		} catch (IOException e) {
			// Connect and socket timeouts (15 s and 30 s as configured above) are IOExceptions and
			// become null. So does a body that fails to build, such as an unreadable upload file.
			e.printStackTrace();
			return null;
		}
	}
}
