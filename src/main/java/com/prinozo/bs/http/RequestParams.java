/*
 * Collects text pairs and files, then renders them. For GET they become a UTF-8 query string of
 * text pairs only. For POST they become a URL-encoded form when no files were added, or else a
 * multipart/form-data body assembled by hand in memory. Repeated keys are kept as separate
 * entries.
 */
package com.prinozo.bs.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数: 文本参数和上传的文件 (有文件时以 multipart/form-data 提交)
 * 
 */
public class RequestParams {

	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	private List<String> fileKeys = new ArrayList<String>();

	private List<File> files = new ArrayList<File>();

	/**
	 * 添加参数, null 值忽略; File 作为上传文件
	 */
	public void put(String key, Object value) {
		// Files go into two parallel lists kept in step by index. Other non-null values become
		// text through String.valueOf; for example, Boolean true becomes "true".
		if (value instanceof File) {
			fileKeys.add(key);
			files.add((File) value);
		} else if (value != null) {
			params.add(new BasicNameValuePair(key, String.valueOf(value)));
		}
	}

	/** GET 请求的查询串 */
	public String getParamString() {
		// Files are left out of the query string.
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/** POST 请求的消息体 */
	public HttpEntity getEntity() throws IOException {
		if (files.isEmpty()) {
			return new UrlEncodedFormEntity(params, "UTF-8");
		}
		// The boundary is "----BestSearch" followed by the current time in milliseconds.
		String boundary = "----BestSearch" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair param : params) {
			// Text parts come first, then files, each in insertion order; text values are written
			// as UTF-8 bytes.
			writePart(out, boundary, "name=\"" + param.getName() + "\"", param.getValue().getBytes("UTF-8"));
		}
		for (int i = 0; i < files.size(); i++) {
			// Each file is read fully into memory; a missing or unreadable file throws
			// IOException.
			writePart(out, boundary, "name=\"" + fileKeys.get(i) + "\"; filename=\"" + files.get(i).getName()
					+ "\"\r\nContent-Type: application/octet-stream",
					EntityUtils.toByteArray(new FileEntity(files.get(i))));
		}
		// The closing delimiter is the boundary with two trailing dashes.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}

	private static void writePart(ByteArrayOutputStream out, String boundary, String disposition, byte[] data)
			throws IOException {
		// Each part is written as "--boundary", the Content-Disposition line (plus Content-Type
		// for files), a blank line, the data and a final CRLF.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n".getBytes("UTF-8"));
	}
}
