// Stand-in for the Baidu Frontia SDK's FrontiaPushMessageReceiver (com.baidu.frontia.api). It hands a delivered
// message to onMessage as the push service would: a broadcast with the action
// com.baidu.android.pushservice.action.MESSAGE carrying the message in the String extra "message_string" and the
// custom content (null or a JSON string) in the String extra "extra_extra_custom_content" (the SDK's
// PushConstants.EXTRA_PUSH_MESSAGE_STRING and EXTRA_EXTRA). The other callbacks answer service requests, which
// the stand-in never makes.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	private static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	private static final String EXTRA_MESSAGE = "message_string";
	private static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
