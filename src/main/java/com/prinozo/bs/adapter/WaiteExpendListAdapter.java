/*
 * Shows orders waiting to be consumed. Each row gives the product name, an expiry line built from
 * a string resource plus the order's expiry value, the use code and a QR image fetched through the
 * shared image loader. Tapping a row's product area opens ProduceDetailActivity with the product
 * id as the "productId" extra. The order list is stored by reference from the caller.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.activity.ProduceDetailActivity;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.lang.ImageLoader;

import java.util.List;

/**
 * 待消费列表适配器类
 */

public class WaiteExpendListAdapter extends BaseAdapter
{
	/** 定义布局加载 */
	private LayoutInflater inflater = null;
	private ImageLoader loader = null;
	private Context context = null;
	/** 待消费列表数据 */
	private List<OrderDetail> waiteexpendList = null;

	/**
	 * The context must belong to an app running as BSApplication, because the loader comes from a
	 * cast of its application context; the same context resolves strings and starts activities.
	 */
	public WaiteExpendListAdapter(Context context, List<OrderDetail> waiteexpendList)
	{
		this.context = context;
		this.waiteexpendList = waiteexpendList;
		this.inflater = LayoutInflater.from(context);
		this.loader = ((BSApplication)context.getApplicationContext()).getImageLoader();
	}

	public int getCount()
	{
		return waiteexpendList.size();
	}

	public Object getItem(int position)
	{
		return waiteexpendList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View subView, ViewGroup parent)
	{
		ViewHolder holder;
		if (subView == null)
		{
			holder = new ViewHolder();
			subView = inflater.inflate(R.layout.waite_expend_list_item, null);
			// 产品区域
			holder.produce_layout = (RelativeLayout) subView.findViewById(R.id.produce_layout);
			// 产品名称
			holder.produce_name_text = (TextView) subView.findViewById(R.id.produce_name_text);
			// 有效期至
			holder.valided_date_text = (TextView) subView.findViewById(R.id.valided_date_text);
			// 消费码
			holder.password_text = (TextView) subView.findViewById(R.id.password_text);
			// 二维码
			holder.user_code_image = (ImageView) subView.findViewById(R.id.user_code_image);
			// 设置tag
			subView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) subView.getTag();
		}
		
		OrderDetail order = waiteexpendList.get(position);
		// 设置产品名称
		holder.produce_name_text.setText(order.getProduct().getProductName());
		// 设置有效期至
		holder.valided_date_text.setText((context.getString(R.string.valide_date_to) + order.getOrderUseCodeExpire()));
		// 设置消费码
		holder.password_text.setText(order.getOrderUseCode());
		// 设置二维码
		holder.user_code_image.setImageResource(R.drawable.icon_detail_photo_default);
		loader.load(order.getOrderUseCodeQRImg(), holder.user_code_image);
		
		// 产品点击跳转至产品详细
		holder.produce_layout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent produceIntent = new Intent(context, ProduceDetailActivity.class);
				// Looks the order up again by position at click time instead of reusing the one
				// bound above, so it follows the list's contents when tapped.
				produceIntent.putExtra("productId", waiteexpendList.get(position).getProduct().getProductId());
				context.startActivity(produceIntent);
			}
		});
		
		return subView;
	}

	private class ViewHolder
	{
		public RelativeLayout produce_layout;
		public TextView produce_name_text;
		public TextView valided_date_text;
		public TextView password_text;
		public ImageView user_code_image;
	}
}
