/*
 * Lets the user pick up to a limit of local images, either by taking a camera photo or by browsing
 * the device image store grouped by folder, and returns the chosen paths to the caller. onCreate
 * must build the loader and adapters before the views are wired, because initialParams attaches
 * those adapters and may redraw the picked strip at once. The shared mPickedPathList holds the
 * chosen paths in order; adding or removing one rebuilds the thumbnail strip and the commit
 * counter. moveRecord tracks which of three screens is showing, and back() uses it to run the
 * reverse slide. Folder scanning runs on a worker thread and hands its map back through
 * InnerHandler to the list adapter.
 */
package com.prinozo.bs.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.adapter.ImagePickGridAdapter;
import com.prinozo.bs.adapter.ImagePickListAdapter;
import com.prinozo.bs.bean.LocalImageFile;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.lang.BitmapLoadCallback;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.DevUtils;
import com.prinozo.bs.util.FileUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.Dialog_1;
import com.prinozo.bs.view.PickAbleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ImagePickActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code for the camera launch, matched again in onActivityResult.
	 */
	private final static int INTERNAL_RESULT_CODE = 0xf55;
	public final static String KEY_MAX_FILE_COUNT = "ImagePickActivity_KEY_MAX_FILE_COUNT";
	public final static String KEY_EXTERNAL_RESULT_DATA = "ImagePickActivity_KEY_EXTERNAL_RESULT_DATA";
	public final static String KEY_EXTERNAL_RESULT_CODE = "ImagePickActivity_KEY_EXTERNAL_RESULT_CODE";
	/**
	 * Paths the caller had already picked; they are preloaded into the picked list on start.
	 */
	public final static String KEY_EXTERNAL_PICKED_DATA = "ImagePickActivity_KEY_EXTERNAL_PICKED_DATA";

	/**
	 * Default limit, replaced in initialParams by the caller's extra when one is given.
	 */
	private int MAX_FILE_COUNT = 9;
	/**
	 * Base name of the pending camera photo; onActivityResult reads it back from shared
	 * preferences rather than from this field.
	 */
	private String tempCameraFileName = "";
	private Button mBackButton = null;
	private TextView mTitleText = null;
	private LinearLayout mCameraLayout = null;
	private LinearLayout mAblumLayout = null;
	private ListView mAblumList = null;
	private GridView mAblumGrid = null;
	private LinearLayout mLayoutPick = null;
	private LinearLayout mPickedContainer = null;
	private Button mCommitButton = null;
	private Animation mPushInAnimation_left = null;
	private Animation mPushInAnimation_right = null;
	private Animation mPushOutAnimation_left = null;
	private Animation mPushOutAnimation_right = null;
	/**
	 * Screen depth: 0 is the pick layout, 1 the folder list, 2 the image grid of one folder.
	 */
	private int moveRecord = 0;
	private InnerHandler mInnerHandler = null;
	private ImagePickListAdapter mImagePickListAdapter = null;
	public ImagePickGridAdapter mImagePickGridAdapter = null;
	/**
	 * Chosen paths in pick order; this order drives both the strip and the returned list.
	 */
	private LinkedList<String> mPickedPathList = new LinkedList<String>();
	private ImageLoader mImageLoader = null;
	/**
	 * One options object shared by both adapters and the picked strip.
	 */
	private ImageLoader.Options mOptions = new ImageLoader.Options();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: initialImageLoader creates the adapters that initialParams
		// attaches, and initialViews supplies the views that initialParams binds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgpick);
		initialImageLoader();
		initialViews();
		initialParams();
		initialAnims();
	}

	@SuppressWarnings("unchecked")
	private void initialViews() {
		mBackButton = (Button) findViewById(R.id.activity_imgpick_topbar_btn_back);
		mTitleText = (TextView) findViewById(R.id.activity_imgpick_title_text);
		mCameraLayout = (LinearLayout) findViewById(R.id.activity_imgpick_layout1_camera);
		mAblumLayout = (LinearLayout) findViewById(R.id.activity_imgpick_layout1_ablum);
		mAblumList = (ListView) findViewById(R.id.activity_imgpick_listview);
		mAblumGrid = (GridView) findViewById(R.id.activity_imgpick_gridview);
		mLayoutPick = (LinearLayout) findViewById(R.id.activity_imgpick_layout1);
		mPickedContainer = (LinearLayout) findViewById(R.id.activity_imgpick_container);
		mCommitButton = (Button) findViewById(R.id.activity_imgpick_commit);
		// The handler is created here, on the main thread, so its messages are handled on that
		// thread.
		mInnerHandler = new InnerHandler(this);
	}

	private String mExternal_Key = "";
	private int mExternal_Rcode = 0;

	@SuppressWarnings("unchecked")
	private void initialParams() {
		mTitleText.setText("选择照片");
		mBackButton.setOnClickListener(this);
		mCameraLayout.setOnClickListener(this);
		mAblumLayout.setOnClickListener(this);
		mAblumList.setOnItemClickListener(this);
		mAblumGrid.setOnItemClickListener(this);
		mCommitButton.setOnClickListener(this);
		// Both adapters are non-null here only because initialImageLoader ran earlier in onCreate.
		mAblumList.setAdapter(mImagePickListAdapter);
		mAblumGrid.setAdapter(mImagePickGridAdapter);
		Intent intent = getIntent();
		MAX_FILE_COUNT = intent.getIntExtra(KEY_MAX_FILE_COUNT, 9);
		// May be null when the caller sets no key; the commit result is then stored under that
		// same key.
		mExternal_Key = intent.getStringExtra(KEY_EXTERNAL_RESULT_DATA);
		mExternal_Rcode = intent.getIntExtra(KEY_EXTERNAL_RESULT_CODE, 0);
		ArrayList<String> external_pickedList = intent.getStringArrayListExtra(KEY_EXTERNAL_PICKED_DATA);
		// Preloaded paths redraw the strip at once; without them the commit label keeps its layout
		// text until the first pick.
		if (external_pickedList != null) {
			mPickedPathList.addAll(external_pickedList);
			invalidatePickedImageLayout();
		}
	}

	private void initialAnims() {
		mPushInAnimation_left = AnimationUtils.loadAnimation(this, R.anim.view_push_in_left);
		mPushInAnimation_right = AnimationUtils.loadAnimation(this, R.anim.view_push_in_right);
		mPushOutAnimation_left = AnimationUtils.loadAnimation(this, R.anim.view_push_out_left);
		mPushOutAnimation_right = AnimationUtils.loadAnimation(this, R.anim.view_push_out_right);
	}

	private void initialImageLoader() {
		// A failure here is only printed, so construction continues and the adapters below are
		// still built.
		try {
			mImageLoader = ImageLoader.create(this, new ImageLoader.Params());
			InnerBitmapLoadCallback callback = new InnerBitmapLoadCallback(this);
			callback.setLoadingResource(getResources(), R.drawable.bg_img);
			mImageLoader.setLoadCallback(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置options
		mOptions.fromDiskLoad = true; // 从本地图片加载
		mOptions.fromHttpLoad = false; // 从网络加载图片
		mOptions.toDisk = false; // 加载的图片存到磁盘中去
		mOptions.toHttp = false; // 向http上传保存
		mOptions.toMemory = true; // 是否保存到内存中
		mOptions.adapter = new InnerAsyncBitmapAdapter(this);
		mImagePickListAdapter = new ImagePickListAdapter(this, mImageLoader, mOptions);
		mImagePickGridAdapter = new ImagePickGridAdapter(this, mImageLoader, mOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_imgpick_topbar_btn_back:
			back();
			break;
		case R.id.activity_imgpick_commit:
			// The caller's own result code is used as the result code, and the paths are copied
			// into an ArrayList so they fit an intent extra.
			Intent intent = new Intent();
			intent.putStringArrayListExtra(mExternal_Key, getArrayList(mPickedPathList));
			setResult(mExternal_Rcode, intent);
			finish();
			break;
		case R.id.activity_imgpick_layout1_camera:
			toSystemCamera();
			break;
		case R.id.activity_imgpick_layout1_ablum:
			toAblumList();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回一个可用于序列化传递的的arraylist（list不可序列化）
	 */
	private ArrayList<String> getArrayList(List<String> list) {
		// Copies the elements one by one in the same order.
		ArrayList<String> result = null;
		if (list != null) {
			result = new ArrayList<String>();
		}
		for (String str : list) {
			String newStr = new String(str);
			result.add(newStr);
		}
		return result;
	}

	private void toSystemCamera() {
		String dir = AppConfiger.getCameraStoreFileDir();
		// A null result is taken to mean the camera folder is unusable, and the camera is then not
		// started.
		File cameraDir = FileUtils.createFile(dir, "temp", false);
		if (cameraDir == null) {
			Toast.shortToast(this, "无法正常使用相机");
		} else {// 跳转到系统相机
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
			// A millisecond timestamp keeps names distinct, e.g. a value of 123 yields the file
			// 123.jpg in the camera folder.
			tempCameraFileName = System.currentTimeMillis() + "";
			// 临时文件名保存到preference中，在onActivityResult中读取
			pre.edit().putString("tempCameraFileName", tempCameraFileName).commit();

			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full-size photo to this file instead of
			// returning only a small preview.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, tempCameraFileName + ".jpg")));
			startActivityForResult(intent, INTERNAL_RESULT_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing is added.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INTERNAL_RESULT_CODE:
				// The limit is checked again here because the photo was taken whatever the count
				// was.
				if (mPickedPathList.size() >= MAX_FILE_COUNT) {
					Toast.shortToast(this, "最多" + MAX_FILE_COUNT + "张");
				} else {
					tempCameraFileName = PreferenceManager.getDefaultSharedPreferences(this).getString("tempCameraFileName", "");
					LocalImageFile file = new LocalImageFile(AppConfiger.getCameraStoreFileDir() + tempCameraFileName + ".jpg");
					// The existence check covers a camera that returned OK without writing the
					// file.
					if (file.exists()) {
						addPickedLocalImageFile(file);
					} else {
						Toast.shortToast(this, "获取相机照片失败");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A folder row gives a map entry of folder path to its files, and the grid is opened with
		// it.
		if (parent instanceof ListView) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, ArrayList<LocalImageFile>> Entry = (Map.Entry<String, ArrayList<LocalImageFile>>) mImagePickListAdapter.getItem(position);
			toAblumGrid(Entry);
		}
		if (parent instanceof GridView) {
			LocalImageFile file = (LocalImageFile) mImagePickGridAdapter.getItem(position);
			// A tap toggles the picked state; the limit applies only when adding, so removing
			// always succeeds.
			if (file.isPicked()) {
				removePickedLocalImageFile(file);
				mImagePickGridAdapter.disSelectedItem(file.getPath());
			} else {
				if (mPickedPathList.size() >= MAX_FILE_COUNT) {
					Toast.shortToast(this, "最多" + MAX_FILE_COUNT + "张");
				} else {
					addPickedLocalImageFile(file);
					mImagePickGridAdapter.selecteItem(file.getPath());
				}
			}
		}
	}

	/**
	 * Path-based overload used by the strip's click listener; it wraps the path so the same
	 * removal code runs.
	 */
	public void removePickedLocalImageFile(String path) {
		LocalImageFile file = new LocalImageFile(path);
		removePickedLocalImageFile(file);
	}

	private void removePickedLocalImageFile(LocalImageFile file) {
		if (file != null) {
			String path = file.getPath();
			if (path != null) {
				// LinkedList.remove(Object) drops only the first equal path.
				mPickedPathList.remove(path);
				if (mPickedContainer != null) {
					if (mImageLoader != null) {
						// The strip is redrawn only when both the container and the loader exist.
						invalidatePickedImageLayout();
					}
				}
			}
		}
	}

	private void addPickedLocalImageFile(LocalImageFile file) {
		if (file != null) {
			String path = file.getPath();
			if (path != null) {
				mPickedPathList.add(path);
				invalidatePickedImageLayout();
			}
		}
	}

	private void invalidatePickedImageLayout() {
		// The strip is rebuilt from scratch, e.g. three picks under a limit of 9 show 完成(3/9) and
		// three thumbnails.
		mPickedContainer.removeAllViews();
		final int count = mPickedPathList.size();
		mCommitButton.setText("完成(" + count + "/" + MAX_FILE_COUNT + ")");
		for (final String path : mPickedPathList) {
			PickAbleImageView imageView = new PickAbleImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 2;
			imageView.setDeleteAble(true);
			mImageLoader.load(path, imageView, mOptions);
			mPickedContainer.addView(imageView, params);
			// Each thumbnail captures its own path, so tapping it removes that path from the list
			// and unmarks it in the grid.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removePickedLocalImageFile(path);
					mImagePickGridAdapter.disSelectedItem(path);
				}
			});
		}
	}

	private void toAblumList() {
		mLayoutPick.setVisibility(View.GONE);
		mAblumGrid.setVisibility(View.GONE);
		mAblumList.setVisibility(View.VISIBLE);
		mTitleText.setText("图库");
		// From depth 0 the list slides in from the right and the folder scan starts again; from
		// depth 2 the grid slides back out to the right.
		if (moveRecord == 0) {
			mLayoutPick.startAnimation(mPushOutAnimation_left);
			mAblumList.startAnimation(mPushInAnimation_right);
			mInnerHandler.loadLocalImageFile();
			moveRecord++;
		} else {
			mAblumGrid.startAnimation(mPushOutAnimation_right);
			mAblumList.startAnimation(mPushInAnimation_left);
			moveRecord--;
		}
	}

	private void toAblumGrid(Map.Entry<String, ArrayList<LocalImageFile>> Entry) {
		mTitleText.setText("请选择");
		mLayoutPick.setVisibility(View.GONE);
		mAblumGrid.setVisibility(View.VISIBLE);
		mAblumList.setVisibility(View.GONE);

		// Entering the grid always moves one level deeper, from 1 to 2.
		moveRecord++;
		mAblumList.startAnimation(mPushOutAnimation_left);
		mAblumGrid.startAnimation(mPushInAnimation_right);

		ArrayList<LocalImageFile> data = Entry.getValue();
		// Marks each file whose path is already picked, so the grid opens with existing picks
		// shown; each file is compared against every picked path.
		for (LocalImageFile file : data) {
			String path = file.getPath();
			for (String temp : mPickedPathList) {
				if (path.equals(temp)) {
					file.setPicked(true);
				}
			}
		}

		mImagePickGridAdapter.setData(Entry.getValue());
	}

	private void toPickLayout() {
		mTitleText.setText("选择照片");
		mLayoutPick.setVisibility(View.VISIBLE);
		mAblumGrid.setVisibility(View.GONE);
		mAblumList.setVisibility(View.GONE);
		// Returns from depth 1 to 0.
		moveRecord--;
		mAblumList.startAnimation(mPushOutAnimation_right);
		mLayoutPick.startAnimation(mPushInAnimation_left);
	}

	private void back() {
		// Values outside 0 to 2 leave the screen unchanged.
		switch (moveRecord) {
		case 0:
			finish();
			break;
		case 1:
			toPickLayout();
			break;
		case 2:
			toAblumList();
			break;
		default:
			break;
		}
	}

	/**
	 * Also stops the loader and drops it, then replaces the exit transition with a fade and slide
	 * to the bottom.
	 */
	public void finish() {
		super.finish();
		if (mImageLoader != null) {
			mImageLoader.stop();
			mImageLoader = null;
		}
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_slide_out_bottom);
	}

	private class InnerHandler extends Handler {
		/**
		 * The empty string is the bundle key both where the worker puts the map and where the
		 * handler reads it.
		 */
		public static final String MSG_DATA_KEY = "";
		private ImagePickActivity innerContext;
		private Dialog_1 mReadDialog;
		public static final int CMD_READ_LOCAL_IMG = 0X001;

		public InnerHandler(ImagePickActivity context) {
			this.innerContext = context;
			mReadDialog = new Dialog_1(context, R.style.DialogStyle_1);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reading dialog is dismissed for any message, before the command is checked.
			mReadDialog.dismiss();
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case CMD_READ_LOCAL_IMG:
				if (bundle != null) {
					Serializable serializable = bundle.getSerializable(MSG_DATA_KEY);
					if (serializable != null) {
						@SuppressWarnings("unchecked")
						HashMap<String, ArrayList<LocalImageFile>> map = (HashMap<String, ArrayList<LocalImageFile>>) serializable;
						innerContext.notifyImageFileListDataChanged(map);
					}
				}
				break;
			default:
				break;
			}
		}

		public void loadLocalImageFile() {
			// The dialog is shown only once, but each call starts a new scanning thread.
			if (!mReadDialog.isShowing()) {
				mReadDialog.show();
			}
			Runnable runnable = new InnerLoadLocalImageFileThread(innerContext, this);
			Thread thread = new Thread(runnable);
			thread.start();
		}
	}

	private void notifyImageFileListDataChanged(HashMap<String, ArrayList<LocalImageFile>> map) {
		mImagePickListAdapter.setMapData(map);
	}

	private class InnerLoadLocalImageFileThread implements Runnable {

		private Context innerContext;
		private Handler innerHandler;

		public InnerLoadLocalImageFileThread(Context context, Handler handler) {
			this.innerContext = context;
			this.innerHandler = handler;
		}

		@Override
		public void run() {
			// Runs on the worker thread; only the message send touches the handler, and
			// handleMessage then runs on the main thread.
			HashMap<String, ArrayList<LocalImageFile>> map = getLocalImageFiles();
			Message msg = innerHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putSerializable(InnerHandler.MSG_DATA_KEY, map);
			msg.setData(bundle);
			msg.what = InnerHandler.CMD_READ_LOCAL_IMG;
			msg.sendToTarget();
		}

		private HashMap<String, ArrayList<LocalImageFile>> getLocalImageFiles() {
			HashMap<String, ArrayList<LocalImageFile>> map = new HashMap<String, ArrayList<LocalImageFile>>();
			ContentResolver resolver = innerContext.getContentResolver();
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Queries every column of external images with no filter or sort; only the data column
			// is read.
			Cursor cursor = resolver.query(uri, null, null, null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			ArrayList<LocalImageFile> listFile;
			// Groups paths by parent folder, e.g. /a/x.jpg, /a/y.jpg and /b/z.jpg give {/a: [x,
			// y], /b: [z]}.
			for (int i = 0; i < count; i++) {
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(index);
				LocalImageFile file = new LocalImageFile(path);
				String fileDirectory = file.getParent();
				if (!map.containsKey(fileDirectory)) {
					listFile = new ArrayList<LocalImageFile>();
					map.put(fileDirectory, listFile);
				} else {
					listFile = map.get(fileDirectory);
				}
				listFile.add(file);
				cursor.moveToNext();
			}
			cursor.close();
			return map;
		}
	}

	private class InnerAsyncBitmapAdapter implements ImageLoader.AsyncBitmapAdapter {
		private Context context;

		InnerAsyncBitmapAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Bitmap getBitmap(Bitmap bitmap) {
			// A null bitmap is passed through; any other bitmap is scaled to a square grid-cell
			// thumbnail.
			return bitmap == null ? null : BitmapUtils.getThumbnail(bitmap, getGridWidth(context), getGridWidth(context));
		}
	}

	/**
	 * Splits the screen width in dp, minus 15, into four columns and converts one column to
	 * pixels, e.g. 360 dp gives (360 - 15) / 4 = 86 dp with integer division.
	 */
	public static int getGridWidth(Context context) {
		int width = DevUtils.getSCREEN_WIDTH_DP(context);

		int perWidthDip = (width - 15) / 4;

		int perWidthPix = DevUtils.dip2Pix(context, perWidthDip);

		return perWidthPix;
	}

	private class InnerBitmapLoadCallback extends BitmapLoadCallback {

		private Context context;

		InnerBitmapLoadCallback(Context context) {
			this.context = context;
		}

		@Override
		public void setLoadingBitmap(Bitmap loadingBitmap) {
			// The loading placeholder is scaled to the same cell size as the loaded thumbnails.
			super.setLoadingBitmap(loadingBitmap != null ? BitmapUtils.getThumbnail(loadingBitmap, getGridWidth(context), getGridWidth(context)) : loadingBitmap);
		}

		@Override
		protected void setImageBitmap(View view, Bitmap bitmap) {
			super.setImageBitmap(view, bitmap);
		}
	}
}
