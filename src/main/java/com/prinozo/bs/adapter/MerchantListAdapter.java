/*
 * Shows merchant search results as rows with a thumbnail, name, phone number, summary and a call
 * button. The list passed to the constructor is kept by reference, so once the adapter is told to
 * refresh, the rows follow changes the caller made to it. Tapping the call button puts the row's
 * phone number in a Bundle under "DialCompetence_bundle_number" and executes a DialCompetence with
 * it. Rows alternate between white and light grey by position.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.competence.Competence;
import com.prinozo.bs.competence.DialCompetence;
import com.prinozo.bs.lang.ImageLoader;

import java.util.ArrayList;

public class MerchantListAdapter extends BaseAdapter {
	private LayoutInflater inflater=null;
	private ArrayList<SearchResultResponse> merchantdatalist=null;
	private ImageLoader loader=null;
	private Context context=null;
	public MerchantListAdapter(Context context,ArrayList<SearchResultResponse> merchantdatalist){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.merchantdatalist = merchantdatalist;
		// The image loader comes from the application object, so the context's application must be
		// a BSApplication or this cast fails.
		loader = ((BSApplication)context.getApplicationContext()).getImageLoader();
	}
	
	@Override
	public int getCount() {
		return merchantdatalist.size();
	}

	@Override
	public Object getItem(int position) {
		return merchantdatalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.merchant_list_item, null);
			holder.photo_image = (ImageView)convertView.findViewById(R.id.photo_image);
			holder.can_order_image = (ImageView)convertView.findViewById(R.id.can_order_image);
			holder.title_text = (TextView)convertView.findViewById(R.id.title_text);
			holder.price_text = (TextView)convertView.findViewById(R.id.price_text);
			holder.detail_text = (TextView)convertView.findViewById(R.id.detail_text);
			holder.call_image = (ImageView)convertView.findViewById(R.id.call_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final SearchResultResponse merchant = merchantdatalist.get(position);
		// The placeholder is set first so a recycled row does not show the previous merchant's
		// thumbnail while the new one loads.
		holder.photo_image.setImageResource(R.drawable.icon_search_default);
		loader.load(merchant.getVarBusinessThumb(), holder.photo_image);
		holder.title_text.setText(merchant.getVarBusinessName());
		// The phone number is shown in the view named price_text.
		holder.price_text.setText(merchant.getVarBusinessPhone());
		holder.detail_text.setText(merchant.getVarBusinessSummary());
		// The listener captures this row's merchant and is replaced on each bind, so a recycled
		// row always dials its current merchant.
		holder.call_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String num = merchant.getVarBusinessPhone();
				Competence c = new DialCompetence(context);
				Bundle bundle=new Bundle();
				bundle.putString("DialCompetence_bundle_number", num);
				c.execute(bundle);
			}
		});
		// Even positions are white and odd ones 0xFFF7F7F7, so position 0 is white and position 1
		// is grey.
		if(position%2==0){
			convertView.setBackgroundColor(Color.WHITE);
		}else{
			convertView.setBackgroundColor(0xfff7f7f7);
		}
		return convertView;
	}

	private class ViewHolder{
		public ImageView photo_image;        //产品图片控件
		public ImageView can_order_image;//是否可预约图片控件
		public TextView title_text;  //产品标题控件
		public TextView price_text;//产品价格控件
		public TextView detail_text;//产品描述控件
		public ImageView call_image;//电话控件
	}
}
