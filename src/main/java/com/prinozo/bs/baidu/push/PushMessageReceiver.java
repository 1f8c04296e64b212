/*
 * Handles pass-through push messages: onMessage parses the JSON payload into a Message, stores it
 * in the local database, posts a system notification that opens HomeActivity, and then signals two
 * fragment singletons. One timestamp string does several jobs. It is the database key and the
 * message's own id, and cast to int it is also the notification id and the PendingIntent request
 * code. The bind, tag, unbind and click callbacks take no action beyond their signatures.
 */
package com.prinozo.bs.baidu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.prinozo.bs.R;
import com.prinozo.bs.activity.HomeActivity;
import com.prinozo.bs.bean.Message;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.fragment.MyFragement;
import com.prinozo.bs.fragment.MyMessageFragement;
import com.prinozo.bs.util.GsonUtils;

import java.util.List;

/**
 * Push消息处理receiver。
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	/**
	 * 绑定请求的结果回调。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息。
	 * @param customContentString
	 *            自定义内容,为空或者json字符串。
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		/*
		 * 在这里把从后台服务器收到的消息保存到数据库中。
		 */
		
		Message oMessage = GsonUtils.fromJson(message, Message.class);
		// A payload that parses to null is dropped completely: nothing is stored, shown or
		// signalled.
		if (oMessage != null) {
			DBHandler dbHandler = new DBHandler(context);
			// Example: at 1700000000123 ms the id is the string "1700000000123". The same string
			// is set on the message before it is stored, so the saved JSON carries its own key.
			String messageid = String.valueOf(System.currentTimeMillis());
			oMessage.setMessageid(messageid);
			dbHandler.insertMessage(messageid, GsonUtils.toJson(oMessage));
			
			//发出一个Notification
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);   
			Intent intent = new Intent(context, HomeActivity.class);
			// Type "0" opens the merchant page and "1" the product page. Any other type adds no
			// page flag, but the message JSON is still attached.
			if ("0".equals(oMessage.getType())) {
				intent.putExtra(HomeActivity.Show_Page_Flag, HomeActivity.Show_Merchant);
			} else if ("1".equals(oMessage.getType())) {
				intent.putExtra(HomeActivity.Show_Page_Flag, HomeActivity.Show_Produce);
			}
			intent.putExtra("message", GsonUtils.toJson(oMessage));
			// With CLEAR_TOP plus SINGLE_TOP, an existing HomeActivity at the top of the stack
			// receives this intent instead of a new instance being created.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The int cast keeps only the low 32 bits of the millisecond value. Because the
			// request code differs per message, each notification holds its own PendingIntent and
			// its own extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int)Long.parseLong(messageid), intent, 0);
			
			Notification notification = new Notification(R.drawable.icon_launcher, null, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;     //点击一下消失
			notification.tickerText = oMessage.getTitle();         //弹出来的提示
			// Plain assignment replaces any other default flags, so only sound is requested.
			notification.defaults = Notification.DEFAULT_SOUND;    //声音提示
			notification.setLatestEventInfo(context, oMessage.getTitle(), oMessage.getDescription(), contentIntent);
			// The same truncated id as the request code gives each message its own notification
			// slot, so an earlier notification is not replaced.
			mNotificationManager.notify((int)Long.parseLong(messageid), notification);
			
			// These signals come only after the database insert and the notification, so they run
			// once the message is already stored.
			MyMessageFragement messageFragement = MyMessageFragement.getInstance();
			messageFragement.notifyDataChanged();
			
			MyFragement myFragement = MyFragement.getInstance();
			myFragement.notifyMessageDataChanged();
		}
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString =  "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
	}

	/**
	 * setTags() 的回调函数。
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

}
