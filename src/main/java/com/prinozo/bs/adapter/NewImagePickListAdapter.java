/*
 * Lists image folders, taking a map from directory path to that folder's image files. setMapData
 * copies the map's entries into a list sorted so folders with more images come first. Each row
 * shows the folder's first image as a cover, the last path segment followed by the image count,
 * and the full directory path.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.prinozo.bs.R;
import com.prinozo.bs.bean.LocalImageFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewImagePickListAdapter extends BaseAdapter{

	private List<Map.Entry<String , ArrayList<LocalImageFile>>> listData;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils = null;
	private BitmapDisplayConfig bigPicDisplayConfig = null;
	public NewImagePickListAdapter(Context context , BitmapUtils bitmapUtils,BitmapDisplayConfig bigPicDisplayConfig) {
		
		mInflater = LayoutInflater.from(context);
		
		listData = new ArrayList<Map.Entry<String,ArrayList<LocalImageFile>>>();
		this.bitmapUtils = bitmapUtils;
		this.bigPicDisplayConfig = bigPicDisplayConfig;
	}
	
	public void setMapData(HashMap<String , ArrayList<LocalImageFile>> map){
		if (null != map) {
			// The list is rebuilt from the map's entries on each call, so a later change to the
			// map is not seen until setMapData runs again.
			listData = new ArrayList<Map.Entry<String,ArrayList<LocalImageFile>>>(map.entrySet());
			// 根据图片数量降序排序
			Collections.sort(listData, new Comparator<Map.Entry<String, ArrayList<LocalImageFile>>>() {
				@Override
				public int compare(Map.Entry<String, ArrayList<LocalImageFile>> lhs, Map.Entry<String, ArrayList<LocalImageFile>> rhs) {
					ArrayList<LocalImageFile> first = lhs.getValue();
					ArrayList<LocalImageFile> second = rhs.getValue();
					int firstCount = first.size();
					int secondCount = second.size();
					// Subtracting sizes sorts by count, most first; sizes are never negative, so
					// the difference cannot overflow. Collections.sort is stable, so folders with
					// equal counts keep the map's iteration order.
					return secondCount-firstCount;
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
		// Every row reports id 0.
		return 0;
	}
	
	class ViewHolder{
		ImageView img;
		TextView name;
		TextView dir;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_list_imgpick, null);
			holder.img = (ImageView) convertView.findViewById(R.id.adapter_list_imgpick_img);
			holder.name = (TextView) convertView.findViewById(R.id.adapter_list_imgpick_text_name);
			holder.dir = (TextView) convertView.findViewById(R.id.adapter_list_imgpick_text_dir);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Map.Entry<String, ArrayList<LocalImageFile>> entry = listData.get(position);
		ArrayList<LocalImageFile> list = entry.getValue();
		// The first file becomes the cover, so each folder's list must hold at least one image or
		// get(0) throws.
		LocalImageFile imgFile = list.get(0);
		String url = imgFile.getPath();
		String dir = entry.getKey();
		int count = list.size();
		
		// The folder name is the last path segment: e.g. "/sdcard/DCIM/Camera" with 12 images
		// becomes "Camera(12)".
		String[] strs = dir.split(File.separator);
		int lenght = strs.length;
		
		String name = strs[lenght - 1] +"("+count+")";
		holder.name.setText(name);
		holder.dir.setText(dir);
		
		// The placeholder shows until BitmapUtils finishes loading the cover, and it replaces a
		// recycled row's old cover.
		holder.img.setImageResource(R.drawable.bg_img);
		bitmapUtils.display(holder.img, url, bigPicDisplayConfig);
		
		return convertView;
	}

}
