/*
 * Shows one business's details (thumbnail, address, phone, summary and a three-column photo grid)
 * from a SearchResultResponse handed in through the fragment arguments. onCreate reads that
 * response and builds two image loaders. onCreateView finds every view and then calls rend, which
 * fills them from the response and binds clicks to onClick. onClick dials through DialCompetence,
 * forwards map, share and edit taps to the host activity through the DetailFragmentListener
 * captured in onAttach, or toggles the summary between 5 lines and full length. Tapping a grid
 * photo opens ImageBrowseActivity with the whole image list and the tapped index.
 */
package com.prinozo.bs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.ImageBrowseActivity;
import com.prinozo.bs.bean.BusinessImag;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.DialCompetence;
import com.prinozo.bs.lang.BitmapLoadCallback;
import com.prinozo.bs.lang.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DetailFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Argument key under which the caller stores the Serializable response. It is reused as the
	 * extra key when ImageBrowseActivity is started, so the same response travels on.
	 */
	public static final String BUNDLE_DATA = "DetailFragment_bundle_data";
	private View v = null;
	//详情视图头像
	private ImageView mThumble = null;
	//详情视图地址
	private TextView mAddress = null;
	//详情视图电话
	private TextView mNumber = null;
	//详情视图拨打电话REL
	private LinearLayout mDail = null;
	//详情视图查看位置REL
	private LinearLayout mPosition = null;
	//详情视图分享REL
	private LinearLayout mShare = null;
	//详情视图编辑信息
	private ImageView mIntroAdd = null;
	//详情视图展开简介
	private ImageView mIntroExp = null;
	//详情视图简介
	private TextView mIntroContent = null;
	//详情视图添加图片
	private ImageView mPhotoAdd = null;
	//详情视图图片容器
	private LinearLayout mPhotoContainer = null;
	//详情视图图片数量
	private TextView mPhotoNum = null;
	//详情视图无图片提示
	private RelativeLayout mAddPhotoRlt = null;
	//详情视图查看更多
	private RelativeLayout mDetailMoreLess = null;
	//详情视图添加信息
	private RelativeLayout mDetailAddInfoRlt = null;
	//详情视图查看全部
	private TextView mSeeAll = null;
	//详情视图 加载3列图片GRIDE
	private GridView photoGrid = null;

	//头像加载器
	private ImageLoader thumbLoader;
	//图片加载器
	private ImageLoader imgLoader;

	//详情视图回调函数类
	private DetailFragmentListener mDetailFragmentListener = null;
	//商家详情数据
	private SearchResultResponse mSearchResultResponse = null;

	//简介是否展开
	private boolean isExpand = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获得主界面传递过来的参数
		Bundle bundle = getArguments();
		if(bundle!=null){
			// If the arguments lack this key, the field stays null. Every rend helper dereferences
			// it, so a response must be supplied.
			mSearchResultResponse = (SearchResultResponse)bundle.getSerializable(DetailFragment.BUNDLE_DATA);
		}
		//创建图片加载器
		try {
			// The two loaders differ only in the placeholder drawable shown while loading:
			// imgLoader serves grid photos and thumbLoader the header thumbnail. If creation
			// throws, the catch only prints the trace and the loader fields remain null.
			imgLoader = ImageLoader.create(getActivity(), new ImageLoader.Params());
			InnerBitmapLoadCallback callback = new InnerBitmapLoadCallback();
			callback.setLoadingResource(getResources(), R.drawable.icon_detail_photo_default);//加载时默认.
			imgLoader.setLoadCallback(callback);

			thumbLoader = ImageLoader.create(getActivity(), new ImageLoader.Params());
			InnerBitmapLoadCallback callback2 = new InnerBitmapLoadCallback();
			callback2.setLoadingResource(getResources(), R.drawable.icon_search_default);//加载时默认.
			thumbLoader.setLoadCallback(callback2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//创建详情视图
		v = inflater.inflate(R.layout.fragment_detail, null);
		//从视图中获得控件目标
		mThumble = (ImageView) v.findViewById(R.id.fragment_detail_thumb);
		mAddress = (TextView) v.findViewById(R.id.fragment_detail__address);
		mNumber = (TextView) v.findViewById(R.id.fragment_detail__number);
		mDail = (LinearLayout) v.findViewById(R.id.fragment_detail_dail);
		mPosition = (LinearLayout) v.findViewById(R.id.fragment_detail_position);
		mShare = (LinearLayout) v.findViewById(R.id.fragment_detail_share);
		mIntroAdd = (ImageView) v.findViewById(R.id.fragment_detail_introduce_add);
		mIntroExp = (ImageView) v.findViewById(R.id.fragment_detail_introduce_expand);
		mIntroContent = (TextView) v.findViewById(R.id.fragment_detail_introduce_text);
		mPhotoAdd = (ImageView) v.findViewById(R.id.fragment_detail_photo_add);
		mPhotoContainer = (LinearLayout) v.findViewById(R.id.fragment_detail_photo_container);
		mPhotoNum = (TextView) v.findViewById(R.id.fragment_detail_photo_num);
		mAddPhotoRlt = (RelativeLayout)v.findViewById(R.id.fragment_detail_add_photo);
		mDetailMoreLess = (RelativeLayout)v.findViewById(R.id.fragment_detail_info_more_less);
		mDetailAddInfoRlt = (RelativeLayout)v.findViewById(R.id.fragment_detail_add_prompt_rlt);
		mSeeAll = (TextView) v.findViewById(R.id.fragment_detail_see_all);
		photoGrid = (GridView) v.findViewById(R.id.fragment_detail_photo_grid);
		//开始渲染填充
		rend();
		//让头像控件获取焦点
		mThumble.setFocusable(true);
		mThumble.setFocusableInTouchMode(true);
		mThumble.requestFocus();
		return v;
	}

	/**
	* 渲染方法
	*/
	private void rend(){
		// bundleListener runs before setIntroduce, so the expand arrow and the more/less row get
		// click listeners even when setIntroduce hides them.
		loadThumble(mSearchResultResponse);
		setAddress(mSearchResultResponse);
		setNumber(mSearchResultResponse);
		bundleListener();
		setIntroduce(mSearchResultResponse);
		addPhotos(mSearchResultResponse);
	}

	@Override
	public void onClick(View v) {
		// Both the edit icon and the add-photo icon lead to onEditInfo. Both the expand arrow and
		// the more/less row toggle the summary.
		switch (v.getId()) {
			case R.id.fragment_detail_dail:
				Competence c = new DialCompetence(getActivity());
				Bundle bundle = new Bundle();
				// Passes the phone under the key DialCompetence reads. Unlike setNumber, the raw
				// value is sent, not the "-" placeholder.
				bundle.putString("DialCompetence_bundle_number", mSearchResultResponse.getVarBusinessPhone());
				c.execute(bundle);
			break;

			case R.id.fragment_detail_position:
				if(mDetailFragmentListener!=null){
					mDetailFragmentListener.onMapClick(mSearchResultResponse);
				}
			break;

			case R.id.fragment_detail_share:
				if(mDetailFragmentListener!=null){
					mDetailFragmentListener.onShareClick(mSearchResultResponse);
				}
			break;

			case R.id.fragment_detail_introduce_add:
				if(mDetailFragmentListener!=null){
					mDetailFragmentListener.onEditInfo(mSearchResultResponse);
				}
			break;

			case R.id.fragment_detail_introduce_expand:
			case R.id.fragment_detail_info_more_less:
				switchIntroContent();
			break;

			case R.id.fragment_detail_photo_add:
				if(mDetailFragmentListener!=null){
					mDetailFragmentListener.onEditInfo(mSearchResultResponse);
				}
			break;
		}
	}

	//判断简介展开 收起
	private void switchIntroContent() {
		// 100 lines acts as "show everything" and 5 is the collapsed height. The 5 matches the
		// line threshold setIntroduce uses to decide whether the arrow appears. The arrow icon and
		// the see-all label flip together with isExpand.
		if(isExpand == false){
			mIntroContent.setMaxLines(100);
			mIntroExp.setBackgroundResource(R.drawable.icon_detail_info_less);
			mSeeAll.setText("收起");
			isExpand = true;
		}else{
			mIntroContent.setMaxLines(5);
			mIntroExp.setBackgroundResource(R.drawable.icon_detail_info_more);
			mSeeAll.setText("查看全部");

			isExpand = false;
		}
	}


	//加载图片
	private void addPhotos(SearchResultResponse searchResultResponse) {
		// Converts the business's image field into BusinessImag items. The cast to ArrayList lets
		// the list go into the Intent as a Serializable extra.
		final ArrayList<BusinessImag> imgs = (ArrayList<BusinessImag>) searchResultResponse.getResponseList(searchResultResponse.getVarBusinessImages(),BusinessImag.class);
		//没有图片设置更新的提示
		if(imgs==null||imgs.size()<=0){
			mAddPhotoRlt.setVisibility(View.VISIBLE);
			mPhotoContainer.setVisibility(View.GONE);
			mPhotoNum.setText("(0)");
		}else{
			PhotoGridAdapter photoAdapter = new PhotoGridAdapter(imgs);
			photoGrid.setAdapter(photoAdapter);
			setGridHeight();
			mPhotoNum.setText("("+imgs.size()+")");	
			// imgs is final so this listener can capture it. The viewer gets the full list plus
			// the tapped position, and the response under BUNDLE_DATA.
			photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(getActivity(),ImageBrowseActivity.class);
					intent.putExtra("ImageBrowseActivity_image_data", imgs);
					intent.putExtra("ImageBrowseActivity_image_index", position);
					
					intent.putExtra(BUNDLE_DATA, mSearchResultResponse);
					startActivity(intent);
				}
			});
		}	
	}
	
	//设定根据内容设置高度
	private void setGridHeight(){
		// Assumes three columns and computes rows as the ceiling of count/3. With 7 photos, 7%3=1,
		// so the rows are (int)(7/3.0+1)=(int)3.33=3. With 6 photos the remainder is 0, so the
		// rows are 6/3=2.
		int num = photoGrid.getCount()%3;
		int displayRowNum = (num ==0 )?(photoGrid.getCount()/3):((int)(photoGrid.getCount()/3.0+1));
		//如果有数据再 执行下面的算法
		if(photoGrid.getAdapter().getCount()>0){
			// Builds one item view and measures it with unspecified size (0,0) as a sample row
			// height. Every row is taken to be that tall, so 3 rows of 120px give a 360px grid.
			View view = photoGrid.getAdapter().getView(photoGrid.getFirstVisiblePosition(), null, photoGrid);
			view.measure(0, 0);
			int itemHeight = view.getMeasuredHeight();
			int gridHeight = itemHeight*displayRowNum;
			// The cast requires the grid's parent to be a RelativeLayout. The height is changed on
			// the existing params object while onCreateView is still building the view, before the
			// grid is laid out.
			RelativeLayout.LayoutParams lpGrid = (RelativeLayout.LayoutParams)photoGrid.getLayoutParams();
			lpGrid.height = gridHeight;
		}	
	}

	//实用异步加载框架
	private void addBitmap(ImageView view,String url){
		// A null URL skips loading, so the view keeps whatever image it already shows.
		if(url!=null){
			imgLoader.load(url,view);
		}
	}

	private void addBitmap(ImageView view,int resId){
		view.setBackgroundResource(resId);
	}
	//加载简介
	private void setIntroduce(SearchResultResponse searchResultResponse) {
		// A null or whitespace-only summary shows the add-info prompt and hides both the arrow and
		// the more/less row. Otherwise the text is indented with four leading spaces.
		String introduce = searchResultResponse.getVarBusinessSummary();
		if(introduce!=null&&introduce.trim().length()>0){
			mDetailAddInfoRlt.setVisibility(View.GONE);
			String text = "    "+introduce;
			mIntroContent.setText(text);
			//需要先控件载入完成才能加载高度属性
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//根据行数来显示是否折叠箭头
					if(mIntroContent.getLineCount()>5){
						mIntroExp.setVisibility(View.VISIBLE);
					}
				}
			}, 100);
		}else{
			mIntroExp.setVisibility(View.GONE);
			mDetailAddInfoRlt.setVisibility(View.VISIBLE);
			mDetailMoreLess.setVisibility(View.GONE);
		}
	}

	//绑定监听
	private void bundleListener(){
		// Every listener is this fragment, so all these taps land in onClick and are told apart
		// there by view id.
		mDail.setOnClickListener(this);
		mPosition.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mIntroExp.setOnClickListener(this);
		mIntroAdd.setOnClickListener(this);
		mPhotoAdd.setOnClickListener(this);
		mDetailMoreLess.setOnClickListener(this);
	}



	//加载联系电话
	private void setNumber(SearchResultResponse searchResultResponse) {
		String number = searchResultResponse.getVarBusinessPhone();
		// A null or blank phone is shown as "-".
		if(number==null||number.trim().length()<=0){
			number = "-";
		}
		mNumber.setText(number);
	}


	//加载地址信息
	private void setAddress(SearchResultResponse searchResultResponse) {
		String address = searchResultResponse.getVarBusinessAddress();
		// A null or blank address is replaced by a fixed placeholder text.
		if(address==null||address.trim().length()<=0){
			address = "地址不详";
		}
		mAddress.setText(address);
	}

	//加载头像
	private void loadThumble(SearchResultResponse searchResultResponse) {
		String url = searchResultResponse.getVarBusinessThumb();
		// A null thumbnail URL leaves the layout's own image in place.
		if(url!=null){
			thumbLoader.load(url, mThumble);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The host activity must implement DetailFragmentListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			mDetailFragmentListener = (DetailFragmentListener)activity;
		}catch(ClassCastException e){
			throw new ClassCastException(activity.toString() + "in not instance of DetailFragmentListener");
		}
	}

	/**
	* @Description 接口回调函数.
	*/
	public interface DetailFragmentListener{
		/**
		 * The host activity implements these callbacks. Each one receives the same response this
		 * fragment displays.
		 */
		public void onShareClick(SearchResultResponse searchResultResponse);

		public void onMapClick(SearchResultResponse searchResultResponse);

		public void onEditInfo(SearchResultResponse searchResultResponse);
	}


	//内部类，图片加载详细标准.
	private class InnerBitmapLoadCallback extends BitmapLoadCallback{
		/**
		 * Only delegates to the base class, so placeholder handling and success handling are
		 * BitmapLoadCallback's.
		 */
		@Override
		public void onSuccess(String path, View view, Bitmap bitmap) {
			super.onSuccess(path, view, bitmap);
		}
	}

	/**
	* 图片网格适配器
	*/
	public class PhotoGridAdapter extends BaseAdapter {
		/**
		 * Keeps the list it was given and reads it directly for count, items and views.
		 */
		List<BusinessImag> imgs;

		public PhotoGridAdapter(List<BusinessImag> imgs) {
			super();
			this.imgs = imgs;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one and inflates a new one only
			// otherwise.
			if(convertView==null){
				convertView = View.inflate(getActivity().getBaseContext(), R.layout.adapter_fragment_detail_photo, null);
			}
			ImageView img = (ImageView)convertView.findViewById(R.id.adapter_fragment_photo);
			// Loads the cell's image URL through imgLoader, so the photo placeholder shows while
			// the image loads.
			addBitmap(img,imgs.get(position).getVarExpandImgUrl());
			return convertView;
		}


	}
}
