/*
 * Shows the images of one folder as a grid of square cells, each with a selection mark when the
 * image is picked. setData replaces the rows on display but also adds the images to a running
 * total list. Selection and deselection search that total list by file path and flip the picked
 * flag on the first match. Because the displayed rows hold the same objects, the flag change shows
 * up on redraw, and a pick survives switching folders.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.prinozo.bs.R;
import com.prinozo.bs.activity.ImagePickActivity;
import com.prinozo.bs.bean.LocalImageFile;

import java.util.ArrayList;

public class NewImagePickGridAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Rows currently shown, replaced on each setData call.
	 */
	private ArrayList<LocalImageFile> mDataList;
	private BitmapUtils bitmapUtils = null;
	private BitmapDisplayConfig bigPicDisplayConfig = null;
	private AbsListView.LayoutParams mParams;
	/**
	 * Every image passed to setData so far, used only for path lookups when picking or unpicking.
	 */
	private ArrayList<LocalImageFile> mTotalList;
	public NewImagePickGridAdapter(Context context,BitmapUtils bitmapUtils,BitmapDisplayConfig bigPicDisplayConfig) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<LocalImageFile>();
		mTotalList = new ArrayList<LocalImageFile>();
		this.bitmapUtils = bitmapUtils;
		this.bigPicDisplayConfig = bigPicDisplayConfig;
		// Width and height both use the grid width, so every cell is square.
		mParams = new AbsListView.LayoutParams(ImagePickActivity.getGridWidth(mContext), ImagePickActivity.getGridWidth(mContext));
	}
	
	public void setData(ArrayList<LocalImageFile> list){
		if (null != list) {
			mDataList.clear();
			mDataList.addAll(list);
			// The whole list is appended unless every element is already present by equals; a list
			// that only partly overlaps is still added in full.
			if (!mTotalList.containsAll(list)) {
				mTotalList.addAll(list);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Toggles the picked state of the image at this position and returns the same object so the
	 * caller can read its new state.
	 */
	public LocalImageFile clickItem(int position){
		LocalImageFile imageFile = (LocalImageFile) getItem(position);
		boolean isPicked = imageFile.isPicked();
		if (!isPicked) {
			selecteItem(imageFile.getPath());
		}else{
			disSelectedItem(imageFile.getPath());
		}
		return imageFile;
	}
	
	public void  selecteItem(String path){
		if (null != path) {
			// Stops at the first entry whose path matches; a null path or no match changes nothing
			// and does not redraw.
			for (LocalImageFile imageFile : mTotalList) {
				String imagePath = imageFile.getPath();
				if (imagePath.equals(path)) {
					imageFile.setPicked(true);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	public void  disSelectedItem(String path){
		if (null != path) {
			for (LocalImageFile imageFile : mTotalList) {
				String imagePath = imageFile.getPath();
				if (imagePath.equals(path)) {
					imageFile.setPicked(false);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.impick_grid_item, null);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.select = (ImageView)convertView.findViewById(R.id.select);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final LocalImageFile imageFile = mDataList.get(position);
		boolean isPicked = imageFile.isPicked();
		// INVISIBLE rather than GONE keeps the mark's space so the cell layout stays the same
		// either way.
		if (isPicked) {
			holder.select.setVisibility(View.VISIBLE);
		}else {
			holder.select.setVisibility(View.INVISIBLE);
		}
		
		String url = imageFile.getPath();
		holder.image.setImageResource(R.drawable.bg_img);
		bitmapUtils.display(holder.image, url, bigPicDisplayConfig);
		// Applied on every bind, so recycled cells also get the square size.
		convertView.setLayoutParams(mParams);
		return convertView;
	}
	
	class ViewHolder{
		ImageView image;
		ImageView select;
	}
	

}
