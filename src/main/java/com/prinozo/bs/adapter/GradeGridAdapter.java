/*
 * Shows a square grid of image URLs for an editing screen, with each cell sized by
 * EditFragment.getGridItemWidth. Entries equal to the string "default" draw an add icon with the
 * delete badge hidden. Other entries are loaded through the supplied ImageLoader with its options
 * and show a delete badge. Tapping a badge removes that entry from the adapter's list and
 * refreshes the grid. setData keeps the caller's list by reference, so the caller and the adapter
 * share one list afterward.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prinozo.bs.R;
import com.prinozo.bs.fragment.EditFragment;
import com.prinozo.bs.lang.ImageLoader;

import java.util.ArrayList;

public class GradeGridAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private ImageLoader mLoader;
	
	private ArrayList<String> mDataList;
	
	private ImageLoader.Options mOptions;
	
	private AbsListView.LayoutParams mParams;
	
	public GradeGridAdapter(Context context,ImageLoader loader,ImageLoader.Options options) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoader = loader;
		mOptions = options;
		mDataList = new ArrayList<String>();
		// Width and height both use the grid item width, so every cell is square; this one params
		// object is shared by all cells.
		mParams = new AbsListView.LayoutParams(EditFragment.getGridItemWidth(context), EditFragment.getGridItemWidth(context));
		
	}
	
	public void setData(ArrayList<String> data){
		// A null list is ignored and the previous data stays on screen.
		if(data == null) return;
		mDataList = data;
		notifyDataSetChanged();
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
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pictureadapter, null);
			viewHolder.resImag = (ImageView)convertView.findViewById(R.id.picturecommentadapter_img);
			viewHolder.btnImag = (ImageView)convertView.findViewById(R.id.picturecommentadapter_delet);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		String url = mDataList.get(position);
		if(url.equals("default")){//是添加按钮
			viewHolder.resImag.setImageResource(R.drawable.icon_add2);
			viewHolder.btnImag.setVisibility(View.GONE);
		}else{
			if(mLoader != null){
				mLoader.load(url, viewHolder.resImag, mOptions);
				viewHolder.btnImag.setVisibility(View.VISIBLE);
			}
		}
		
		// The listener is set again on every bind and replaces the one from the cell's earlier
		// position, so a tap removes the entry at the position this cell was last bound to.
		viewHolder.btnImag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removal shifts later entries down by one; notifyDataSetChanged rebinds the
				// visible cells so their listeners capture the new positions.
				mDataList.remove(position);
				notifyDataSetChanged();
				
			}
		});
		convertView.setLayoutParams(mParams);
		return convertView;
	}
	
	
	
	class ViewHolder{
		ImageView resImag;
		ImageView btnImag;
	}
	
}
