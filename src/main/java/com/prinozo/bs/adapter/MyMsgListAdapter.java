/*
 * Lists Message objects using the order-list row layout, with its delete icon hidden. Each bind
 * resets the thumbnail to a default icon before the shared image loader fetches the message's
 * image. It shows the title in bold only for unread messages and derives the displayed date from
 * the message id. Row backgrounds alternate between white and grey by position.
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
import com.prinozo.bs.bean.Message;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class MyMsgListAdapter extends BaseAdapter{
	
	
	private LayoutInflater inflater = null;
	
	private ImageLoader loader = null;
	
	private Context context = null;
	
	private ArrayList<Message> messagesList = null;
	
	public MyMsgListAdapter(Context context,
			ArrayList<Message> messages){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.messagesList = messages;
		
		// The loader is shared through the application object, so the application context must be
		// a BSApplication.
		loader = ((BSApplication) context.getApplicationContext())
				.getImageLoader();
		
	}

	@Override
	public int getCount() {
		return messagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return messagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(null == convertView){
			holder = new ViewHolder();
			
			// Reuses the order-list row layout, so the ViewHolder fields match that layout's ids.
			convertView = inflater.inflate(R.layout.my_order_list_item, null);
			
			holder.photo_image = (ImageView) convertView.findViewById(R.id.photo_image);
			holder.can_order_image = (ImageView) convertView.findViewById(R.id.can_order_image);
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.date_text = (TextView) convertView.findViewById(R.id.date_text);
			holder.detail_text = (TextView) convertView.findViewById(R.id.detail_text);
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Message message = messagesList.get(position);
		
		// The placeholder is set first so a recycled row never shows another message's thumbnail
		// while loading.
		holder.photo_image.setImageResource(R.drawable.icon_search_default);
		loader.load(message.getThumb(), holder.photo_image);
		
		holder.title_text.setText(message.getTitle());
		
		//加粗显示
		holder.title_text.getPaint().setFakeBoldText(!(message.isIsread()));
		
		// The message id is read as milliseconds since the epoch and formatted as year-month-day;
		// a non-numeric id makes Long.valueOf throw NumberFormatException.
		holder.date_text.setText(AppUtils.FormatDate(new Date(Long.valueOf(message.getMessageid())), "yyyy-MM-dd"));
		holder.detail_text.setText(message.getDescription());
		
		// GONE removes the icon's space as well; no listener is set, so messages cannot be deleted
		// from this list.
		holder.delete_btn.setVisibility(View.GONE);
		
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

		public TextView date_text = null;

		public TextView detail_text = null;

		public ImageView delete_btn = null;

	}
	
	
	
	
}
