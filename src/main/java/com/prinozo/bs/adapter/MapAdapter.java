/*
 * Lists Baidu map POI search results, each row showing a numbered name and three route buttons.
 * addData replaces the results on screen. Each bind attaches one InnerListener holding that row's
 * POI to all three buttons. On a tap, it maps the button's id to a type constant and forwards the
 * type and the POI to the listener set through setOnClickListener.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.MKPoiInfo;
import com.prinozo.bs.R;

import java.util.ArrayList;

public class MapAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private OnClickListener mOnClickListener;

	private ArrayList<MKPoiInfo> infos;

	public MapAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		infos = new ArrayList<MKPoiInfo>();
	}

	public void addData(ArrayList<MKPoiInfo> infos) {
		// Null input keeps the current results. Otherwise the adapter's own list is cleared and
		// refilled, so the caller's list is not kept.
		if (infos != null) {
			this.infos.clear();
			this.infos.addAll(infos);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_map, null);
			holder.noTag = (TextView) convertView
					.findViewById(R.id.adapter_map_number);
			holder.name = (TextView) convertView
					.findViewById(R.id.adapter_map_name);

			holder.cityBus = (ImageView) convertView
					.findViewById(R.id.adapter_map_gj);
			holder.drive = (ImageView) convertView
					.findViewById(R.id.adapter_map_zj);
			holder.buxing = (ImageView) convertView
					.findViewById(R.id.adapter_map_bx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MKPoiInfo info = infos.get(position);
		// Numbers are one-based: position 0 shows "1." followed by three spaces.
		holder.noTag.setText(String.valueOf((position + 1)) + ".   ");
		holder.name.setText(info.name);
		// A new listener per bind replaces the one holding the row's earlier POI, so a recycled
		// row reports its current entry.
		InnerListener l=new InnerListener(info);
		holder.buxing.setOnClickListener(l);
		holder.cityBus.setOnClickListener(l);
		holder.drive.setOnClickListener(l);
		return convertView;
	}

	/**
	 * The constants are 1 for the cityBus button (adapter_map_gj), 2 for drive (adapter_map_zj)
	 * and 3 for buxing (adapter_map_bx), matching the ids InnerListener switches on.
	 */
	public interface OnClickListener {
		public static final int Type_GJ = 1;

		public static final int Type_ZJ = 2;

		public static final int Type_bx = 3;

		public void onClick(int type, MKPoiInfo info);
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	private class InnerListener implements android.view.View.OnClickListener {

		private MKPoiInfo info;

		public InnerListener(MKPoiInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps do nothing; ids other than the three buttons are ignored.
			if (mOnClickListener != null) {
				switch (v.getId()) {
				case R.id.adapter_map_gj:
					mOnClickListener.onClick(OnClickListener.Type_GJ, info);
					break;
				case R.id.adapter_map_zj:
					mOnClickListener.onClick(OnClickListener.Type_ZJ, info);
					break;
				case R.id.adapter_map_bx:
					mOnClickListener.onClick(OnClickListener.Type_bx, info);
					break;
				default:
					break;
				}
			}
		}

	}

	class ViewHolder {
		TextView noTag;
		TextView name;
		ImageView cityBus;
		ImageView drive;
		ImageView buxing;
	}

}
