/*
 * Feeds a home-screen product list that can carry a slideshow header as its first row. Once
 * setConsViewPagerAdapter receives a non-null pager adapter, the count grows by one and position 0
 * returns the single pre-inflated pager view. Product rows then read produceslist at position-1.
 * Thumbnails go through the application's ImageLoader, or through a memory-cached BitmapUtils when
 * the application returns none. Products only accumulate through addProduceslist, and rows
 * alternate between white and light grey backgrounds.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页产品列表适配器
 * 
 */
public class HomeProduceAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<ShortProduceInfo> produceslist = new ArrayList<ShortProduceInfo>();
	private ImageLoader loader = null;
	private ViewPagerAdapter viewPagerAdapter = null;
	private BitmapUtils bitmapUtils = null;
	private View viewpager;
	public HomeProduceAdapter(Context context){
		inflater = LayoutInflater.from(context);
		loader = ((BSApplication)context.getApplicationContext()).getImageLoader();
		// BitmapUtils is created only in this branch, and getView tests the same condition, so a
		// null loader always pairs with a set bitmapUtils.
		if(loader==null){
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configMemoryCacheEnabled(true);
		}
		// The header view is inflated once and returned for position 0 on every bind, so its
		// ViewPager keeps its state across list refreshes.
		viewpager = inflater.inflate(R.layout.cons_viewpager, null);
	}
	
	/**
	 * 设置幻灯片
	 * @param viewPagerAdapter 幻灯片适配器
	 */
	public void setConsViewPagerAdapter(ViewPagerAdapter viewPagerAdapter){
		this.viewPagerAdapter = viewPagerAdapter;
		// Passing null leaves the ViewPager's earlier adapter attached but still removes the
		// header row, because getCount and getView test the field, not the pager.
		ViewPager cons_viewPager = (ViewPager)viewpager.findViewById(R.id.cons_viewPager);
		if(viewPagerAdapter!=null){
			cons_viewPager.setAdapter(viewPagerAdapter);
		}
		notifyDataSetChanged();
	}
	public void addProduceslist(List<ShortProduceInfo> plist){
		// Products are only appended; nothing here clears earlier ones, so repeated pages
		// accumulate.
		produceslist.addAll(plist);
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Example: 10 products with a slideshow give 11 rows; without one they give 10.
		return viewPagerAdapter!=null ? produceslist.size()+1:produceslist.size();
	}

	@Override
	public Object getItem(int position) {
		return produceslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Either way the id is the product index plus one. With a slideshow, row 3 maps to
		// produceslist index 2 and has id 3. Without one, row 2 maps to index 2 and also has id 3.
		return viewPagerAdapter!=null ? position : position+1; // 调用者按 id-1 取商品
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(viewPagerAdapter!=null&&position==0){
			convertView = viewpager;
		}else{
			// A recycled FrameLayout is never reused as a product row; a fresh row is inflated so
			// that the tag holds a ViewHolder.
			if(convertView==null||convertView instanceof FrameLayout){
				ViewHolder holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.home_produce_list_item, null);
				holder.photo_image = (ImageView)convertView.findViewById(R.id.photo_image);
				holder.can_order_image = (ImageView)convertView.findViewById(R.id.can_order_image);
				holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
				holder.price_text = (TextView)convertView.findViewById(R.id.price_text);
				holder.detail_text = (TextView)convertView.findViewById(R.id.detail_text);
				holder.price_unit_text  = (TextView)convertView.findViewById(R.id.price_unit_text);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			ShortProduceInfo produce = produceslist.get(viewPagerAdapter!=null ? position-1 : position);
			// The placeholder is set first so a recycled row does not show the previous product's
			// thumbnail while the new one loads.
			holder.photo_image.setImageResource(R.drawable.icon_search_default);
			if(loader==null){
				bitmapUtils.display(holder.photo_image, produce.getProductThumb());
			}else{
				loader.load(produce.getProductThumb(), holder.photo_image);
			}
			holder.title_text.setText(produce.getProductName());
			// Type 0 shows the formatted price and its unit. Type 1 hides both but keeps their
			// space, because INVISIBLE still takes part in layout.
			if(produce.getProductType()==0){
				holder.price_text.setText(AppUtils.formatPriceText(produce.getProductPrice()));
				holder.price_text.setVisibility(View.VISIBLE);
				holder.price_unit_text.setVisibility(View.VISIBLE);
			}else if(1==produce.getProductType()){
				holder.price_text.setVisibility(View.INVISIBLE);
				holder.price_unit_text.setVisibility(View.INVISIBLE);
			}
			holder.detail_text.setText(produce.getProductDescription());
			// Java's remainder keeps the sign of the dividend. With a slideshow, row 1 (the first
			// product) is white and row 2 is grey. Without one, row 0 gives -1 and is grey, and
			// row 1 is white.
			if((position-1)%2==0){
				convertView.setBackgroundColor(Color.WHITE);
			}else{
				convertView.setBackgroundColor(0xfff7f7f7);
			}
		}
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored instead of being passed to the base implementation.
		if(observer != null){
			super.unregisterDataSetObserver(observer);
		}
	}
	
	private class ViewHolder{
		public ImageView photo_image;
		public ImageView can_order_image;
		public TextView title_text;  //产品标题控件
		public TextView price_text;//产品价格控件
		public TextView detail_text;//产品描述控件
		public TextView price_unit_text;
	}
}
