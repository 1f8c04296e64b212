/*
 * Home screen with a city picker, a search field that opens the history search, and a tabbed pager
 * of categories from LocalDataHanler. On create it asks the server whether an update exists. It
 * saves the reply's signature in SharedPreferences and, if an update is flagged, offers a download
 * in a dialog. The download runs on a worker thread in saveFiles, which posts UPDATE_PROGRESS
 * messages to mCheckAppUpdateHandler. AppUtils.checkUpdateFile then checks the file against the
 * saved signature, and its result is posted as INSTALL_NEW, which updates the notification and
 * opens the package installer. Fragment callbacks open SearchActivity, and two back presses within
 * 2000 ms exit the app.
 */
package com.prinozo.bs.activity;

import android.app.Activity;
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
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.MainPagerAdapter;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.app.BSSettings;
import com.prinozo.bs.bean.City;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.bean.SearchHotLabelRequest;
import com.prinozo.bs.bean.SearchRequest;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.config.LocalDataHanler;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.controller.TokenProcessHandler;
import com.prinozo.bs.fragment.SearchConsFragment;
import com.prinozo.bs.fragment.SearchHotLabelFragment;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Log;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.PagerSlidingTabStrip;
import com.prinozo.bs.view.ProgressNotify;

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

public class MainActivity extends BaseActivity implements SearchHotLabelFragment.OnLabelClickListener,
		SearchConsFragment.OnConServiceClickListener, View.OnClickListener {

	/**
	 * Name of the preferences file that carries the signature from the update check to the
	 * download.
	 */
	public static final String APP_UPDATE_SIGNATURE = "app_update_signature";

	public static final String UPDATE_SIGNATURE = "update_signature";

	private LinearLayout mCityPickllt = null;
	private TextView mCity = null;
	private EditText mSearchEditText = null;
	private Button mSpeakButton = null;

	private PagerSlidingTabStrip mTabStrip = null;
	private ViewPager mCatelogPager = null;
	private MainPagerAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		initViews();
		checkAppUpdate();

		initParams();
	}

	private void initViews() {
		mCityPickllt = (LinearLayout) findViewById(R.id.activity_main_topbar_llt_city);
		mCity = (TextView) findViewById(R.id.activity_main_topbar_txt_city);
		mSearchEditText = (EditText) findViewById(R.id.activity_main_edit_search);
		mSpeakButton = (Button) findViewById(R.id.activity_main_btn_speak);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_main_tabs);
		mCatelogPager = (ViewPager) findViewById(R.id.activity_main_pager);

		// TYPE_NULL keeps the soft keyboard from opening, so the field acts as a button that opens
		// the history search.
		mSearchEditText.setInputType(InputType.TYPE_NULL);
		mCityPickllt.setOnClickListener(this);
		mSpeakButton.setOnClickListener(this);
		mSearchEditText.setOnClickListener(this);
	}

	private void checkAppUpdate() {
		// The application context is used for the request, while the dialog below uses this
		// activity as its window context.
		Action action = ActionImpl.newInstance(getApplicationContext());
		action.updateApp(false, new ResultHandler.DefaultResultHandlerCallback(getApplicationContext()) {

			@Override
			public void rc2000(RequestEntity entity, Result result) {
				super.rc2000(entity, result);
				String response = result.getResponse();
				Log.i("--->", "检查更新       response == " + response);
				try {
					JSONObject jObject = new JSONObject(response);
					boolean isUpdate = jObject.optBoolean("isUpdate");
					final String updateMessage = jObject.optString("updateMessage");
					String updateSignature = jObject.optString("updateSignature");
					final String updateUrl = jObject.optString("updateUrl");

					// The signature is overwritten on every successful check, even when no update
					// is offered, and updateNewVersion reads it back from here.
					SharedPreferences sp = MainActivity.this.getSharedPreferences(APP_UPDATE_SIGNATURE, Context.MODE_PRIVATE);
					sp.edit().putString(UPDATE_SIGNATURE, updateSignature).commit();

					if (isUpdate) {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
						mBuilder.setTitle(R.string.alert_update_title);
						mBuilder.setMessage(updateMessage);
						mBuilder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 立即更新
								updateNewVersion(updateUrl);
								dialog.dismiss();
							}
						});
						mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						mBuilder.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Passes the failed request's entity, options and process callback to
			// TokenProcessHandler while fetching a new token.
			public void rc1002(RequestEntity preEntity, Result result) {
				super.rc1002(preEntity, result);
				Log.i("--->", "检查更新       Token失效------------------------------");
				// 重新获取Token
				Action action = ActionImpl.newInstance(getContext());
				action.getToken(new TokenProcessHandler(getContext(), preEntity, preEntity.getOpts(), preEntity.getProcessCallback()));

			};
		});

		// Created with no explicit looper inside onCreate, so messages are handled on the main
		// thread and the worker thread can touch the notification and start the installer.
		mCheckAppUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case INSTALL_NEW:
					if (notify != null) {
						// A null path in the message is shown as a download failure in the ticker
						// text.
						notify.tickerText = msg.obj == null ? "下载失败" : "下载完成";
						manager.notify(NOTIFY_ID, notify);
					}
					// The installer is started only when a path arrived and installCanceled is
					// still false.
					if (!installCanceled && msg.obj != null) {
						String path = (String) msg.obj;
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
						startActivity(intent);
						finish(); // 跳转安装后关闭当前界面
					}

					break;
				case UPDATE_PROGRESS:
					if (notify != null) {
						// obj holds the whole percent, while arg1 and arg2 carry the bytes loaded
						// and the total length from saveFiles.
						int percent = (Integer) msg.obj;
						notify.setProgress(percent, msg.arg1, msg.arg2);
						manager.notify(NOTIFY_ID, notify);
					}

					break;
				}
			}
		};
	}

	private final static int INSTALL_NEW = 11;
	public final static int UPDATE_PROGRESS = 12;

	private Handler mCheckAppUpdateHandler;

	private NotificationManager manager;

	private ProgressNotify notify;

	/**
	 * A fixed id makes every notify call update the same notification instead of adding new ones.
	 */
	private static final int NOTIFY_ID = 0x120;
	private boolean installCanceled = false;

	/**
	 * Sets up the progress notification on the calling thread, then downloads on a new thread; an
	 * exception during setup is only printed, and no download starts.
	 */
	private final void updateNewVersion(final String url) {

		try {
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notify = new ProgressNotify(this);
			notify.icon = R.drawable.icon_launcher;
			notify.tickerText = "下载中..";
			String fileName = "BestSearch";

			// The file name is fixed, so each download writes to the same path, and saveFiles
			// deletes any earlier copy first.
			final String targetPath = AppConfiger.getAppUpdateDir() + fileName + ".apk";
			// Null if no update check has stored a signature yet.
			final String signature = getSharedPreferences(APP_UPDATE_SIGNATURE, Context.MODE_PRIVATE).getString(UPDATE_SIGNATURE, null);
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + targetPath), "application/vnd.android.package-archive");
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this request, so a tap
			// opens the installer for targetPath.
			notify.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			manager.notify(NOTIFY_ID, notify);

			new Thread(new Runnable() {
				public void run() {
					// saveFiles returns null on an IO failure; its result and the saved signature
					// go to checkUpdateFile, whose return value becomes the INSTALL_NEW payload.
					String targetUrl = AppUtils.checkUpdateFile(saveFiles(url, targetPath, mCheckAppUpdateHandler), signature);

					Message msg = mCheckAppUpdateHandler.obtainMessage();
					msg.what = INSTALL_NEW;
					msg.obj = targetUrl;
					msg.sendToTarget();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initParams() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The pager gets its category list from LocalDataHanler, and the tab strip is bound after
		// the adapter so it can read the pages.
		mAdapter = new MainPagerAdapter(fragmentManager, LocalDataHanler.getDefaultSearchCatelog());
		mCatelogPager.setAdapter(mAdapter);
		mTabStrip.setViewPager(mCatelogPager);

		City lastCity = BSSettings.CitySetting.getLastCity(MainActivity.this);
		// Shows the placeholder prompt when there is no saved city or the saved one is not
		// available.
		if (!(lastCity != null && lastCity.isAvaliable())) {
			mCity.setText("请选择城市");
		} else {
			mCity.setText(lastCity.getName());
		}
	}

	@Override
	public void onLabelClicked(SearchHotLabelRequest label) {
		toSearch(label);
	}

	@Override
	public void onConServiceClicked(SearchConRequest cons) {
		toSearch(cons);
	}

	private void toSearch(SearchRequest searchRequest) {
		Intent intent = new Intent(MainActivity.this, SearchActivity.class);
		// SearchActivity reads the request under this key, so the key must match on both sides.
		intent.putExtra("SearchResultActivity_intent_data", searchRequest);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_alpha_out);
	}

	private long mFirstBackTime;
	private long DOUBLE_KEY_BACK_TIME = 2000;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 退出系统
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			long disTime = now - mFirstBackTime;
			// The first press stores its time, because mFirstBackTime starts at 0. A second press
			// 1500 ms later gives disTime 1500, which is within 2000, so the app exits. One 2500
			// ms later shows the toast again and restarts the window.
			if (mFirstBackTime > 0 && disTime > 0 && disTime <= DOUBLE_KEY_BACK_TIME) {
				BSApplication app = (BSApplication) getApplication();
				app.exit();
			} else {
				Toast.shortToast(MainActivity.this, getString(R.string.exit_app));
				mFirstBackTime = now;
			}
		}
		// Returns true for every key, so this activity consumes all key-up events, not only Back.
		return true;
	}

	private void toCityPick() {
		Intent intent = new Intent(MainActivity.this, CityPickActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_alpha_out);
		// The home screen closes after it opens the city picker.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_main_topbar_llt_city:
			toCityPick();
			break;
		case R.id.activity_main_edit_search:
			toSearchWithHistory();
			break;
		default:
			break;
		}
	}

	private void toSearchWithHistory() {
		Intent intent = new Intent(this, SearchWithHistoryActivity.class);
		this.startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_alpha_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 22 && resultCode != Activity.RESULT_CANCELED) {
			if (resultCode == Activity.RESULT_OK) {
				int status = data.getIntExtra("speechResultStatus", 0);
				switch (status) {
				case 0:
					String result = data.getStringExtra("speechResultValue");
					if (result != null && result.trim().length() > 0) {
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Streams the URL into filePath and reports progress to the handler; it returns filePath on
	 * success and null on an IO or URL error.
	 */
	public String saveFiles(String imgurl, String filePath, Handler handler) {
		try {
			// 发起请求
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(imgurl);
			HttpResponse response = httpclient.execute(httpget);
			// 获取内容
			InputStream is = response.getEntity().getContent();
			// Stays 0 when the reply has no Content-Length header, and then no progress messages
			// are sent.
			int contentLength = 0;
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				String headerName = header.getName();
				if ("Content-Length".equalsIgnoreCase(headerName)) {
					contentLength = Integer.valueOf(header.getValue());
					break;
				}
			}

			byte[] buffer = new byte[4096];
			int hasRead = 0;
			int hasLoad = 0;
			int percent = 0;
			File file = new File(filePath);
			// Creates any missing parent directories before the file is opened for writing.
			File dir = new File(file.getParent());
			if (!dir.exists()) {
				boolean stat = dir.mkdirs();
				Log.i("test", "test" + stat);
			}

			if (file.exists()) {
				file.delete();
			}

			OutputStream os = new FileOutputStream(file);
			while ((hasRead = is.read(buffer)) > -1) {
				os.write(buffer, 0, hasRead);

				hasLoad += hasRead;

				if (contentLength > 0) {
					// The long cast keeps hasLoad * 100 from overflowing int on large files; for
					// example, 1,500,000 of 3,000,000 bytes gives 50.
					int tmp = (int) ((long) hasLoad * 100 / contentLength);
					// A message is posted only when the whole percent rises, which caps progress
					// updates at about one hundred per download.
					if (tmp > percent) {
						percent = tmp;
						Message msg = handler.obtainMessage();
						msg.obj = percent;
						msg.what = UPDATE_PROGRESS;
						msg.arg1 = hasLoad;
						msg.arg2 = contentLength;
						msg.sendToTarget();
					}
				}
			}

			os.flush();
			is.close();
			os.close();

			return filePath;

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
