/*
 * Lists favourite products, each stored as a map whose "content_value" entry holds product JSON
 * and whose "key_value" entry keys the database record. Each bind parses that JSON into a
 * ProduceInfo and fills the image, title, price and description of a reused or newly inflated row.
 * The delete icon removes the database record through DBHandler, then drops the entry from the
 * caller's list and redraws.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.ProduceInfo;
import com.prinozo.bs.db.DBHandler;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFavoriteListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	
	private ImageLoader loader = null;
	
	private Context context = null;
	
	/**
	 * Kept by reference, not copied, so deletions made here change the caller's list and getCount
	 * follows its current size.
	 */
	private ArrayList<HashMap<String, String>> favoritelist = null;
	
	public MyFavoriteListAdapter(Context context, ArrayList<HashMap<String, String>> favoritelist){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.favoritelist = favoritelist;

		// The loader comes from the application object, so the application context must be a
		// BSApplication or this cast throws.
		loader = ((BSApplication) context.getApplicationContext())
				.getImageLoader();
	}

	@Override
	public int getCount() {
		return favoritelist.size();
	}

	@Override
	public Object getItem(int position) {
		return favoritelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Child views are found once per inflated row and cached in a ViewHolder stored as the
		// tag; recycled rows reuse those references.
		if(null == convertView){
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.my_favorite_list_item, null);
			
			holder.photo_image = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.can_order_image = (ImageView) convertView.findViewById(R.id.can_order_image);
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.price_text = (TextView) convertView.findViewById(R.id.price_text);
			holder.detail_text = (TextView) convertView.findViewById(R.id.detail_text);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			holder.price_unit_text = (TextView)convertView.findViewById(R.id.price_unit_text);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		String produceString = favoritelist.get(position).get("content_value");
		ProduceInfo produceinfo = GsonUtils.fromJson(produceString,
				ProduceInfo.class);
		
		// The default icon is set before the asynchronous load so a recycled row does not keep
		// showing the previous product's picture.
		holder.photo_image.setImageResource(R.drawable.icon_search_default);
		loader.load(produceinfo.getProductThumb(), holder.photo_image);
		
		holder.title_text.setText(produceinfo.getProductName());
		
		// Type 0 shows the formatted price and its unit; type 1 hides both with INVISIBLE, which
		// keeps their space so the row does not shift.
		if(produceinfo.getProductType() == 0){
			holder.price_text.setText(AppUtils.formatPriceText(produceinfo.getProductPrice()));
			holder.price_text.setVisibility(View.VISIBLE);
			holder.price_unit_text.setVisibility(View.VISIBLE);
		}else if(1 == produceinfo.getProductType()){
			holder.price_text.setVisibility(View.INVISIBLE);
			holder.price_unit_text.setVisibility(View.INVISIBLE);
		}
		
		holder.detail_text.setText(produceinfo.getProductDescription());
		
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//删除
				DBHandler dbHandler = new DBHandler(context);
				// The database record is removed first, then the in-memory entry at the same
				// position.
				dbHandler.deleteFavorite(favoritelist.get(position).get("key_value"));
				
				favoritelist.remove(position);
				// Redrawing rebinds every visible row, so each delete listener is replaced by one
				// capturing its row's new position.
				notifyDataSetChanged();
				
			}
		});
		
		// Backgrounds alternate by parity: e.g. position 3 gives 3 % 2 = 1, the fixed grey, while
		// position 4 gives white.
		if (position % 2 == 0) {

			convertView.setBackgroundColor(Color.WHITE);
		} else {

			convertView.setBackgroundColor(0xffF7F7F7);
		}
		return convertView;
	}
	
	
	private class ViewHolder {

		public ImageView photo_image = null;

		public ImageView can_order_image = null;

		public TextView title_text = null;

		public TextView price_text = null;

		public TextView detail_text = null;

		public ImageView delete_btn = null;
		
		public TextView price_unit_text = null;

	}
	
	
}
