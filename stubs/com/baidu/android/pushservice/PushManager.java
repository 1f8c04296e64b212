// Stand-in for the Baidu Cloud Push SDK's PushManager (com.baidu.android.pushservice). There is no push service:
// startWork and enableLbs only record, in the public static fields below, that push was started and with which
// api_key. Messages are delivered by broadcasting what the service would (see FrontiaPushMessageReceiver).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	/** The api_key of the last startWork, null before it. */
	public static String apiKey;
	public static boolean lbsEnabled;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	public static void enableLbs(Context context) {
		lbsEnabled = true;
	}
}
