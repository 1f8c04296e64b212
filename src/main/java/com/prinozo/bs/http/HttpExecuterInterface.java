package com.prinozo.bs.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * 执行链接接口
 * 
 */
public interface HttpExecuterInterface {

	/**
	 * GET 请求
	 */
	public static final int GET = 0x0F01;
	/**
	 * POST 请求
	 */
	public static final int POST = 0x0F02;
	/**
	 * DELETE 请求
	 */
	public static final int DELETE = 0x0F03;
	/**
	 * DOWNLOAD 请求
	 */
	public static final int DOWNLOAD = 0x0F04;
	/**
	 * IMG 请求
	 */
	public static final int IMG = 0x0F05;

	/**
	 * 执行GET请求
	 * 
	 * @param uri
	 *            请求地址
	 * @return HttpResponse
	 */
	public abstract HttpResponse get(String uri);

	/**
	 * 执行GET请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return HttpResponse
	 */
	public abstract HttpResponse get(String uri, RequestParams params);

	/**
	 * 执行GET请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param headers
	 *            指定消息头
	 * @return HttpResponse
	 */
	public abstract HttpResponse get(String uri, RequestParams params,
			Header[] headers);

	/**
	 * 执行POST请求
	 * 
	 * @param uri
	 *            请求地址
	 * @return HttpResponse
	 */
	public abstract HttpResponse post(String uri);

	/**
	 * 执行POST请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return HttpResponse
	 */
	public abstract HttpResponse post(String uri, RequestParams params);

	/**
	 * 执行POST请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param headers
	 *            指定消息头
	 * @return HttpResponse
	 */
	public abstract HttpResponse post(String uri, RequestParams params,
			Header[] headers);

	/**
	 * 执行PUT请求
	 * 
	 * @param uri
	 *            请求地址
	 * @return HttpResponse
	 */
	public abstract HttpResponse put(String uri);

	/**
	 * 执行PUT请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return HttpResponse
	 */
	public abstract HttpResponse put(String uri, RequestParams params);

	/**
	 * 执行PUT请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param headers
	 *            指定消息头
	 * @return HttpResponse
	 */
	public abstract HttpResponse put(String uri, RequestParams params,
			Header[] headers);

	/**
	 * 执行DELETE请求
	 * 
	 * @param uri
	 *            请求地址
	 * @return HttpResponse
	 */
	public abstract HttpResponse delete(String uri);

	/**
	 * 执行DELETE请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @return HttpResponse
	 */
	public abstract HttpResponse delete(String uri, RequestParams params);

	/**
	 * 执行DELETE请求
	 * 
	 * @param uri
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param headers
	 *            指定消息头
	 * @return HttpResponse
	 */
	public abstract HttpResponse delete(String uri, RequestParams params,
			Header[] headers);

	/**
	 * 加载图片
	 * 
	 * @param uri
	 *            地址
	 * @return 图片内容
	 */
	public abstract byte[] img(String uri);

}
