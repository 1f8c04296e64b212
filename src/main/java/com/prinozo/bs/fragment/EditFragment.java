/*
 * Lets a user enter or edit a business's name, address, phone, description and pictures, then
 * hands the checked values to the host activity. onCreate reads an optional SearchResultResponse
 * from the arguments and builds the image loader and Baidu location client. onCreateView binds the
 * fields, fills them from that response and shows a grid whose last cell asks the host to add
 * images. The address icon copies the current text into the response and opens MapActivity with
 * request code 1, whose result updates the address and the longLat string that commit passes on.
 * The host must implement EditFragmentInterface or onAttach throws.
 */
package com.prinozo.bs.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prinozo.bs.R;
import com.prinozo.bs.activity.MapActivity;
import com.prinozo.bs.adapter.EditGridAdapter;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.lang.BitmapLoadCallback;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.DevUtils;
import com.prinozo.bs.view.UnScrollGridView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑fragment。主要用于对商家信息进行编写，信息包括，商家名称，商家地址，电话和图片等信息。商家定位。
 */
public class EditFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, BDLocationListener {

	private View view = null;

	private EditText mNameEditText = null;

	private EditText mAddressEditText = null;

	private EditText mNumberEditText = null;

	private EditText mDescripeEditText = null;

	private UnScrollGridView mGridView = null;

	private Button mCommitButton = null;

	private EditFragmentInterface mEditFragmentInterface = null;

	/**
	 * Picked image paths followed by one "default" entry for the add cell; rebuilt by
	 * invalidataPickeImageFiles.
	 */
	private ArrayList<String> mPickedImageList = new ArrayList<String>();

	private ImageLoader mImageLoader = null;

	private ImageLoader.Options mOptions = new ImageLoader.Options();

	private EditGridAdapter mEditGridAdapter = null;

	public static final String BUNDLE_DATA = "EditFragment_bundle_data";

	private SearchResultResponse mSearchResultResponse;

	private ImageView mCurLoaction = null;

	private LocationClient mLocationClient = null;
	
	/**
	 * Longitude/latitude string sent with onCommit; starts empty and is taken from the arguments'
	 * response or from MapActivity's result.
	 */
	private String longLat = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView so mEditGridAdapter exists when the grid is bound there.
		initialImageLoader();
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSearchResultResponse = (SearchResultResponse) bundle
					.getSerializable(BUNDLE_DATA);
			if (mSearchResultResponse != null){
				longLat = mSearchResultResponse.getVarBusinessLongLat();
			}
		}
		// With no arguments or no serialized response, an empty response is used so the setters in
		// onClick and onActivityResult have a target.
		if (mSearchResultResponse == null) {
			mSearchResultResponse = new SearchResultResponse();
		}
		initLocationClient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_edit, null);
		mGridView = (UnScrollGridView) view
				.findViewById(R.id.fragment_edit_gridview);
		mNameEditText = (EditText) view.findViewById(R.id.fragment_edit_name);
		mAddressEditText = (EditText) view
				.findViewById(R.id.fragment_edit_address);
		mNumberEditText = (EditText) view
				.findViewById(R.id.fragment_edit_number);
		mDescripeEditText = (EditText) view
				.findViewById(R.id.fragment_edit_introduce);
		mCommitButton = (Button) view.findViewById(R.id.fragment_edit_commit);
		mCurLoaction = (ImageView) view.findViewById(R.id.fragment_edit_address_img);

		mGridView.setAdapter(mEditGridAdapter);
		mGridView.setOnItemClickListener(this);
		mCommitButton.setOnClickListener(this);
		mCurLoaction.setOnClickListener(this);

		// Fills the fields from the response, then shows a grid holding only the add cell.
		rend();
		invalidataPickeImageFiles(new ArrayList<String>());
		return view;
	}

	/**
	 * 初始化图片下载类。
	 */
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
		// Bitmaps come only from disk and are kept only in memory; InnerAsyncBitmapAdapter reduces
		// each one to a grid-cell thumbnail.
		mOptions.fromDiskLoad = true;
		mOptions.fromHttpLoad = false;
		mOptions.toDisk = false;
		mOptions.toHttp = false;
		mOptions.toMemory = true;
		mOptions.adapter = new InnerAsyncBitmapAdapter(getActivity());
		mEditGridAdapter = new EditGridAdapter(getActivity(), mImageLoader,
				mOptions);
	}
	
	/**
	 * 初始化百度定位类
	 */
	private void initLocationClient() {
		mLocationClient = new LocationClient(getActivity());
		LocationClientOption option = new LocationClientOption();

		// Asks for GPS, full address details and up to 10 POIs, with the cache off and a fix every
		// 3000 ms; this fragment receives the results.
		option.setOpenGps(true);
		option.setCoorType("");
		option.setAddrType("all");

		option.setServiceName(getString(R.string.gen_baidu_location_name));
		option.setPoiExtraInfo(true);
		option.setPriority(2);
		option.setPoiNumber(10);
		option.disableCache(true);
		option.setScanSpan(3000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last cell, backed by the trailing "default" entry, starts image adding; taps on
		// picked images do nothing.
		if (position == (mEditGridAdapter.getCount() - 1)) {
			if (mEditFragmentInterface != null) {
				mEditFragmentInterface.onAddImage();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_edit_commit:
			commit();
			break;
		case R.id.fragment_edit_address_img:
			// The current edits are written into the response first so MapActivity receives them
			// and they survive the round trip.
			String name = getEditViewText(mNameEditText).trim();
			String address = getEditViewText(mAddressEditText).trim();
			String phone = getEditViewText(mNumberEditText).trim();
			String describe = getEditViewText(mDescripeEditText).trim();
			mSearchResultResponse.setVarBusinessName(name);
			mSearchResultResponse.setVarBusinessAddress(address);
			mSearchResultResponse.setVarBusinessPhone(phone);
			mSearchResultResponse.setVarBusinessSummary(describe);
			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtra("MapActivity_intent_data", mSearchResultResponse);
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(
					com.prinozo.bs.R.anim.activity_slide_in_bottom,
					com.prinozo.bs.R.anim.activity_alpha_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 提交编辑信息。
	 */
	private void commit() {
		String name = getEditViewText(mNameEditText).trim();
		String address = getEditViewText(mAddressEditText).trim();
		String phone = getEditViewText(mNumberEditText).trim();
		String describe = getEditViewText(mDescripeEditText).trim();
		// Checks run in the order name, address, phone, phone format, description; the first
		// failure shows a toast and nothing is committed.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getActivity().getApplicationContext(), "请输入名称", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(address)) {
			com.prinozo.bs.util.Toast.shortToast(getActivity().getBaseContext(),
					"请输入地址");
		} else if (TextUtils.isEmpty(phone)) {
			com.prinozo.bs.util.Toast.shortToast(getActivity().getBaseContext(),
					"请输入电话");
		} else if(!isMobileNum(phone)) {
			com.prinozo.bs.util.Toast.shortToast(getActivity().getBaseContext(),
					"电话号码格式错误");
		} else if(TextUtils.isEmpty(describe.trim())){
			com.prinozo.bs.util.Toast.shortToast(getActivity().getBaseContext(), "请输入介绍");
		} else {
			// Reached only when every check passes; longLat is empty unless the arguments or the
			// map screen supplied one.
			mEditFragmentInterface.onCommit(name, address, longLat, phone,
					describe);
		}
	}
	
	/**
	 * 验证输入的电话号码（手机或座机）格式是否正确。
	 * @param mobiles 输入的电话号码
	 * @return 返回是否正确。
	 */
	public boolean isMobileNum(String mobiles) {
		// Accepts an 11-digit mobile starting with 13, 15 or 18 such as 13812345678, a number like
		// 010-12345678 (0, then 1 or 2, one digit, optional dash, 8 digits), or one like
		// 0755-1234567 (0, then 3 to 9, two digits, optional dash, 7 or 8 digits); either landline
		// form may end with a dash and 1 to 4 digits.
		String telRegex = "((^(13|15|18)[0-9]{9}$)|(^0[12]{1}\\d{1}-?\\d{8}$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}$)|(^0[12]{1}\\d{1}-?\\d{8}-(\\d{1,4})$)|(^0[3-9]{1}\\d{2}-?\\d{7,8}-(\\d{1,4})$))";
		  Pattern p = Pattern.compile(telRegex);
		  Matcher m = p.matcher(mobiles);
		  return m.matches();
		}

	private String getEditViewText(EditText editText) {
		String s = null;
		// A null field yields null rather than an empty string.
		if (editText == null) {
			s = null;
		} else {
			Editable editAble = editText.getEditableText();
			if (editAble.toString() == null) {
				s = "";
			} else {
				s = editAble.toString();
			}
		}
		return s;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement EditFragmentInterface; otherwise the cast fails and
			// a ClassCastException naming the activity is thrown.
			mEditFragmentInterface = (EditFragmentInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "in not instance of EditFragmentInterface");
		}
	}

	private void rend() {
		if (mSearchResultResponse != null) {
			String name = mSearchResultResponse.getVarBusinessName();
			// A null value leaves the field with whatever text the layout gives it.
			if (name != null) {
				mNameEditText.setText(name);
			}
			String address = mSearchResultResponse.getVarBusinessAddress();
			if (address != null) {
				mAddressEditText.setText(address);
			}
			String number = mSearchResultResponse.getVarBusinessPhone();
			if (number != null) {
				mNumberEditText.setText(number);
			}
			String summey = mSearchResultResponse.getVarBusinessSummary();
			if (summey != null) {
				mDescripeEditText.setText(summey);
			}
		}
	}

	/**
	 * 控制选择的图片并重新加载到grid中。
	 */
	public void invalidataPickeImageFiles(ArrayList<String> files) {
		if (files != null) {
			mPickedImageList.clear();
			mPickedImageList.addAll(files);
			// The placeholder goes last, so for files [a, b] the list is [a, b, "default"] and
			// position 2 is the add cell; a null argument changes nothing.
			mPickedImageList.add("default");
			// A new adapter is created and set on each call rather than updating the existing one.
			mEditGridAdapter = new EditGridAdapter(getActivity(), mImageLoader,
					mOptions);
			mGridView.setAdapter(mEditGridAdapter);
			mEditGridAdapter.setData(mPickedImageList);
		}
	}

	/**
	 * Interface 用于获取添加图片的动作和提交按钮。
	 */
	public interface EditFragmentInterface {
		public void onAddImage();

		public void onCommit(String name, String address, String longLan,
				String phone, String describe);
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
			// A null loading bitmap passes through unchanged; otherwise it is cut to a square
			// thumbnail one grid cell wide.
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
		// Four columns share the screen width less 45 dp: on a 360 dp screen (360 - 45) / 4 gives
		// 78 dp after integer division, which is then converted to pixels.
		int width = DevUtils.getSCREEN_WIDTH_DP(context);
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

			// Null stays null; every other bitmap becomes a square thumbnail sized by
			// getGridItemWidth.
			return bitmap == null ? null : BitmapUtils.getThumbnail(bitmap,
					getGridItemWidth(context), getGridItemWidth(context));
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Stops the client on the first non-null fix, so the address field is overwritten once
			// with that fix's address.
			mLocationClient.stop();
			String address = location.getAddrStr();
			mAddressEditText.setText(address);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {}
	
	@Override
	public void onDestroy() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 1 is applied: the returned coordinates and address replace
		// both the field text and the response values.
		if (requestCode == 1) {		
			longLat = data.getStringExtra("MapActivity_intent_long_lan");
			String businessAddr = data.getStringExtra("MapActivity_intent_business_addr");
			mAddressEditText.setText(businessAddr);
			mSearchResultResponse.setVarBusinessLongLat(longLat);
			mSearchResultResponse.setVarBusinessAddress(businessAddr);
		}
	}
}
