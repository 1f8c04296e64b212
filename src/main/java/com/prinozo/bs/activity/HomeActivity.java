/*
 * Hosts the app's four-tab home screen and acts on notification intents that ask for a tab or a
 * detail page. The SlidingTabBar reports taps to showPage, which swaps shared fragment instances
 * into content_layout. checkConfig, at most once per instance, asks the server for an app update
 * and for fresh configuration. If the user accepts an update, the update signature is stored in
 * SharedPreferences, a progress notification is posted, and a worker thread downloads the APK. The
 * worker reports progress and the checked file path to mCheckAppUpdateHandler on the UI thread,
 * which refreshes the notification and opens the package installer.
 */
package com.prinozo.bs.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.ConfigInfo;
import com.prinozo.bs.bean.Message;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.controller.TokenProcessHandler;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.fragment.HomeFragement;
import com.prinozo.bs.fragment.MerchantFragement;
import com.prinozo.bs.fragment.MoreFragement;
import com.prinozo.bs.fragment.MyFragement;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.GsonUtils;
import com.prinozo.bs.util.Log;
import com.prinozo.bs.view.ProgressNotify;
import com.prinozo.bs.view.SlidingTabBar;
import com.prinozo.bs.view.SlidingTabBar.BarOnclickListener;
import com.prinozo.bs.view.SlidingTabBar.PageManger;
import com.prinozo.bs.view.SlidingTabBar.PageManger.PageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity {
    /**
     * A single notification id, so every progress update replaces the same notification rather
     * than adding new ones.
     */
    private static final int NOTIFY_ID = 0x120;
    /**
     * Message codes for mCheckAppUpdateHandler: saveFiles posts UPDATE_PROGRESS per percent
     * gained, and the download thread posts INSTALL_NEW once with the final path.
     */
    public static final int UPDATE_PROGRESS = 12;
    private static final int INSTALL_NEW = 11;
    private boolean installCanceled = false;
    private NotificationManager manager;
    private ProgressNotify notify;
    /**
     * Intent extra key; its values 1 to 4 below are a separate number space from the tab ids 0 to
     * 3, so Show_Home_Page (4) is translated to HOME_PAGE (0) in HandleIntent.
     */
    public static final String Show_Page_Flag = "Show_Page_Flag";
    public static final int Show_Wait_Expend_List = 1;
    public static final int Show_Merchant = 2;
    public static final int Show_Produce = 3;
    public static final int Show_Home_Page = 4;
    /**
     * Tab ids handed to PageInfo and given back by the bar's click callback to showPage.
     */
    private static final int HOME_PAGE = 0;
    private static final int MERCHANT_PAGE=1;
    private static final int MY_PAGE=2;
	private static final int MORE_PAGE = 3;		

	private SlidingTabBar home_sliding_bar = null;

    /**
     * 最新一次版本更新签名
     * */
    public static final String UPDATE_SIGNATURE = "update_signature";

    /**
     * 最新一次版本更新检查的名字
     * */
    public static final String APP_UPDATE_SIGNATURE = "app_update_signature";
    
    /**
     * Created in checkAppUpdate; updateNewVersion, reached only from that method's update dialog,
     * and the download thread post to it.
     */
    private Handler mCheckAppUpdateHandler;
    /**
     * Cleared by checkConfig so the update check and config fetch run once per activity instance;
     * onCreate sets it back to true.
     */
    private boolean needcheck = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needcheck=true;
        setContentView(R.layout.act_home);
        home_sliding_bar=(SlidingTabBar) findViewById(R.id.home_sliding_bar);
        PageManger pageManger=new PageManger();
        pageManger.addPage(new PageInfo(getString(R.string.home_page), HOME_PAGE, R.drawable.menu_1_sy));
        pageManger.addPage(new PageInfo(getString(R.string.merchant), MERCHANT_PAGE, R.drawable.menu_2_sj));
        pageManger.addPage(new PageInfo(getString(R.string.my), MY_PAGE, R.drawable.menu_3_wd));
        pageManger.addPage(new PageInfo(getString(R.string.more), MORE_PAGE, R.drawable.menu_4_gd));
        home_sliding_bar.setpageManger(pageManger);
        home_sliding_bar.setBarOnClickListener(new HomeSlidingBarOnClickListener());
        // The home tab is selected first; HandleIntent may then switch tabs or open a detail
        // screen on top.
        home_sliding_bar.setCurrentPage(HOME_PAGE);
        
       HandleIntent(getIntent());
       
    }
    /**
     * Public entry point; the checks themselves are asynchronous, so needcheck is cleared as soon
     * as both requests are issued, not when they finish.
     */
    public void checkConfig() {
       if(needcheck){
        checkAppUpdate();
        getConfigInfo();
        needcheck=false;
       }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With an existing instance reused, new notification intents arrive here and get the same
        // handling as the launch intent.
        HandleIntent(intent);
    }
    private void HandleIntent(Intent intent){
        // A missing extra yields HOME_PAGE (0), which matches no case, so a plain launch keeps the
        // tab chosen in onCreate.
        int flag=intent.getIntExtra(Show_Page_Flag, HOME_PAGE);
        switch (flag) {
        case Show_Wait_Expend_List:
        	
        	// The flag is set on the shared MyFragement instance before its tab is shown, so the
        	// fragment can read it when it is attached.
        	MyFragement myFragement = MyFragement.getInstance();
			myFragement.setShowWaitExpend(true);
        	home_sliding_bar.setCurrentPage(MY_PAGE);
            break;
        case Show_Merchant:
            // The "message" extra holds a JSON-serialised Message; its id is passed on as the
            // merchant id, and the stored copy is rewritten with isread set to true before the
            // detail screen opens.
            Message mmessage=GsonUtils.fromJson(intent.getStringExtra("message"), Message.class);
            Intent merchantintent=new Intent(this,MerchantDetailActivity.class);
            merchantintent.putExtra("varBusinessEnterId", mmessage.getId());//el_bus_配置表Id
            mmessage.setIsread(true);//消息设置为已读
            DBHandler dbHandler=new DBHandler(this);
            dbHandler.updateMessage(mmessage.getMessageid(),GsonUtils.toJson(mmessage));
            startActivity(merchantintent);
            break;
        case Show_Produce:
            
            Message pmessage=GsonUtils.fromJson(intent.getStringExtra("message"), Message.class);
            Intent produceintent=new Intent(this,ProduceDetailActivity.class);
            // The message id is converted to an Integer here; a non-numeric id makes
            // Integer.valueOf throw NumberFormatException.
            produceintent.putExtra("productId", Integer.valueOf(pmessage.getId()));//商品Id
            pmessage.setIsread(true);//消息设置为已读
            DBHandler dbHandler2=new DBHandler(this);
            dbHandler2.updateMessage(pmessage.getMessageid(),GsonUtils.toJson(pmessage));
            startActivity(produceintent);
            break;
        case Show_Home_Page:
        	home_sliding_bar.setCurrentPage(HOME_PAGE);
        	break;
        }
    }

    /**
     * An id outside 0 to 3 leaves fragment null, and startFragment then does nothing.
     */
    private void showPage(int pageid) {
        Fragment fragment=null;
        switch (pageid) {
        case HOME_PAGE:
            fragment=HomeFragement.getInstance();
            break;
        case MERCHANT_PAGE:
            fragment=MerchantFragement.getInstance();
            break;
        case MY_PAGE:
            fragment=MyFragement.getInstance();
            break;
        case MORE_PAGE:
        	fragment=MoreFragement.getInstance();
        	break;
        }
        startFragment(fragment);
    }
    private class HomeSlidingBarOnClickListener implements BarOnclickListener{

        @Override
        public void onClick(int pageid) {
            showPage(pageid);
        }
        
    }
    private void startFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fm = this.getSupportFragmentManager();
            int count=fm.getBackStackEntryCount();
            // Every back-stack entry is popped synchronously first, so a tab switch always starts
            // from the bare tab fragment.
            for(int i=0;i<count;i++){
                fm.popBackStackImmediate();
            }
            // getInstance returns the same object each time, so an identity check detects a tap on
            // the tab already shown and skips a needless replace.
            if (fm.findFragmentById(R.id.content_layout) == fragment) {
                return;
            }
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.content_layout, fragment);
            t.commit();
        }
    }
	/**
	 * Posts the download notification, whose tap intent opens the installer on the fixed target
	 * path, then starts a thread that downloads to that path.
	 */
	private final void updateNewVersion(final String url) {
		try {
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notify = new ProgressNotify(this);
			notify.icon = R.drawable.icon_launcher;
			notify.tickerText = "下载中..";
			final String targetPath = AppConfiger.getAppUpdateDir()+"BestSearch"+".apk";
			// Read back from the preferences that the update dialog wrote just before calling this
			// method; null if none was stored.
			final String signature = getSharedPreferences(APP_UPDATE_SIGNATURE,
					Context.MODE_PRIVATE).getString(UPDATE_SIGNATURE, null);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + targetPath),
					"application/vnd.android.package-archive");
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 by this
			// one.
			notify.contentIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			manager.notify(NOTIFY_ID, notify);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// saveFiles returns null on a failed download; its result and the stored
					// signature go through AppUtils.checkUpdateFile, and whatever path that
					// returns is posted as INSTALL_NEW, where null counts as a failure.
					String path=AppUtils.checkUpdateFile(saveFiles(url, targetPath, mCheckAppUpdateHandler), signature);
					android.os.Message msg=mCheckAppUpdateHandler.obtainMessage();
					msg.what=INSTALL_NEW;
					msg.obj=path;
					msg.sendToTarget();
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Sends the update request and then builds mCheckAppUpdateHandler, which later receives the
     * download's progress and result.
     */
    private void checkAppUpdate(){
        Action action = ActionImpl.newInstance(getApplicationContext());
        action.updateApp(false, new ResultHandler.DefaultResultHandlerCallback(
                getApplicationContext()) {

            @Override
            public void rc2000(RequestEntity entity, Result result) {
                super.rc2000(entity, result);
                String response = result.getResponse();
                Log.i("--->", "检查更新       response == " + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    // optBoolean yields false when the key is absent or not boolean, so a reply
                    // without isUpdate shows no dialog.
                    boolean isUpdate = jObject.optBoolean("isUpdate");
                    String updateMessage = jObject.optString("updateMessage");
                    final String updateSignature = jObject
                            .optString("updateSignature");
                    final String updateUrl = jObject.optString("updateUrl");

                    if (isUpdate) {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                                HomeActivity.this);
                        mBuilder.setTitle(R.string.alert_update_title);
                        mBuilder.setMessage(updateMessage);
                        mBuilder.setPositiveButton(R.string.update_now,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The signature is committed before the download starts,
                                        // because updateNewVersion reads it from these preferences
                                        // rather than taking it as a parameter.
                                        SharedPreferences sp = getSharedPreferences(
                                                APP_UPDATE_SIGNATURE,
                                                Context.MODE_PRIVATE);
                                        sp.edit()
                                                .putString(UPDATE_SIGNATURE,
                                                        updateSignature)
                                                .commit();
                                        updateNewVersion(updateUrl);
                                        dialog.dismiss();
                                    }
                                });
                        mBuilder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        mBuilder.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            /**
             * token失效的回调
             * */
            @Override
            public void rc1002(RequestEntity preEntity, Result result) {
                super.rc1002(preEntity, result);
                Log.i("--->", "检查更新       Token失效------------------------------");

                // On an expired token a new one is requested; TokenProcessHandler gets the
                // original request entity, its options and its callback.
                Action action = ActionImpl.newInstance(getContext());
                action.getToken(new TokenProcessHandler(getContext(),
                        preEntity, preEntity.getOpts(),
                        preEntity.getProcessCallback()));
            }

        });
        mCheckAppUpdateHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case UPDATE_PROGRESS:
                    if (notify != null) {
                        // obj holds the percent, arg1 the bytes written and arg2 the
                        // Content-Length, as saveFiles fills them.
                        int progress = (Integer) msg.obj;
                        notify.setProgress(progress, msg.arg1, msg.arg2);
                        manager.notify(NOTIFY_ID, notify);
                    }
                    break;
                case INSTALL_NEW:
                    if (notify != null){
                        // A null path means the download or the file check failed; the ticker text
                        // is updated either way.
                        notify.tickerText = msg.obj == null ? "下载失败" : "下载完成";
                        manager.notify(NOTIFY_ID, notify);
                    }
                	
                    	// The installer opens only for a non-null path while installCanceled is
                    	// false.
                    	if (!installCanceled && msg.obj != null)
					{
						String path = (String) msg.obj;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + path),
								"application/vnd.android.package-archive");
						HomeActivity.this.startActivity(intent);
						// The activity closes after the installer is launched, which also runs the
						// refresh flags in finish below.
						finish();
					}
                	
                    break;
                }
            }
        };
    }

   
    /**
     * Runs on the worker thread and blocks: streams the response body to filePath in 4 KB chunks
     * and returns filePath, or null after an IOException or MalformedURLException.
     */
    public String saveFiles(String imgurl,String filePath,Handler handler) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet(imgurl);
        HttpResponse response;
        OutputStream os = null;
        try {
            response = httpClient.execute(request);
            InputStream is = response.getEntity().getContent();
            Header[] headers = response.getAllHeaders();
            // total stays 0 when the response has no Content-Length header, and then no progress
            // messages are sent.
            int total = 0;
            for (Header header : headers) {
                String name = header.getName();
                if ("Content-Length".equalsIgnoreCase(name)) {
                    total = Integer.valueOf(header.getValue());
                    break;
                }
            }
            byte[] buffer = new byte[4096];
            int len=0,finish=0,preProgress=0;
            File file = new File(filePath);
            File fFile = new File(file.getParent());
            if (!fFile.exists()) {
                // Missing parent folders of the target file are created first.
                boolean s=fFile.mkdirs();
                Log.i("test","test"+s);
            }
            // An earlier file at the path is deleted so the new bytes are not mixed with old ones.
            if (file.exists()) {
                file.delete();
            }
            os = new FileOutputStream(file);
            while ((len=is.read(buffer)) > -1) {
                os.write(buffer, 0, len);
                finish+=len;
                if (total > 0) {
                    // The long cast keeps finish*100 from overflowing int; e.g. finish 50000 of
                    // total 200000 gives 25. A message goes out only when the whole percent rises,
                    // so at most 100 are sent.
                    int progress = (int) ((long) finish*100/total);
                    if (progress>preProgress) {
                        preProgress=progress;
                        android.os.Message msg=handler.obtainMessage();
                        msg.obj=progress;
                        msg.what=UPDATE_PROGRESS;
                        msg.arg1=finish;
                        msg.arg2=total;
                        msg.sendToTarget();
                    }
                }

            }
            os.flush();

            is.close();
            os.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            filePath = null;
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }
        // On failure filePath was set to null in the catch block, so callers test the result for
        // null.
        return filePath;
    }
    
    /**
     * Before closing, the three shared fragments for home, merchants and my page (not the more
     * page) are marked with setRefresh(true).
     */
    @Override
    public void finish() {
        HomeFragement homefragment = HomeFragement.getInstance();
        homefragment.setRefresh(true);
        
        MerchantFragement merchantfragment = MerchantFragement.getInstance();
        merchantfragment.setRefresh(true);
        
        MyFragement myfragment = MyFragement.getInstance();
        myfragment.setRefresh(true);
        
        super.finish();
    }
    /**强制更新配置信息
     */
    private void getConfigInfo() {
    	 // On a 2000 result the response is parsed as ConfigInfo and stored through
    	 // AppUtils.setConfigInfo; a null result or a failed parse leaves the stored configuration
    	 // unchanged.
    	 Action action = ActionImpl.newInstance(getApplicationContext());
         action.GetConfigInfo(new ResultHandler.DefaultResultHandlerCallback(this) {

             @Override
             public void rc2000(RequestEntity entity, Result result) {
                 super.rc2000(entity, result);
                 ConfigInfo configInfo=null;
                 if(result!=null) 
                 {
                	 configInfo= result.getResponse(ConfigInfo.class);
                	if(configInfo!=null){
                		
                		AppUtils.setConfigInfo(HomeActivity.this,configInfo);
                	}
                 }	
                 
             }
         });

	}

}
