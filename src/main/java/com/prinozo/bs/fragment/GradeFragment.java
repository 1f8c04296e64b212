/*
 * Collects a rating, comment, anonymity flag and pictures for one order and submits them through
 * Action.gradeOrder. A single shared instance comes from getInstance; onCreate builds the image
 * loader, and onCreateView binds the views, shows a grid whose first cell opens
 * NewImagePickActivity and reads orderId from the arguments. Picked paths come back in
 * onActivityResult and redraw the grid, and commit sends them without the leading placeholder.
 * onResume clears the form once after each setrefsh(true), and a successful grade flags
 * AlreadyPayOrderFragement for refresh and pops the back stack.
 */
package com.prinozo.bs.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.NewImagePickActivity;
import com.prinozo.bs.adapter.GradeGridAdapter;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.BitmapLoadCallback;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.DevUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.UnScrollGridView;

import java.util.ArrayList;

public class GradeFragment extends Fragment {

	private Button topbar_btn_back = null;

	/**
	 * Shared by every getInstance caller, so its fields and reset flag persist between uses.
	 */
	private static GradeFragment instance = null;

	public static final String INTENT_DATA = "HomeActivity_intent_data";
	/**
	 * Key under which the picker is told to return the chosen paths, and under which
	 * onActivityResult reads them back.
	 */
	private static final String INTENT_DATA_KEY = "HomeActivity_localimgs";
	/**
	 * Used both as the request code and as the result code the picker is asked to return;
	 * onActivityResult requires both to match.
	 */
	private static final int INTENT_REQUEST_CODE = 99;
	private UnScrollGridView mGridView = null;
	/**
	 * Grid contents: "default" first for the add cell, then the picked paths.
	 */
	private ArrayList<String> mPickedImageList = new ArrayList<String>();
	private ImageLoader mImageLoader = null;
	private ImageLoader.Options mOptions = new ImageLoader.Options();
	private GradeGridAdapter mGradeGridAdapter = null;

	private Button topbar_btn_commit = null;
	private int orderId = -1;
	private RatingBar ratingbar = null;
	private EditText grade_edit_text = null;
	private TextView grade_note_text = null;
	private CheckBox anony_checkbox = null;
	// 已经选择图片的路径
	private ArrayList<String> mPickedImagePath = new ArrayList<String>();
	/**
	 * True makes the next onResume reset the form; it starts true so the first showing is cleared.
	 */
	private boolean isrefsh = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialImageLoader();
	}

	public static GradeFragment getInstance() {
		if (instance == null) {
			instance = new GradeFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frm_grade, null);
		topbar_btn_back = (Button) view.findViewById(R.id.topbar_btn_back);
		topbar_btn_commit = (Button) view.findViewById(R.id.topbar_btn_commit);
		mGridView = (UnScrollGridView) view
				.findViewById(R.id.fragment_edit_gridview);
		ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
		grade_edit_text = (EditText) view.findViewById(R.id.grade_edit_text);
		grade_note_text = (TextView) view.findViewById(R.id.grade_note_text);
		anony_checkbox = (CheckBox) view.findViewById(R.id.anony_checkbox);
		// Shows "140" followed by an X in colour #E61A6B.
		grade_note_text
				.setText(Html.fromHtml("140<font color=#E61A6B>X</font>"));

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();

		topbar_btn_back.setOnClickListener(btnOnClickListener);
		topbar_btn_commit.setOnClickListener(btnOnClickListener);

		mGridView.setAdapter(mGradeGridAdapter);
		mGridView.setOnItemClickListener(new GridViewOnItemOnClickListener());
		invalidataPickeImageFiles(new ArrayList<String>());

		Bundle bundle = getArguments();
		// Falls back to -1 when the arguments hold no "orderId".
		orderId = -1;
		orderId = bundle.getInt("orderId", -1);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isrefsh) {
			// Resets to three stars, an empty comment and unchecked anonymity, then clears the
			// flag so later resumes keep the user's input.
			ratingbar.setRating(3);
			grade_edit_text.setText("");
			anony_checkbox.setChecked(false);
			isrefsh = false;
		}
	}

	/**
	 * 决定下次显示时是否重置评分内容
	 * 
	 * @param isrefsh 是否重置
	 */
	public void setrefsh(boolean isrefsh) {
		this.isrefsh = isrefsh;
	}

	private class GridViewOnItemOnClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 点击第一个图片是用于添加图片的
			if (position == 0) {
				onAddImage();
			}
		}

	}

	private void initialImageLoader() {
		// If creation throws, the trace is printed and mImageLoader may stay null; the options and
		// adapter below are still set.
		try {
			mImageLoader = ImageLoader.create(getActivity(),
					new ImageLoader.Params());
			InnerBitmapLoadCallback callback = new InnerBitmapLoadCallback(
					getActivity());
			callback.setLoadingResource(getResources(),
					R.drawable.icon_search_default);
			mImageLoader.setLoadCallback(callback);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Bitmaps load only from disk, are cached only in memory and are shrunk to grid-cell
		// thumbnails by InnerAsyncBitmapAdapter.
		mOptions.fromDiskLoad = true;
		mOptions.fromHttpLoad = false;
		mOptions.toDisk = false;
		mOptions.toHttp = false;
		mOptions.toMemory = true;
		mOptions.adapter = new InnerAsyncBitmapAdapter(getActivity());
		mGradeGridAdapter = new GradeGridAdapter(getActivity(), mImageLoader,
				mOptions);

	}

	/**
	 * 初始化已选择图片的路径
	 */
	private void initPickedImagePath() {
		mPickedImagePath.clear();
		// Copies the grid list minus its first entry, the placeholder, leaving only real paths;
		// e.g. ["default", a, b] gives [a, b].
		mPickedImagePath.addAll(mPickedImageList);
		if (mPickedImageList.size() > 0) {
			mPickedImagePath.remove(0);
		}

	}

	public void onAddImage() {
		Intent intent = new Intent(getActivity(), NewImagePickActivity.class);
		initPickedImagePath();
		// The picker receives the current paths, the key to return results under and the result
		// code to use.
		intent.putStringArrayListExtra(
				"ImagePickActivity_KEY_EXTERNAL_PICKED_DATA", mPickedImagePath);
		intent.putExtra("ImagePickActivity_KEY_EXTERNAL_RESULT_DATA",
				INTENT_DATA_KEY);
		intent.putExtra("ImagePickActivity_KEY_EXTERNAL_RESULT_CODE",
				INTENT_REQUEST_CODE);
		startActivityForResult(intent, INTENT_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.activity_slide_in_bottom,
				R.anim.activity_alpha_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result whose result code and request code are both 99 is applied; the returned
		// list replaces mPickedImagePath and redraws the grid, and any exception is printed.
		if (resultCode == INTENT_REQUEST_CODE) {
			switch (requestCode) {
			case INTENT_REQUEST_CODE:
				try {
					mPickedImagePath = data
							.getStringArrayListExtra(INTENT_DATA_KEY);
					if (mPickedImagePath != null) {
						invalidataPickeImageFiles(mPickedImagePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * 控制选择的图片并重新加载到grid中。
	 */
	public void invalidataPickeImageFiles(ArrayList<String> files) {
		if (files != null) {
			mPickedImageList.clear();
			// Placeholder first, so [a, b] becomes ["default", a, b] and position 0 stays the add
			// cell; a null argument changes nothing.
			mPickedImageList.add("default");
			mPickedImageList.addAll(files);

			// A new adapter is created and set on each call rather than updating the existing one.
			mGradeGridAdapter = new GradeGridAdapter(getActivity(),
					mImageLoader, mOptions);
			mGridView.setAdapter(mGradeGridAdapter);
			mGradeGridAdapter.setData(mPickedImageList);
		}
	}

	/**
	 * 将加载中显示的默认图片缩放为grid单元格大小的缩略图。
	 */
	private class InnerBitmapLoadCallback extends BitmapLoadCallback {

		private Context context;

		InnerBitmapLoadCallback(Context context) {
			this.context = context;
		}

		@Override
		public void setLoadingBitmap(Bitmap loadingBitmap) {
			super.setLoadingBitmap(loadingBitmap == null ? loadingBitmap
					: BitmapUtils.getThumbnail(loadingBitmap,
							getGridItemWidth(context),
							getGridItemWidth(context)));
		}

		@Override
		protected void setImageBitmap(View view, Bitmap bitmap) {
			super.setImageBitmap(view, bitmap);
		}
	}

	public static int getGridItemWidth(Context context) {
		int width = DevUtils.getSCREEN_WIDTH_DP(context);
		// Same formula as the edit screen: on a 360 dp screen (360 - 45) / 4 gives 78 dp, then
		// converted to pixels.
		int perWidthDip = (width - 45) / 4;
		int perWidthPix = DevUtils.dip2Pix(context, perWidthDip);
		return perWidthPix;
	}

	/**
	 * 主要功能是将加载的图片缩放为grid单元格大小的缩略图
	 */
	private class InnerAsyncBitmapAdapter implements
			ImageLoader.AsyncBitmapAdapter {

		private Context context;

		InnerAsyncBitmapAdapter(Context context) {
			this.context = context;
		}

		@Override
		public Bitmap getBitmap(Bitmap bitmap) {

			return bitmap == null ? null : BitmapUtils.getThumbnail(bitmap,
					getGridItemWidth(context), getGridItemWidth(context));
		}
	}

	private class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topbar_btn_back:
				getFragmentManager().popBackStack();
				break;
			case R.id.topbar_btn_commit:
				// An empty comment blocks submission, shows a toast and focuses the field; text
				// made only of spaces passes this check.
				if (grade_edit_text.getText().toString().equals("")) {
					Toast.shortToast(getActivity(),
							getString(R.string.please_input_grade_content));
					grade_edit_text.requestFocus();
				} else {
					// 初始化已选择图片的路径
					initPickedImagePath();
					// The rating is truncated to an int, so 3.5 stars sends 3; the paths exclude
					// the placeholder because initPickedImagePath ran just before.
					Action action = ActionImpl.newInstance(getActivity());
					action.gradeOrder(orderId, (int) ratingbar.getRating(),
							grade_edit_text.getText().toString(),
							anony_checkbox.isChecked(), mPickedImagePath,
							new GradeOrderActionCallback(getActivity()));
				}
				break;
			default:
				break;
			}
		}
	}

	private class GradeOrderActionCallback extends ResultHandler.DefaultResultHandlerCallback {

		public GradeOrderActionCallback(Context context) {
			super(context);
		}

		@Override
		public void rc4000(RequestEntity requestEntity, Result result) {
			// Code 4000 is handled as success: a toast, a refresh flag for the paid-order list,
			// and a return to the previous screen.
			super.rc4000(requestEntity, result);
			Toast.shortToast(getActivity(), getString(R.string.grade_success));
			// 更改已付款的刷新状态
			AlreadyPayOrderFragement.getInstance().setNeedRefresh(true);
			getFragmentManager().popBackStack();
		}

		@Override
		public void rc4001(RequestEntity requestEntity, Result result) {
			// Codes 4001 and 999 only add a failure toast after the default handling.
			super.rc4001(requestEntity, result);
			Toast.shortToast(getActivity(), getString(R.string.grade_failed));
		}

		@Override
		public void rc999(RequestEntity requestEntity, Result result) {
			super.rc999(requestEntity, result);
			Toast.shortToast(getActivity(), getString(R.string.grade_failed));
		}
	}

}
