package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.lang.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页便民服务标签网格（一页）的适配器
 */
public class ConsGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchConRequest> cons;
	private ImageLoader loader;

	public ConsGridAdapter(Context context, List<SearchConRequest> cons) {
		inflater = LayoutInflater.from(context);
		// 传入的是 subList，复制一份
		this.cons = new ArrayList<SearchConRequest>(cons);
		loader = ((BSApplication) context.getApplicationContext()).getImageLoader();
	}

	@Override
	public int getCount() {
		return cons.size();
	}

	@Override
	public Object getItem(int position) {
		return cons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.searchcon_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.searchcon_img);
			holder.text = (TextView) convertView.findViewById(R.id.searchcon_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchConRequest con = cons.get(position);
		String name = con.getVarConesName();
		holder.text.setText(name == null ? "--" : name);
		holder.img.setImageResource(R.drawable.icon_nopicture_con);
		if (con.getVarConesIcon() != null && loader != null) {
			loader.load(con.getVarConesIcon(), holder.img);
		}
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView img;
	}
}
