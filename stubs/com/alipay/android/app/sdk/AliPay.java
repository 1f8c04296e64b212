// Stand-in for the Alipay "msp" SDK's AliPay (com.alipay.android.app.sdk): the billing service. pay() answers at
// once, in the SDK's result format, as if the user cancelled:
// resultStatus={6001};memo={用户中途取消};result={}
// Only a test's own call to setPaidForTests(true) makes it answer paid:
// resultStatus={9000};memo={};result={<orderInfo>&success="true"}
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: true makes later payments succeed (9000), false restores the default (6001). */
	public static void setPaidForTests(boolean paid) {
		AliPay.paid = paid;
	}

	public String pay(String orderInfo) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}"
				: "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
