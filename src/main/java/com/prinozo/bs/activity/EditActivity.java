/*
 * Provides the form screen for reporting or editing a business entry: it hosts EditFragment,
 * gathers image paths from NewImagePickActivity, and uploads the form together with compressed
 * copies of the images. On commit, the form fields are stored in paramsHolder, and InnerHandler
 * either calls onCompressed directly for an empty selection or starts InnerCompressRunnable on a
 * new thread. The runnable writes JPEG copies to the temp directory and posts their paths back as
 * a Message, so onCompressed runs on the handler's looper rather than the worker. onCompressed
 * then calls Action.uploadBussiness with InnerResultCallback, which closes the screen on rc2000
 * and only shows a toast for the other result codes.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.fragment.EditFragment;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.FileUtils;
import com.prinozo.bs.util.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditActivity extends BaseActivity implements
		View.OnClickListener, EditFragment.EditFragmentInterface {

	public static final String INTENT_DATA = "EditActivity_intent_data";

	/**
	 * Extra key under which the picker returns the chosen paths; it is passed to the picker so
	 * that the picker knows where to put them.
	 */
	private static final String INTENT_DATA_KEY = "EditActivity_localimgs";

	/**
	 * Serves both as the request code and as the result code that onActivityResult accepts; the
	 * picker receives it as its result code.
	 */
	private static final int INTENT_REQUEST_CODE = 88;

	private SearchResultResponse mSearchResultResponse;

	private Button mBackButton = null;

	private TextView mTitleTextView = null;

	private EditFragment mEditFragment = null;

	/**
	 * Paths currently chosen; they are sent to the picker as the preselection and replaced
	 * wholesale by its result.
	 */
	private ArrayList<String> mPickedImagePath = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		initialViews();
		initialParams();
	}

	private void initialViews() {
		mBackButton = (Button) this
				.findViewById(R.id.activity_edit_topbar_btn_back);
		mTitleTextView = (TextView) this
				.findViewById(R.id.activity_edit_title_text);
		mBackButton.setOnClickListener(this);
	}

	private void initialParams() {
		mSearchResultResponse = (SearchResultResponse) getIntent()
				.getSerializableExtra(INTENT_DATA);
		// Both branches add the fragment and differ only in the title; with no data, the
		// fragment's argument is null.
		if (mSearchResultResponse == null) {
			mTitleTextView.setText("请编辑内容");
			addEditFragment(mSearchResultResponse);
		} else {
			mTitleTextView.setText("上报信息");
			addEditFragment(mSearchResultResponse);
		}
	}

	private void addEditFragment(SearchResultResponse searchResultResponse) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		mEditFragment = new EditFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EditFragment_bundle_data",
				searchResultResponse);
		mEditFragment.setArguments(bundle);
		fragmentTransaction.replace(R.id.activity_edit_fragment_container,
				mEditFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Overriding finish gives every close path (the back button and upload success) the
	 * slide-out-bottom animation.
	 */
	@Override
	public void finish() {
		super.finish();
		// 往下滑出
		overridePendingTransition(R.anim.activity_alpha_in,
				R.anim.activity_slide_out_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_edit_topbar_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onAddImage() {
		Intent intent = new Intent(this, NewImagePickActivity.class);
		intent.putStringArrayListExtra(
				"ImagePickActivity_KEY_EXTERNAL_PICKED_DATA",
				this.mPickedImagePath);
		intent.putExtra(
				"ImagePickActivity_KEY_EXTERNAL_RESULT_DATA", INTENT_DATA_KEY);
		intent.putExtra("ImagePickActivity_KEY_EXTERNAL_RESULT_CODE",
				INTENT_REQUEST_CODE);
		startActivityForResult(intent, INTENT_REQUEST_CODE);
		overridePendingTransition(R.anim.activity_slide_in_bottom,
				R.anim.activity_alpha_out);
	}

	class ParamsHolder {
		String name;
		String address;
		String phone;
		String descripe;
		String longLat;
	}

	/**
	 * Set by onCommit before compression starts and read in onCompressed; it stays null until the
	 * first commit.
	 */
	private ParamsHolder paramsHolder;

	@Override
	public void onCommit(String name, String address, String longLat,
			String phone, String descripe) {
		// 压缩图片.
		paramsHolder = new ParamsHolder();
		paramsHolder.name = name;
		paramsHolder.address = address;
		paramsHolder.phone = phone;
		paramsHolder.descripe = descripe;
		paramsHolder.longLat = longLat;
		// 压缩图片,压缩好的文件上传.
		new InnerHandler(this).compressImageFile(mPickedImagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose code equals 88 is applied; any other result leaves the selection
		// unchanged.
		if (resultCode == INTENT_REQUEST_CODE) {
			switch (requestCode) {
			case INTENT_REQUEST_CODE:
				try {
					// If data is null, the exception is caught and the old list is kept; if the
					// extra is absent, the list becomes null, and compressImageFile treats that
					// like an empty selection.
					mPickedImagePath = data
							.getStringArrayListExtra(INTENT_DATA_KEY);
					if (mEditFragment != null) {
						mEditFragment.invalidataPickeImageFiles(mPickedImagePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * A null or empty list produces an upload with no image files.
	 */
	public void onCompressed(ArrayList<String> list) {
		// 压缩完后执行的回调.
		ArrayList<File> imgs = new ArrayList<File>();
		if (list != null) {
			// 获取图片文件
			for (String str : list) {
				File img = new File(str);
				imgs.add(img);
			}
		}
		// An empty id is sent when there is no existing entry, that is, when the form was opened
		// without data.
		String id = "";
		if (mSearchResultResponse != null) {
			id = mSearchResultResponse.getVarBusinessEnterId();
		}
		// 上传图片.
		Action action = ActionImpl.newInstance(this);
		action.uploadBussiness(paramsHolder.name, id, paramsHolder.address,
				paramsHolder.longLat, paramsHolder.phone,
				paramsHolder.descripe, imgs, new InnerResultCallback(this));
	}

	/**
	 * Resizes each picked image and saves it as a JPEG copy, then reports the copies' paths to the
	 * handler in one message.
	 */
	private static class InnerCompressRunnable implements Runnable {

		private List<String> mFiles;

		private Handler mHandler;

		/**
		 * The resize bounds passed to BitmapUtils for every image.
		 */
		private static final int reqWidth = 480;

		private static final int reqHeight = 800;

		/**
		 * Collects only the files that were written successfully; its size also serves as the name
		 * prefix.
		 */
		private ArrayList<String> copiedFiles = new ArrayList<String>();

		public InnerCompressRunnable(ArrayList<String> imgs, Handler hdler) {
			mFiles = imgs;
			mHandler = hdler;
		}

		@Override
		public void run() {
			if (mFiles != null) {
				for (String str : mFiles) {
					// 处理所有的图片.
					// 先获取原图片转成bitmap.
					Bitmap bmp = BitmapUtils.resizeBitmapByFileName(str, reqWidth, reqHeight);

					// 在临时目录中创建同名文件(加序号, 不同目录的同名图片不互相覆盖).
					File temp = new File(str);
					// The prefix counts the copies made so far: /a/x.jpg becomes 0_x.jpg, and a
					// later /b/x.jpg becomes 1_x.jpg.
					String name = copiedFiles.size() + "_" + temp.getName();

					File tempDestFile = FileUtils.createFile(
							AppConfiger.getTempFileDir(), name, true);
					// Every image is re-encoded as JPEG at quality 80, whatever its source format.
					boolean result = BitmapUtils.copyToFile(bmp, tempDestFile,
							80, Bitmap.CompressFormat.JPEG);
					if (result) {
						copiedFiles.add(tempDestFile.getPath());
					}
				}
				// 执行完毕后,将文件返回.
				Message msg = mHandler.obtainMessage();
				msg.what = InnerHandler.CMD;
				Bundle bundle = new Bundle();
				bundle.putSerializable(InnerHandler.DATA_KEY, copiedFiles);
				msg.setData(bundle);
				msg.sendToTarget();
			}
		}

	}

	/**
	 * Bound to the looper of the thread that constructs it in onCommit, which is where
	 * onCompressed runs.
	 */
	private static class InnerHandler extends Handler {

		private static final int CMD = 1;

		public static final String DATA_KEY = "InnerHandler_data_key";

		private EditActivity mEditActivity;

		public InnerHandler(EditActivity editActivity) {
			this.mEditActivity = editActivity;
		}

		/**
		 * A missing bundle or missing data falls through to onCompressed(null).
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CMD:
				if (mEditActivity != null) {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						Serializable data = bundle.getSerializable(DATA_KEY);
						if (data != null) {
							ArrayList<String> list = (ArrayList<String>) data;
							mEditActivity.onCompressed(list);
							break;
						}
					}
				}
				mEditActivity.onCompressed(null);
				break;
			}
		}

		public void compressImageFile(ArrayList<String> imgs) {
			// An empty selection skips the worker thread, and the callback runs synchronously.
			if (imgs == null || imgs.size() == 0) {
				if (mEditActivity != null) {
					mEditActivity.onCompressed(imgs);
					return;
				}
			}
			Thread compressThread = new Thread(new InnerCompressRunnable(imgs,
					this));
			compressThread.start();
		}

	}

	/**
	 * Non-static so that rc2000 can close the enclosing activity.
	 */
	private class InnerResultCallback extends ResultHandler.DefaultResultHandlerCallback {

		public InnerResultCallback(Context context) {
			super(context);
		}

		@Override
		public void rc2000(RequestEntity preEntity, Result result) {
			// super runs first to keep the default handling, before the toast and finish.
			super.rc2000(preEntity, result);
			// 上传成功!
			Toast.shortToast(getContext(), "上传成功");
			EditActivity.this.finish();
		}

		@Override
		public void rc1000(RequestEntity preEntity, Result result) {
			super.rc1000(preEntity, result);
			Toast.shortToast(getContext(), "上传1000");
		}

		@Override
		public void rc1002(RequestEntity preEntity, Result result) {
			super.rc1002(preEntity, result);
			Toast.shortToast(getContext(), "上传1002");
		}

		@Override
		public void rc2002(RequestEntity preEntity, Result result) {
			super.rc2002(preEntity, result);
			Toast.shortToast(getContext(), "上传2002");
		}

		@Override
		public void rc1001(RequestEntity preEntity, Result result) {
			super.rc1001(preEntity, result);
			Toast.shortToast(getContext(), "上传1001");
		}

		@Override
		public void rc999(RequestEntity preEntity, Result result) {
			super.rc999(preEntity, result);
			Toast.shortToast(getContext(), "上传999");
		}

	}

}
