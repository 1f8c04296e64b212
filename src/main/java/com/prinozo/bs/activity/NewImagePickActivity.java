/*
 * An Android screen that collects image file paths from the camera or from the device's media
 * store and returns them to the caller as a string list. Three views share one layout: the pick
 * layer with camera and album entries, an album list, and a per-album grid. moveRecord (0, 1, 2)
 * tracks which one is showing, and it drives both the back button and the slide animations.
 * mPickedPathList is the shared selection; each addition builds a removable thumbnail in the
 * container strip, and each removal must update the list, the strip and the grid adapter together.
 * The media query runs on a background thread and reports through a Handler, which shows a loading
 * dialog first and fills the album list when done.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.prinozo.bs.R;
import com.prinozo.bs.adapter.NewImagePickGridAdapter;
import com.prinozo.bs.adapter.NewImagePickListAdapter;
import com.prinozo.bs.bean.LocalImageFile;
import com.prinozo.bs.config.AppConfiger;
import com.prinozo.bs.util.DevUtils;
import com.prinozo.bs.util.FileUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.Dialog_1;
import com.prinozo.bs.view.PickAbleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 挑选本地的照片的部件
 *
 *  启动本activity时，通过startActivityForResult携带以下参数(可能为null):
 *  	1.int maxFileCount :最大可选照片的数量,	表达式 : intent.putExtra(KEY_MAX_FILE_COUNT,maxFileCount);
 *  	2.String returnKey : 回传已选照片所用的key,	表达式 : intent.putExtra(KEY_EXTERNAL_RESULT_DATA,returnKey);
 *  	3.int returnCode : 本activity返回时的ResultCode,		表达式 : intent.putExtra(KEY_EXTERNAL_RESULT_CODE,returnCode);
 *  	4.ArrayList<String> pickedList ： 已经选好的照片,	表达式    : intent.putStringArrayListExtra(KEY_EXTERNAL_PICKED_DATA, pickedList);
 *  在启动本activity的类的onActivityResult方法中
 *  	调用intent.getStringArrayListExtra(returnKey);获得已选照片
 */
public class NewImagePickActivity extends BaseActivity {

	/**
	 * Default limit, replaced in onGlobalLayout by the caller's KEY_MAX_FILE_COUNT extra (which
	 * also defaults to 9); it is checked against mPickedPathList.size() before a grid tap or
	 * camera photo is added.
	 */
	private int MAX_FILE_COUNT = 9;
	// Bitmap的加载的工具对象
	private BitmapUtils bitmapUtils = null;
	/**
	 * Shared by both adapters and the strip thumbnails: RGB_565 pixels, capped at one grid cell
	 * square as computed by getGridWidth.
	 */
	private BitmapDisplayConfig bigPicDisplayConfig;

	// 从相机传回来的文件的名字
	private String tempCameraFileName = "";
	// =====================View====================
	private static final int INTERNAL_RESULT_CODE = 3925;
	private TextView activity_imgpick_title_text = null;

	private Button activity_imgpick_topbar_btn_back = null;

	private LinearLayout activity_imgpick_layout1_camera = null;
	private LinearLayout activity_imgpick_layout1_ablum = null;

	private Button activity_imgpick_commit = null;

	private LinearLayout activity_imgpick_container = null;

	private LinearLayout activity_imgpick_layout1 = null;

	private ListView activity_imgpick_listview = null;
	private GridView activity_imgpick_gridview = null;

	// =====================FOR ANIMATION====================
	private Animation mPushInAnimation_left = null;
	private Animation mPushInAnimation_right = null;
	private Animation mPushOutAnimation_left = null;
	private Animation mPushOutAnimation_right = null;

	// =====================RUN====================
	// 记录现在的view所在的位置，以此处理animation，可以灵活的应对back和commit事件
	private int moveRecord;

	// 记录挑选出的照片路径
	private ArrayList<String> mPickedPathList = new ArrayList<String>();
	// 外面取回挑选数据的key，public化
	public static final String KEY_EXTERNAL_RESULT_DATA = "ImagePickActivity_KEY_EXTERNAL_RESULT_DATA";
	/**
	 * Stays empty until onGlobalLayout copies the caller's extra, which may be null; used as the
	 * extra name when the selection is returned.
	 */
	private String mExternal_Key = "";
	// 外面取回挑选数据的ResultCode，public化
	public static final String KEY_EXTERNAL_RESULT_CODE = "ImagePickActivity_KEY_EXTERNAL_RESULT_CODE";
	/**
	 * Passed to setResult on commit; if the caller gave no code it is 0, the same value as
	 * Android's RESULT_CANCELED.
	 */
	private int mExternal_Rcode = 0;
	// 外面传入已经选择了的照片的key，public化
	public static final String KEY_EXTERNAL_PICKED_DATA = "ImagePickActivity_KEY_EXTERNAL_PICKED_DATA";
	// 从外面接受最大文件数量的key，public化
	public static final String KEY_MAX_FILE_COUNT = "ImagePickActivity_KEY_MAX_FILE_COUNT";

	// 本地搜索出来的图片，按照文件夹分排列的Map
	private HashMap<String, ArrayList<LocalImageFile>> imagemap = null;

	// 两个Adapter，分别供listview和Gridview使用
	private NewImagePickListAdapter imagepickListAdapter = null;
	private NewImagePickGridAdapter imagepickGridAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The memory cache enabled here is cleared in finish.
		bitmapUtils = new BitmapUtils(NewImagePickActivity.this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bigPicDisplayConfig = new BitmapDisplayConfig();
		bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		// getGridWidth only reads screen metrics, so it can run before setContentView.
		bigPicDisplayConfig.setBitmapMaxSize(new BitmapSize(getGridWidth(this), getGridWidth(this)));
		setContentView(R.layout.activity_imgpick);

		activity_imgpick_title_text = (TextView) findViewById(R.id.activity_imgpick_title_text);
		activity_imgpick_topbar_btn_back = (Button) findViewById(R.id.activity_imgpick_topbar_btn_back);
		activity_imgpick_layout1_camera = (LinearLayout) findViewById(R.id.activity_imgpick_layout1_camera);
		activity_imgpick_layout1_ablum = (LinearLayout) findViewById(R.id.activity_imgpick_layout1_ablum);
		activity_imgpick_commit = (Button) findViewById(R.id.activity_imgpick_commit);
		activity_imgpick_container = (LinearLayout) findViewById(R.id.activity_imgpick_container);
		activity_imgpick_listview = (ListView) findViewById(R.id.activity_imgpick_listview);
		activity_imgpick_layout1 = (LinearLayout) findViewById(R.id.activity_imgpick_layout1);

		activity_imgpick_listview = (ListView) findViewById(R.id.activity_imgpick_listview);
		activity_imgpick_gridview = (GridView) findViewById(R.id.activity_imgpick_gridview);

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();

		activity_imgpick_topbar_btn_back.setOnClickListener(btnOnClickListener);
		activity_imgpick_layout1_camera.setOnClickListener(btnOnClickListener);
		activity_imgpick_layout1_ablum.setOnClickListener(btnOnClickListener);
		activity_imgpick_commit.setOnClickListener(btnOnClickListener);

		activity_imgpick_title_text.setText("选择照片");

		// Must run before any navigation, since toAblumList, toAblumGrid and toPickLayout start
		// these animations without null checks.
		initialAnims();

		imagepickListAdapter = new NewImagePickListAdapter(this, bitmapUtils, bigPicDisplayConfig);
		activity_imgpick_listview.setAdapter(imagepickListAdapter);

		activity_imgpick_listview.setOnItemClickListener(new PickListOnItemClickListener());

		imagepickGridAdapter = new NewImagePickGridAdapter(this, bitmapUtils, bigPicDisplayConfig);
		activity_imgpick_gridview.setAdapter(imagepickGridAdapter);

		activity_imgpick_gridview.setOnItemClickListener(new PickGridOnItemClickListener());
		
		// The container has no height before its first layout, and addPickedLocalImageFile sizes
		// thumbnails from that height, so reading the launch extras is deferred to this listener.
		activity_imgpick_container.getViewTreeObserver().addOnGlobalLayoutListener(new ContainerOnGlobalLayoutListener());
	}


	// 处理back事件的根据位置的返回函数
	private void back() {
		// Each case undoes one step: grid (2) to list, list (1) to pick layer, pick layer (0)
		// closes the screen.
		switch (moveRecord) {
		case 0:// 照片挑选层 , 结束本activity
			finish();
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_slide_out_bottom);
			break;
		case 1:// 位于ablumlist
			toPickLayout();// 返回到pick层
			break;
		case 2:// 位于ablumgrid，返回到ablumlist
			toAblumList();
			break;
		default:
			break;
		}
	}

	/**
	 * 结束前停止读取图片的线程并清除缓存
	 */
	public void finish() {
		//停止读取图片的线程
		if(getImagesThread != null&&getImagesThread.isAlive()){
			// Sets the reader thread's interrupt flag; the field is cleared so the activity keeps
			// no reference to it.
			getImagesThread.interrupt();
			getImagesThread = null;
		}
		//清除缓存
		bitmapUtils.clearMemoryCache();
		// Reached both from back on the pick layer and from the commit button, so the cache is
		// always cleared before closing.
		super.finish();
	}

	

	// 切换到Ablum列表，moveRecord为0时来自pick，否则来自ablumgrid
	private void toAblumList() {
		// 无论来自哪里，当前页面都应当消失
		activity_imgpick_layout1.setVisibility(View.GONE);
		activity_imgpick_gridview.setVisibility(View.GONE);
		activity_imgpick_listview.setVisibility(View.VISIBLE);

		activity_imgpick_title_text.setText("图库");
		// From the pick layer (0) this moves to the list (1); otherwise the call came from the
		// grid (2) and moves back to 1.
		if (moveRecord == 0) {// 此处的端点来自照片挑选,切换到ablumList
			activity_imgpick_layout1.startAnimation(mPushOutAnimation_left);
			activity_imgpick_listview.startAnimation(mPushInAnimation_right);
			
			// 在此处初始化ablumlist里面的数据,当首次进入和数据为空的时候
			if (imagemap == null) {
				// 若第一次进图库
				if(getImagesThread == null||!getImagesThread.isAlive()){
					// The album data is read once per activity instance; the alive check keeps a
					// second reader from starting while a first one is still querying.
					getImagesThread = new GetImagesThread();
					getImagesThread.start();
				}
				
			}
			//加一步+
			moveRecord++;
		} else {// 此处则来自于ablumGrid
			activity_imgpick_gridview.startAnimation(mPushOutAnimation_right);
			activity_imgpick_listview.startAnimation(mPushInAnimation_left);
			//减一步-
			moveRecord--;
		}
		
	}

	// 读取本地图片的线程
	private GetImagesThread getImagesThread = null;
	
	private class GetImagesThread extends Thread{
		@Override
		public void run() {
			// Sent first so the loading dialog appears before the query. The Handler was created
			// on the main thread, so both messages are handled on the UI thread.
			handler.sendEmptyMessage(0);
			HashMap<String, ArrayList<LocalImageFile>> map = new HashMap<String, ArrayList<LocalImageFile>>();
			// 利用ContentResolver对象，查询外部存储器中的图片
			ContentResolver imgCon = getContentResolver();
			Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// All columns, no filter and default order: every image row in external storage.
			Cursor cur = imgCon.query(imgUri, null, null, null, null);
			// 获取到全部的图片文件
			int count = cur.getCount();
			cur.moveToFirst();
			for (int i = 0; i < count; i++) {
				// The DATA column holds the image's file path.
				int columnIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String filePath = cur.getString(columnIndex);

				ArrayList<LocalImageFile> listFile = null;
				File tempFile = new File(filePath);
				// Rows whose file no longer exists on disk are skipped.
				if (tempFile.exists()) {
					LocalImageFile file = new LocalImageFile(filePath);
					// Files are grouped by parent directory, e.g. .../Camera/a.jpg and
					// .../Camera/b.jpg share the key .../Camera and end up in one list.
					String fileDirectory = file.getParent();
					if (!map.containsKey(fileDirectory)) {
						listFile = new ArrayList<LocalImageFile>();
						map.put(fileDirectory, listFile);
					} else {
						listFile = map.get(fileDirectory);
					}
					listFile.add(file);
				}
				cur.moveToNext();
			}

			cur.close();
			// The map is built locally and published in one assignment, so imagemap is either null
			// or complete when message 1 reads it.
			imagemap = map;
			handler.sendEmptyMessage(1);
		}
	}

	// 进入某个相册的图片网格
	private void toAblumGrid(Map.Entry<String, ArrayList<LocalImageFile>> entry) {
		activity_imgpick_title_text.setText("请选择");
		activity_imgpick_layout1.setVisibility(View.GONE);
		activity_imgpick_gridview.setVisibility(View.VISIBLE);
		activity_imgpick_listview.setVisibility(View.GONE);
		// List (1) to grid (2).
		moveRecord++;
		activity_imgpick_listview.startAnimation(mPushOutAnimation_left);
		activity_imgpick_gridview.startAnimation(mPushInAnimation_right);
		//把已经选择了的路径对应的LocalFile对象标记为已选
		ArrayList<LocalImageFile > data = entry.getValue();
		// Marks every file in this album whose path is already selected, including photos chosen
		// from other albums or passed in by the caller, before the grid shows them.
		for (LocalImageFile file : data) {
			String path = file.getPath();
			for(String temp : mPickedPathList){
				if(path.equals(temp)){
					file.setPicked(true);
				}
			}
		}
		imagepickGridAdapter.setData(entry.getValue());
	}

	// ablumlist点回pick层的入口
	private void toPickLayout() {
		// 始终puahininleft,moverecord--
		activity_imgpick_title_text.setText("选择照片");
		activity_imgpick_layout1.setVisibility(View.VISIBLE);
		activity_imgpick_gridview.setVisibility(View.GONE);
		activity_imgpick_listview.setVisibility(View.GONE);
		// List (1) back to the pick layer (0).
		moveRecord--;
		activity_imgpick_listview.startAnimation(mPushOutAnimation_right);
		activity_imgpick_layout1.startAnimation(mPushInAnimation_left);
	}

	
	
	private void initialAnims() {
		mPushInAnimation_left = AnimationUtils.loadAnimation(this, R.anim.view_push_in_left);
		mPushInAnimation_right = AnimationUtils.loadAnimation(this, R.anim.view_push_in_right);
		mPushOutAnimation_left = AnimationUtils.loadAnimation(this, R.anim.view_push_out_left);
		mPushOutAnimation_right = AnimationUtils.loadAnimation(this, R.anim.view_push_out_right);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled camera leaves the selection unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case INTERNAL_RESULT_CODE:
				// The limit is checked after the photo is taken; when the selection is full the
				// photo is not added.
				if (mPickedPathList.size() >= MAX_FILE_COUNT) {
					Toast.shortToast(this, "最多" + MAX_FILE_COUNT + "张");
				} else {
					// 取出拍照前保存的照片文件名
					SharedPreferences dataSp = PreferenceManager.getDefaultSharedPreferences(this);
					// Read back from preferences rather than the field, because the field would be
					// empty if the activity was recreated while the camera was in front.
					tempCameraFileName = dataSp.getString("tempCameraFileName", "");
					// Must name the same file toSystemCamera passed as EXTRA_OUTPUT: camera
					// directory, timestamp name, ".jpg".
					LocalImageFile file = new LocalImageFile(AppConfiger.getCameraStoreFileDir() + tempCameraFileName + ".jpg");
					// 在这里判断一下文件真的存在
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

	// 调用系统相机，通过临时存放的方式取出照片信息
	private void toSystemCamera() {
		// 准备好文件，获取到照片能够存储的位置
		String tempfileDir = AppConfiger.getCameraStoreFileDir();
		// Creating a "temp" file checks that the directory is writable; a null result means the
		// camera is not started.
		File file = FileUtils.createFile(tempfileDir, "temp", false);
		if (file == null) {
			Toast.shortToast(this, "无法正常使用相机");
		} else {
			// 准备照片文件名，用于在拍照之后得到照片所用
			SharedPreferences dataSp = PreferenceManager.getDefaultSharedPreferences(this);
			// A millisecond timestamp gives each capture its own name; commit() writes
			// synchronously, so the name is stored before the camera launches.
			tempCameraFileName = System.currentTimeMillis() + "";
			dataSp.edit().putString("tempCameraFileName", tempCameraFileName).commit();
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// EXTRA_OUTPUT makes the camera write the full-size image to this path instead of
			// returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempfileDir, tempCameraFileName + ".jpg")));
			startActivityForResult(intent, INTERNAL_RESULT_CODE);
		}

	}

	// 向布局管理器中添加捕获到的view
	private void addPickedLocalImageFile(LocalImageFile file) {
		// Neither the limit nor duplicates are checked here; grid taps and camera results check
		// the limit before calling.
		if (file != null) {
			String path = file.getPath();
			if (path != null) {
				mPickedPathList.add(path);
				setPickCommitText();
				// 把文件初始化成pickableimageview
				PickAbleImageView imageView = new PickAbleImageView(this);
				// Thumbnails are square with side equal to the container's inner height; e.g. a
				// height of 120 with top and bottom padding of 10 gives 100 by 100.
				int height = activity_imgpick_container.getHeight() - activity_imgpick_container.getPaddingTop()- activity_imgpick_container.getPaddingBottom();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height, height);
				params.leftMargin = 2;
				params.gravity = Gravity.CENTER_VERTICAL;
				imageView.setDeleteAble(true);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The path tag is how the grid listener finds this view with findViewWithTag and
				// how the click handler knows which path to remove.
				imageView.setTag(path);
				// Placeholder shown until bitmapUtils finishes loading the file.
				imageView.setImageResource(R.drawable.bg_img);
				bitmapUtils.display(imageView, path, bigPicDisplayConfig);
				activity_imgpick_container.addView(imageView, params);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a strip thumbnail undoes the selection in all three places: the
						// path list, the grid's mark and the strip itself, then updates the count.
						mPickedPathList.remove(v.getTag());
						imagepickGridAdapter.disSelectedItem((String) v.getTag());
						activity_imgpick_container.removeView(v);
						setPickCommitText();
					}
				});
			}
		}
	}

	// 设置完成按钮上显示的文字
	private void setPickCommitText() {
		int count = mPickedPathList.size();
		// E.g. 3 picked with a limit of 9 shows "完成(3/9)".
		activity_imgpick_commit.setText("完成(" + count + "/" + MAX_FILE_COUNT + ")");
	}

	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// back回退
			case R.id.activity_imgpick_topbar_btn_back:
				back();
				break;
			case R.id.activity_imgpick_commit:
				Intent intent = new Intent();
				// The caller reads the list back with the key it passed in
				// KEY_EXTERNAL_RESULT_DATA.
				intent.putStringArrayListExtra(mExternal_Key, mPickedPathList);
				setResult(mExternal_Rcode, intent);
				finish();
				break;

			// 从相机获取照片
			case R.id.activity_imgpick_layout1_camera:
				toSystemCamera();
				break;

			// 从相册中获取照片
			case R.id.activity_imgpick_layout1_ablum:
				toAblumList();
				break;
			default:
				break;
			}
		}

	}

	private class PickListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list adapter's items are the map entries given to setMapData, which this
			// unchecked cast relies on.
			Map.Entry<String, ArrayList<LocalImageFile>> entry = (Map.Entry<String, ArrayList<LocalImageFile>>) imagepickListAdapter.getItem(position);

			toAblumGrid(entry);
		}

	}

	private class PickGridOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Grid items are the LocalImageFile objects of the album passed to setData in
			// toAblumGrid.
			LocalImageFile file = (LocalImageFile) imagepickGridAdapter.getItem(position);

			// 已选的再点一次取消选择，未选的在未超出数量时加入
			if (file.isPicked()) {
				mPickedPathList.remove(file.getPath());
				// The strip thumbnail is found by its path tag, set in addPickedLocalImageFile.
				activity_imgpick_container.removeView(activity_imgpick_container.findViewWithTag(file.getPath()));
				setPickCommitText();

				imagepickGridAdapter.disSelectedItem(file.getPath());
			} else {
				// The limit applies only when adding; deselecting is always allowed.
				if (mPickedPathList.size() >= MAX_FILE_COUNT) {
					Toast.shortToast(NewImagePickActivity.this, "最多" + MAX_FILE_COUNT + "张");
				} else {
					addPickedLocalImageFile(file);
					imagepickGridAdapter.selecteItem(file.getPath());
				}
			}

		}

	}

	// 拿到照片缩略图的宽高
	public int getGridWidth(Context context) {
		int widthdp = DevUtils.getSCREEN_WIDTH_DP(context);
		// Four cells across after 15 dp are subtracted, e.g. a 360 dp screen gives (360 - 15) / 4
		// = 86 dp with integer division, then converted to pixels.
		int dpwidth = (widthdp - 15) / 4;
		int width = DevUtils.dip2Pix(context, dpwidth);
		return width;
	}
	
	//负责读取图片时提示框的显示以及数据显示的handler
	private Handler handler = new Handler() {
		// Kept in the handler; message 0 creates a new dialog and message 1 dismisses it.
		private Dialog_1 mReadDialog = null;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mReadDialog = new Dialog_1(NewImagePickActivity.this, R.style.DialogStyle_1);
				mReadDialog.show();
				break;
			case 1:
				// 关闭读取中的提示框
				if (mReadDialog != null && mReadDialog.isShowing()) {
					mReadDialog.dismiss();
				}
				// The album list is filled only after the reader has published imagemap.
				if (imagemap != null) {
					imagepickListAdapter.setMapData(imagemap);
					imagepickListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}

		};
	};
	
	//因为用到了布局内的childview的高度支持，所以加入全局布局监听器
	private class ContainerOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

		@Override
		public void onGlobalLayout() {
			// Removed first so the setup runs once; adding thumbnails below triggers more layout
			// passes that must not add them again.
			activity_imgpick_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			Intent intent = getIntent();
			// 取得最大可以选择的文件数量
			MAX_FILE_COUNT = intent.getIntExtra(KEY_MAX_FILE_COUNT, 9);
			// 取得外部回传数据所用的key public化
			mExternal_Key = intent.getStringExtra(KEY_EXTERNAL_RESULT_DATA);
			// 取得外部回传数据所用的ResultCode public化
			mExternal_Rcode = intent.getIntExtra(KEY_EXTERNAL_RESULT_CODE, 0);
			// 给外面再使用本功能选择照片的时候，能够有选好了的默认值
			ArrayList<String> external_pickedList = intent.getStringArrayListExtra(KEY_EXTERNAL_PICKED_DATA);
			// Each path the caller passes becomes a selected thumbnail; addPickedLocalImageFile
			// updates the commit text on each add, so the else branch is needed only when no list
			// was passed.
			if (external_pickedList != null) {
				for (int i = 0; i < external_pickedList.size(); i++) {
					addPickedLocalImageFile(new LocalImageFile(external_pickedList.get(i)));
				}
			} else {
				setPickCommitText();
			}
		}
	};
}
