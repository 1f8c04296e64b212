/*
 * Keeps a raw Alipay result string, pulls out the text between "resultStatus={" and the next "}",
 * and maps it through a fixed table to a message. parseResult must run before the getters;
 * otherwise the status stays null and the message falls back to the general failure text.
 */
package com.prinozo.bs.zfbpay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class Result {

	private static final Map<String, String> STATUS_DIS = new HashMap<String, String>();

	static {
		STATUS_DIS.put("9000", "支付成功");
		STATUS_DIS.put("8000", "正在处理中");
		STATUS_DIS.put("4000", "系统异常");
		STATUS_DIS.put("4001", "数据格式不正确");
		STATUS_DIS.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		STATUS_DIS.put("4004", "该用户已解除绑定");
		STATUS_DIS.put("4005", "绑定失败或没有绑定");
		STATUS_DIS.put("4006", "订单支付失败");
		STATUS_DIS.put("4010", "重新绑定账户");
		STATUS_DIS.put("6000", "支付服务正在进行升级操作");
		STATUS_DIS.put("6001", "用户中途取消支付操作");
		STATUS_DIS.put("6002", "网络连接出错");
		STATUS_DIS.put("7001", "网页支付失败");
	}

	private String content;

	private String resultStatus;

	public Result(String content) {
		this.content = content;
	}

	public void parseResult() {
		resultStatus = getValue("resultStatus");
	}

	/**
	 * @return 结果码，"9000"为支付成功
	 */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultStatusDis() {
		String dis = STATUS_DIS.get(resultStatus);
		// A status that is null or missing from the table gets the general failure text.
		return dis == null ? "支付失败" : dis;
	}

	/**
	 * @return key={value} 中的value
	 */
	private String getValue(String key) {
		if (content == null) {
			return null;
		}
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = content.indexOf("}", start);
		// For "resultStatus={9000};memo={}", the prefix is found at 0, so start becomes 14 and the
		// first "}" after it is at 18, giving "9000". A value that contains "}" is cut at that
		// brace.
		return end < 0 ? null : content.substring(start, end);
	}

}
