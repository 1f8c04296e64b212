/*
 * Shows the installed app version and, when the update button is pressed, asks the server whether
 * a newer build exists. A successful reply always stores its signature in shared preferences, and
 * if isUpdate is true a dialog offers to download the package from the returned URL. The download
 * runs on a worker thread. That thread writes the file, posts percentage messages to
 * mCheckAppUpdateHandler, passes the result through AppUtils.checkUpdateFile and posts
 * INSTALL_NEW. The handler updates the ProgressNotify notification and opens the package installer
 * when it receives a path, so checkAppUpdate must have created the handler before any download
 * starts.
 */
package com.prinozo.bs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.controller.TokenProcessHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Log;
import com.prinozo.bs.util.Toast;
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

public class VersionUpdateFragment extends BaseFragment {
	/**
	 * Preferences file name and key under which the last update check's signature is kept, so the
	 * download step can read it back later.
	 */
	public static final String APP_UPDATE_SIGNATURE = "app_update_signature";

	public static final String UPDATE_SIGNATURE = "update_signature";

	/**
	 * Cached fragment returned by getInstance; created on the first call and reused afterwards.
	 */
	private static VersionUpdateFragment instance = null;

	private Button activity_detail_topbar_btn_back = null;

	private Button btn_update = null;

	private TextView version_text = null;

	// 消息通知
	private NotificationManager manager;
	/**
	 * Created in updateNewVersion and updated by the handler; both post it under NOTIFY_ID, so
	 * each notify call replaces the same notification instead of adding another.
	 */
	private ProgressNotify notify;
	private static final int NOTIFY_ID = 0x120;

	/**
	 * When true, the handler skips launching the installer after a download completes.
	 */
	private boolean installCanceled = false;

	/**
	 * Assigned in checkAppUpdate; receives UPDATE_PROGRESS and INSTALL_NEW messages from the
	 * download thread and handles them on the thread that created it.
	 */
	private Handler mCheckAppUpdateHandler;

	public static VersionUpdateFragment getInstance() {
		if (instance == null) {
			instance = new VersionUpdateFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_versionupdate, null);

		activity_detail_topbar_btn_back = (Button) view
				.findViewById(R.id.activity_detail_topbar_btn_back);

		btn_update = (Button) view
				.findViewById(R.id.btn_update);

		version_text = (TextView) view
				.findViewById(R.id.version_text);

		BtnOnclickListener btnOnclickListener = new BtnOnclickListener();

		activity_detail_topbar_btn_back.setOnClickListener(btnOnclickListener);

		btn_update.setOnClickListener(btnOnclickListener);

		//显示当前版本
		version_text.setText(" V"+AppUtils.getVersion(getActivity()));

		return view;
	}

	/**
	 * Handles both buttons by view id: back pops the fragment back stack, update starts the server
	 * check.
	 */
	private class BtnOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_detail_topbar_btn_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.btn_update:
				checkAppUpdate();
				break;
			}
		}
	}

	/**
	 * 检查版本更新
	 */
	private void checkAppUpdate() {
		Action action = ActionImpl.newInstance(getActivity());
		// The reply is routed by result code: rc2000 carries the update info, rc2002 and rc999
		// only toast, and rc1002 requests a new token.
		action.updateApp(true, new ResultHandler.DefaultResultHandlerCallback(
				getActivity()) {

			@Override
			public void rc2000(RequestEntity entity, Result result) {
				super.rc2000(entity, result);

				String response = result.getResponse();
				Log.i("--->","检查更新       response == "+response);
				try {
					// Fields are read with opt* methods, so a missing field yields false or an
					// empty string instead of throwing.
					JSONObject jObject = new JSONObject(response);

					boolean isUpdate = jObject.optBoolean("isUpdate");
					String updateMessage = jObject.optString("updateMessage");
					final String updateSignature = jObject
							.optString("updateSignature");
					final String updateUrl = jObject.optString("updateUrl");

					SharedPreferences sp = getActivity()
							.getSharedPreferences(APP_UPDATE_SIGNATURE,
									Activity.MODE_PRIVATE);
					// The signature is saved even when no update is offered; commit writes
					// synchronously, so updateNewVersion can read it right away.
					sp.edit().putString(UPDATE_SIGNATURE, updateSignature)
							.commit();

					if (isUpdate) {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(
								getActivity());
						mBuilder.setTitle(R.string.alert_update_title);
						mBuilder.setMessage(updateMessage);
						mBuilder.setPositiveButton(R.string.update_now,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Starts the download with the URL captured from this same
										// reply.
										updateNewVersion(updateUrl);
										dialog.dismiss();
									}
								});
						mBuilder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						mBuilder.show();
					} else {
						Toast.shortToast(getActivity(),
								getString(R.string.not_need_update));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void rc2002(RequestEntity entity, Result result) {
				super.rc2002(entity, result);

				Toast.shortToast(getActivity(),
						getString(R.string.not_need_update));
			}

			@Override
			public void rc999(RequestEntity entity, Result result) {
				super.rc999(entity, result);

				Toast.shortToast(getActivity(),
						getString(R.string.check_update_failed));
			}
			/**
			 * Token失效
			 */
			public void rc1002(RequestEntity preEntity, Result result) {
				super.rc1002(preEntity, result);

				Log.i("--->","检查更新       Token失效------------------------------");
				
				// Hands the original request entity, its options and its process callback to
				// TokenProcessHandler along with the token request.
				Action action = ActionImpl.newInstance(getContext());
				action.getToken(new TokenProcessHandler(getContext(),
						preEntity, preEntity.getOpts(), preEntity.getProcessCallback()));
			}
			
			
		});

		// Created without a Looper argument, so it binds to the calling thread; here that is the
		// thread running the click listener.
		mCheckAppUpdateHandler = new Handler() {

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case UPDATE_PROGRESS:
					if (notify != null) {
						// obj is the percentage, arg1 the bytes received so far and arg2 the total
						// size, as packed by saveFiles.
						int progerss = (Integer) msg.obj;
						notify.setProgress(progerss, msg.arg1, msg.arg2);
						manager.notify(NOTIFY_ID, notify);
					}
					break;
				case INSTALL_NEW:
					if (notify != null) {
						// A null obj means saveFiles or AppUtils.checkUpdateFile gave no path, so
						// the ticker shows the failure text instead of the completion text.
						notify.tickerText = msg.obj == null ? "下载失败" : "下载完成";
						manager.notify(NOTIFY_ID, notify);
					}
					if (!installCanceled && msg.obj != null) {
						String path = (String) msg.obj;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + path),
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
					break;
				}

			}
		};

	}

	private static final int INSTALL_NEW = 11;
	public static final int UPDATE_PROGRESS = 12;

	/**
	 * Sets up the notification, the fixed target path and the stored signature, then downloads on
	 * a new thread so the caller returns at once. Any exception during setup is only printed.
	 */
	private final void updateNewVersion(final String url) {
		try {
			manager = (NotificationManager) getActivity()
					.getSystemService(getActivity().NOTIFICATION_SERVICE);
			notify = new ProgressNotify(getActivity());
			notify.icon = R.drawable.icon_launcher;
			// 通知模式
			notify.tickerText = "下载中..";
			final String fileName = "BestSearch";
			// The update directory is joined to the file name without an added separator, so its
			// string must end with one.
			final String targetPath = AppConfiger.getAppUpdateDir() + fileName
					+ ".apk";
			// Null if no check has stored a signature yet.
			final String signature = getActivity().getSharedPreferences(
					APP_UPDATE_SIGNATURE, Activity.MODE_PRIVATE).getString(
					UPDATE_SIGNATURE, null);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + targetPath),
					"application/vnd.android.package-archive");
			// Tapping the notification opens the installer for the target path.
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent for request code 0.
			notify.contentIntent = PendingIntent.getActivity(getActivity(), 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			manager.notify(NOTIFY_ID, notify);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// saveFiles returns null on a network or file error. That result and the
					// signature go to AppUtils.checkUpdateFile, and whatever path it returns
					// becomes msg.obj.
					String updateSavePath = AppUtils.checkUpdateFile(saveFiles(
							url, targetPath, mCheckAppUpdateHandler), signature);
					Message msg = mCheckAppUpdateHandler.obtainMessage();
					msg.what = INSTALL_NEW;
					msg.obj = updateSavePath;
					msg.sendToTarget();
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param imgurl
	 * @param filePath
	 * @param handler
	 * @return
	 */
	public String saveFiles(String imgurl, String filePath, Handler handler) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(imgurl);
			HttpResponse response = httpClient.execute(request);
			InputStream is = response.getEntity().getContent();

			// Stays 0 when no Content-Length header is present, and then no progress messages are
			// sent.
			int size = 0;
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				String name = header.getName();
				if ("Content-Length".equalsIgnoreCase(name)) {
					size = Integer.valueOf(header.getValue());
					break;
				}
			}

			byte[] buffer = new byte[1024 * 4]; // 每次读取4K
			int len = 0;
			int sum = 0;
			File file = new File(filePath);
			// Creates missing parent directories; the logged value is true only when mkdirs
			// created them.
			File parent = new File(file.getParent());
			if (!parent.exists()) {
				boolean mkdirs = parent.mkdirs();
				Log.i("test", "test" + mkdirs);
			}
			// Removes a package left by an earlier download before writing the new one.
			if (file.exists()) {
				file.delete();
			}
			OutputStream os = new FileOutputStream(file);
			// Progress is sent only when the whole percentage rises, so at most about 100 messages
			// are posted per download.
			int preProgress = 0;
			while ((len = is.read(buffer)) > -1) {
				os.write(buffer, 0, len);
				sum += len;
				if (size > 0) {
					// The long cast keeps sum * 100 from overflowing int on files above about 21
					// MB. Example: 2,048,000 of 4,096,000 bytes gives 50.
					int pro = (int) ((long) sum * 100 / size);
					if (pro > preProgress) {
						preProgress = pro;
						Message msg = handler.obtainMessage();
						msg.obj = pro;
						msg.what = UPDATE_PROGRESS;
						msg.arg1 = sum;
						msg.arg2 = size;
						msg.sendToTarget();
					}
				}

			}
			os.flush();
			is.close();
			os.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A null return tells the caller the download failed.
			filePath = null;
		} catch (IOException e) {
			e.printStackTrace();
			filePath = null;
		}

		return filePath;
	}
}
