/*
 * Binds a caller-supplied list of orders awaiting payment to a list view, one row per order with
 * product thumbnail, name, formatted price and quantity. The list is kept by reference, so the
 * owner's later changes appear after notifyDataSetChanged. Payment is not handled here: pressing a
 * row's pay button sends an empty message, whose what value is the row position, to the Handler
 * given at construction, and the owner maps that index back into the same list.
 */
package com.prinozo.bs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinozo.bs.R;
import com.prinozo.bs.app.BSApplication;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.lang.ImageLoader;
import com.prinozo.bs.util.AppUtils;

import java.util.List;

/**
 * 待支付列表适配器类
 */

public class WaitPayListAdapter extends BaseAdapter
{
	/** 定义布局加载 */
	private LayoutInflater inflater = null;
	private ImageLoader loader = null;
	private Context context = null;
	/** 待支付列表数据 */
	private List<OrderDetail> payList = null;
	private Handler handler = null;

	public WaitPayListAdapter(Context context, List<OrderDetail> payList, Handler handler)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.payList = payList;
		this.loader = ((BSApplication)context.getApplicationContext()).getImageLoader();
		this.handler = handler;
	}

	public int getCount()
	{
		// The list must be non-null, since the constructor stores it without a check.
		return payList.size();
	}

	public Object getItem(int position)
	{
		return payList.get(position);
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
			subView = inflater.inflate(R.layout.wait_pay_item, null);
			// 图像
			holder.photo_image = (ImageView) subView.findViewById(R.id.photo_image);
			// 是否可以预定
			holder.can_order_image = (ImageView) subView.findViewById(R.id.can_order_image);
			// 标题
			holder.title_text = (TextView) subView.findViewById(R.id.title_text);
			// 价格
			holder.price_text = (TextView) subView.findViewById(R.id.price_text);
			// 数量
			holder.count_text = (TextView) subView.findViewById(R.id.count_text);
			// 支付按钮
			holder.pay_btn = (Button) subView.findViewById(R.id.pay);
			// 设置tag
			subView.setTag(holder);
		}else
		{
			holder = (ViewHolder) subView.getTag();
		}
		
		OrderDetail order = payList.get(position);
		// Every order must carry a product, because the following lines read from it directly.
		final ShortProduceInfo productinfo = order.getProduct();
		holder.photo_image.setImageResource(R.drawable.icon_search_default);
		loader.load(productinfo.getProductThumb(), holder.photo_image);
		holder.title_text.setText(productinfo.getProductName());
		holder.price_text.setText(AppUtils.formatPriceText(productinfo.getProductPrice()));
		// Appending "" turns the int count into text; passing the int itself to setText would be
		// taken as a string resource id.
		holder.count_text.setText(order.getOrderCount() + "");
		
		holder.pay_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The what value is the index captured at bind time, which matches the order only
				// while the list stays unchanged.
				handler.sendEmptyMessage(position);
			}
		});
		
		// Same alternating scheme as the search results: white for even rows, light grey for odd,
		// reapplied on every bind for recycled rows.
		int bg = (position%2 == 0) ? Color.WHITE : 0xFFF7F7F7;
		subView.setBackgroundColor(bg);
		return subView;
	}

	private class ViewHolder
	{
		public ImageView photo_image;
		public ImageView can_order_image;
		public TextView title_text;
		public TextView price_text;
		public TextView count_text;
		public Button pay_btn;
	}
}
