/*
 * Lists the user's booked products, each a MyOrderProduct wrapping a ShortProduceInfo for the
 * image, name and description plus a booking date. The delete icon sends a delete request through
 * an Action, passing the booking id and the stored user id. Nothing changes locally until the
 * request's result reaches DeleteOrderActionCallback. On the rc4004 result the product is removed
 * from the list shared with the caller, the view is redrawn and a success toast is shown. On
 * rc4005 or rc999 only a failure toast is shown.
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
import com.prinozo.bs.bean.MyOrderProduct;
import com.prinozo.bs.bean.Result;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.controller.Action;
import com.prinozo.bs.controller.ActionImpl;
import com.prinozo.bs.controller.ResultHandler;
import com.prinozo.bs.http.RequestEntity;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.util.UserInfoStore;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter{


	private LayoutInflater inflater = null;
	
	private ImageLoader loader = null;
	
	private Context context = null;
	
	/**
	 * Held by reference, so removals made by the callback are also seen by the caller.
	 */
	private List<MyOrderProduct> productList = null;
	
	public MyOrderListAdapter(Context context, List<MyOrderProduct> productList){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.productList = productList;
		
		loader = ((BSApplication) context.getApplicationContext())
				.getImageLoader();
		
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(null == convertView){
			holder = new ViewHolder();
			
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
		
		// Declared final so the listener and callback capture the product object rather than a
		// position that may shift before the request returns.
		final MyOrderProduct product = productList.get(position);
		ShortProduceInfo productinfo = product.getProduct();
		
		// Resetting to the default icon first keeps a recycled row from showing the previous
		// product's picture.
		holder.photo_image.setImageResource(R.drawable.icon_search_default);
		loader.load(productinfo.getProductThumb(), holder.photo_image);
		
		holder.title_text.setText(productinfo.getProductName());
		holder.date_text.setText(product.getBookDate());
		holder.detail_text.setText(productinfo.getProductDescription());
		
		holder.delete_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Action action = ActionImpl.newInstance(context);
				
				// Each click builds a new Action and a new callback bound to this row's product,
				// so two quick clicks send two requests.
				action.deleteOrder(product.getBookId(), UserInfoStore.getUserInfo(context).getUserId(), new DeleteOrderActionCallback(context, product));
				
			}
		});
		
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
	
	
	/**
	 * Each override runs the default result handling first, then adds this list's update and a
	 * toast.
	 */
	private class DeleteOrderActionCallback extends ResultHandler.DefaultResultHandlerCallback{
		
		
		private MyOrderProduct product = null;

		public DeleteOrderActionCallback(Context context, MyOrderProduct product) {
			super(context);
			this.product = product;
		}

		@Override
		public void rc4004(RequestEntity entity, Result result) {
			
			super.rc4004(entity, result);
			
			// Removes by object equality, the first element equal to this product, so it stays
			// correct even if other rows were removed after the click.
			productList.remove(product);
			
			//刷新
			MyOrderListAdapter.this.notifyDataSetChanged();
			
			// The toast uses the outer adapter's context, the one given to the constructor.
			Toast.shortToast(MyOrderListAdapter.this.context, MyOrderListAdapter.this.context.getString(R.string.delete_success));
		}

		@Override
		public void rc4005(RequestEntity entity, Result result) {
			super.rc4005(entity, result);
			// Failure leaves the list untouched; only a message is shown.
			Toast.shortToast(MyOrderListAdapter.this.context, MyOrderListAdapter.this.context.getString(R.string.delete_failed));
		}

		@Override
		public void rc999(RequestEntity entity, Result result) {
			super.rc999(entity, result);
			Toast.shortToast(MyOrderListAdapter.this.context, MyOrderListAdapter.this.context.getString(R.string.delete_failed));
		}
		
	}
	
	
	
}
