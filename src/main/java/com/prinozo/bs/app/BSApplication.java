/*
 * Application object that starts the push service at launch, keeps a registry of open activities
 * so they can all be finished together, and lazily builds the single image loader the adapters
 * share. exit() saves the session, finishes every registered activity and then ends the process.
 */
package com.prinozo.bs.app;

import android.app.Activity;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;
import com.prinozo.bs.baidu.push.Utils;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.lang.BitmapLoadCallback;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.session.Session;

import java.util.ArrayList;
import java.util.List;

public class BSApplication extends FrontiaApplication {
	private List<Activity> activitys = new ArrayList<Activity>();
	private ImageLoader imageLoader;
	@Override
	public void onCreate() {
		super.onCreate();
		AppConfiger.registContext(getApplicationContext());
		// 和百度云推送服务相关的处理
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		PushManager.enableLbs(getApplicationContext());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public void registActivity(Activity activity) {
		// The contains check keeps each activity in the list at most once, so one release removes
		// it.
		if (!activitys.contains(activity)) {
			activitys.add(activity);
		}
	}

	public void releaseActivity(Activity activity) {
		if (activitys.contains(activity)) {
			activitys.remove(activity);
		}
	}

	public void releaseAllBaseActivity() {
		// Iterates over a copy because releaseActivity removes from activitys; removing while
		// looping over the live list would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activitys)) {
			activity.finish();
			releaseActivity(activity);
		}
	}

	public void exit(){
		Session  session = Session.getSession(this);
		// Committing first ensures the session is written before the activities close and
		// System.exit kills the process.
		session.commit(false);
		releaseAllBaseActivity();
		System.exit(0);
	}
	
	public ImageLoader getImageLoader(){
		if(imageLoader==null){
			ImageLoader.Params params = new ImageLoader.Params();
			params.DISKCACHE_PATH = AppConfiger.getDiskCacheDir("Img");
			// 10485760 is 10*1024*1024 and 5242880 is 5*1024*1024.
			params.MAX_DISKCACHE_LIFE = 86400000L;
			params.MAX_DISKCACHE_SIZE = 10485760L;
			params.MAX_MEMRCACHE_SIZE = 5242880;
			params.PERENTRY = 1;
			params.VERSION = 1;
			try {
				imageLoader = ImageLoader.create(this, params);
				BitmapLoadCallback loadCallback = new BitmapLoadCallback();
				imageLoader.setLoadCallback(loadCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageLoader;
	}
}
