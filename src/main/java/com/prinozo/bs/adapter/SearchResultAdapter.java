/*
 * Feeds a list view with business search results held in an internal linked list, which grows as
 * batches are appended and empties on clear(); each change refreshes the view. Each row shows
 * name, address and phone, with fixed placeholder text for missing or blank values, and alternates
 * white and light-grey backgrounds. The thumbnail loads through the application-wide image loader
 * after a default icon is shown. Tapping a row's dial icon passes that business's phone number to
 * a dial action in a Bundle.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.LinkedList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter{

	class ViewHolder {
		ImageView img;
		TextView name;
		TextView address;
		TextView number;
		ImageView dail;
	}

	private LinkedList<SearchResultResponse> responses = null;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader loader;

	public SearchResultAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		responses = new LinkedList<SearchResultResponse>();
		// Casts the application context, so the app must run as BSApplication; the loader is the
		// one shared by every adapter built this way.
		loader = ((BSApplication)context.getApplicationContext()).getImageLoader();
	}

	/**
	 * A null list is ignored; otherwise results are appended after the existing ones, so repeated
	 * calls accumulate batches until clear().
	 */
	public void addSearchResultResponse(List<SearchResultResponse> responses) {
		if (responses != null) {
			this.responses.addAll(responses);
			this.notifyDataSetChanged();
		}
	}

	public void clear() {
		responses.clear();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return responses.size();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public Object getItem( int position) {
		return responses.get(position);
	}

	
	public long getItemId( int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflation happens only when no row is recycled; the holder stored as the tag spares
			// the findViewById lookups when convertView is reused.
			convertView = inflater.inflate(R.layout.adapter_searchresult, null);
			holder.img = (ImageView)convertView.findViewById(R.id.adapter_searchresult_thumb);
			holder.name = (TextView)convertView.findViewById(R.id.adapter_searchresult_name);
			holder.address = (TextView)convertView.findViewById(R.id.adapter_searchresult_address);
			holder.number = (TextView)convertView.findViewById(R.id.adapter_searchresult_number);
			holder.dail = (ImageView)convertView.findViewById(R.id.adapter_searchresult_dail);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final SearchResultResponse response = responses.get(position);
		
		String name = response.getVarBusinessName();
		// Blank means null or only whitespace, so a value of spaces also gets the placeholder.
		if(name==null||name.trim().length()<=0){
			name = "未知商家";
		}
		String address = response.getVarBusinessAddress();
		if(address==null||address.trim().length()<=0){
			address = "地址不详";
		}
		String number = response.getVarBusinessPhone();
		if(number==null||number.trim().length()<=0){
			number = "暂无电话";
		}
		
		// Even positions get white and odd ones 0xFFF7F7F7; e.g. position 3 gives 3%2=1, the grey.
		// This is set on every bind because recycled rows keep their previous color.
		int bg = (position%2 == 0) ? Color.WHITE : 0xFFF7F7F7;
		convertView.setBackgroundColor(bg);
		holder.name.setText(name);
		holder.address.setText(address);
		holder.number.setText(number);
		
		holder.dail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the raw phone value, not the placeholder text shown in the row, so a
				// missing number is passed on as is.
				String num = response.getVarBusinessPhone();
				Competence c = new DialCompetence(context);
				Bundle bundle = new Bundle();
				bundle.putString("DialCompetence_bundle_number", num);
				c.execute(bundle);
			}
		});
		// Resetting to the default first keeps a recycled row from showing the previous business's
		// image until the new one loads.
		holder.img.setImageResource(R.drawable.icon_search_default);
		loader.load(response.getVarBusinessThumb(), holder.img);
		return convertView;
	}
}
