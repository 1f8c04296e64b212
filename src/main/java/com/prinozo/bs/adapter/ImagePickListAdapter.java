/*
 * Lists image folders for the picker, one row per entry of a map from folder path to image list.
 * setMapData turns the map's entries into a list sorted by image count, largest folder first.
 * getView shows each folder's first image as a cover, its last path segment with the count, and
 * the full path. Images load through the supplied ImageLoader with the given options when one is
 * present.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.LocalImageFile;
import com.prinozo.bs.lang.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择Activity List界面适配器
 * 
 * 
 */
public class ImagePickListAdapter extends BaseAdapter {

	private ImageLoader loader;
	
	private LayoutInflater mInflater;
	
	private List<Map.Entry<String, ArrayList<LocalImageFile>>> listData;
	
	private ImageLoader.Options mOptions;
	
	public ImagePickListAdapter(Context context,ImageLoader loader,ImageLoader.Options options){
		mInflater = LayoutInflater.from(context);
		listData = new ArrayList<Map.Entry<String,ArrayList<LocalImageFile>>>();
		this.loader = loader;
		mOptions = options;
	}
	
	public void setMapData(HashMap<String, ArrayList<LocalImageFile>> map){
		if(map != null){
			// Sorting works on a fresh list of the entries, so the map's own iteration order is
			// untouched. A null map leaves the previous rows in place.
			listData = new ArrayList<Map.Entry<String,ArrayList<LocalImageFile>>>(map.entrySet());
			Collections.sort(listData, new Comparator<Map.Entry<String,ArrayList<LocalImageFile>>>() {

				@Override
				public int compare(Map.Entry<String, ArrayList<LocalImageFile>> lhs,
						Map.Entry<String, ArrayList<LocalImageFile>> rhs) {
					int count1,count2;
					ArrayList<LocalImageFile> value1 = lhs.getValue();
					ArrayList<LocalImageFile> value2 = rhs.getValue();
					count1 = value1.size();
					count2 = value2.size();
					// The order is descending by size. For folders of 5 and 2 images, compare
					// returns 2-5 = -3, so the 5-image folder comes first. Ties keep their
					// relative order, because Collections.sort is stable.
					return count2-count1;
				}
			});
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_list_imgpick, null);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.adapter_list_imgpick_img);
			viewHolder.name = (TextView)convertView.findViewById(R.id.adapter_list_imgpick_text_name);
			viewHolder.dir = (TextView)convertView.findViewById(R.id.adapter_list_imgpick_text_dir);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Map.Entry<String, ArrayList<LocalImageFile>> entry = listData.get(position);
		
		ArrayList<LocalImageFile> list = entry.getValue();
		// The first image of each folder is used as the cover, so every folder list must hold at
		// least one file.
		LocalImageFile file = list.get(0);
		String url = file.getPath();
		
		String dir = entry.getKey();
		 
		int count = list.size();
		// Example: "/sdcard/DCIM/Camera" with 12 images splits into "", "sdcard", "DCIM" and
		// "Camera", giving the label "Camera(12)". split drops trailing empty pieces, so a path
		// ending in a separator still yields its last folder name.
		String[] strs = dir.split(File.separator);
		int lenght = strs.length;
		//截取文件夹的名称(即去掉文件夹路径,只要文件名称)
		String name = new StringBuilder(strs[lenght-1]).append("(").append(count).append(")").toString();
		
		viewHolder.name.setText(name);
		
		viewHolder.dir.setText(dir);
		if(loader != null){
			loader.load(url, viewHolder.img, mOptions);
		}
		
		return convertView;
	}
	
	
	class ViewHolder{
		ImageView img;
		TextView name;
		TextView dir;
	}

}
