/*
 * Lists search results of SearchConRequest items as an icon with a name. The adapter owns its
 * list: addCons appends and clear empties, and both redraw. It creates its own ImageLoader with a
 * placeholder callback, plus Options whose bitmap adapter shrinks each loaded icon to the width of
 * a three-column grid cell. If the loader cannot be created, rows fall back to a fixed icon.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.SearchConRequest;
import com.prinozo.bs.lang.BitmapLoadCallback;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.BitmapUtils;
import com.prinozo.bs.util.DevUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchConAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<SearchConRequest> cons;
	
	private ImageLoader loader;
	private ImageLoader.Options options;

	public SearchConAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		// The adapter owns this list; callers change it only through addCons and clear.
		cons = new ArrayList<SearchConRequest>();
		
		// If creation throws, the exception is only printed and the loader stays null, which
		// getView checks for.
		try {
			loader = ImageLoader.create(context,
					new ImageLoader.Params());
			InnerBitmapLoadCallback callback = new InnerBitmapLoadCallback();
			callback.setLoadingResource(context.getResources(),
					R.drawable.icon_nopicture_con);
			loader.setLoadCallback(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Created outside the try, so options always exists even when the loader is null.
		options = new ImageLoader.Options();
		//设置自己实现的Adapter
		options.adapter = new InnerAsyncBitmapAdapter(context);
	}

	/**
	 * A null list is ignored without a redraw; otherwise the items are appended after the existing
	 * ones.
	 */
	public void addCons(List<SearchConRequest> cons) {
		if (cons != null) {
			this.cons.addAll(cons);
			notifyDataSetChanged();
		}
	}
	
	public void clear(){
		
		this.cons.clear();
		
		notifyDataSetChanged();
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

	public Context getContext() {
		return context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_searchcon, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.adapter_searchcon_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.adapter_searchcon_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchConRequest con = cons.get(position);

		String name = con.getVarConesName();
		// A missing name shows "--" so a recycled row does not keep another item's text.
		if (name == null) {
			name = "--";
		}
		holder.text.setText(name);

		String url = con.getVarConesIcon();
		// With no URL or no loader the fixed icon is set directly; otherwise the loader's callback
		// shows that icon while loading.
		if (url != null && loader != null) {
			loader.load(url, holder.img, options);
		} else {
			holder.img.setImageResource(R.drawable.icon_nopicture_con);
		}

		return convertView;
	}

	/**
	 * Both overrides only forward to BitmapLoadCallback, so the behaviour is the base class's.
	 */
	private class InnerBitmapLoadCallback extends BitmapLoadCallback {

		@Override
		public void setLoadingBitmap(Bitmap loadingBitmap) {

			super.setLoadingBitmap(loadingBitmap);
		}

		@Override
		protected void setImageBitmap(View view, Bitmap bitmap) {

			super.setImageBitmap(view, bitmap);
		}

	}

	class ViewHolder {
		TextView text;
		ImageView img;
	}

	// 三列网格中单项的像素宽度（屏幕宽度减去45dip后三等分）
	public static int getGridItemWidth(Context context) {
		int SCREEN_WIDTH_DP = DevUtils.getSCREEN_WIDTH_DP(context);
		// E.g. a 360 dp screen gives (360 - 45) / 3 = 105 dip; integer division drops the
		// remainder, so 400 dp gives 355 / 3 = 118.
		int indivWidthDip = (SCREEN_WIDTH_DP - 45) / 3;
		int width = DevUtils.dip2Pix(context, indivWidthDip);
		return width;
	}
	
	private class InnerAsyncBitmapAdapter implements ImageLoader.AsyncBitmapAdapter{

		private Context context;
		
		InnerAsyncBitmapAdapter(Context context){
			this.context = context;
		}
		@Override
		public Bitmap getBitmap(Bitmap bitmap) {
			
			// A null bitmap passes through as null; otherwise it is reduced to a square of the
			// grid cell width, which is computed once for each side.
			return bitmap == null ? null :
				BitmapUtils.getThumbnail(bitmap, getGridItemWidth(context), getGridItemWidth(context));
		}
		
	}
	

}
