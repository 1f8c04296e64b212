/*
 * List adapter for paid orders. Each row shows the product thumbnail, name and order total, then
 * either a rate button or a five-star score, on alternating white and light-grey backgrounds. Rows
 * are recycled through a ViewHolder kept in the view's tag. Tapping the rate button only posts an
 * empty message, whose what is the row position, to the handler supplied by the caller.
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
 * 已付款列表适配器类
 */

public class AlreadyPayListAdapter extends BaseAdapter
{
	/** 定义布局加载 */
	private LayoutInflater inflater = null;
	/**
	 * Taken from the application object, so the context's application must be BSApplication.
	 */
	private ImageLoader loader = null;
	/** 已付款列表数据 */
	private List<OrderDetail> payList = null;
	/**
	 * Receives rate-button taps as empty messages keyed by row position.
	 */
	private Handler handler = null;

	public AlreadyPayListAdapter(Context context, List<OrderDetail> payList, Handler handler)
	{
		this.inflater = LayoutInflater.from(context);
		// The list is kept by reference, so the caller's later changes appear after
		// notifyDataSetChanged.
		this.payList = payList;
		this.loader = ((BSApplication)context.getApplicationContext()).getImageLoader();
		this.handler = handler;
	}

	public int getCount()
	{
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
			subView = inflater.inflate(R.layout.already_pay_item, null);
			// 图像
			holder.photo_image = (ImageView) subView.findViewById(R.id.photo_image);
			// 标题
			holder.title_text = (TextView) subView.findViewById(R.id.title_text);
			// 金额
			holder.money_text = (TextView) subView.findViewById(R.id.money_text);
			// 评价按钮
			holder.grade_btn = (Button) subView.findViewById(R.id.pay);
			// 评分星星
			holder.starlayout = subView.findViewById(R.id.starlayout);
			int[] starIds = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
			for (int i = 0; i < starIds.length; i++)
			{
				holder.stars[i] = (ImageView) subView.findViewById(starIds[i]);
			}
			subView.setTag(holder);
		}else
		{
			holder = (ViewHolder) subView.getTag();
		}

		OrderDetail order = payList.get(position);
		ShortProduceInfo productinfo = order.getProduct();
		// Reset to the default image first, because a recycled row still holds the previous
		// order's picture.
		holder.photo_image.setImageResource(R.drawable.icon_search_default);
		loader.load(productinfo.getProductThumb(), holder.photo_image);
		holder.title_text.setText(productinfo.getProductName());
		holder.money_text.setText(AppUtils.formatPriceText(order.getOrderTotal()));

		// 未评价的显示评价按钮，已评价的显示得分
		int score = order.getOrderScore();
		// Score 0 means not yet rated, so the button is shown and the stars are hidden; any other
		// score does the reverse.
		holder.grade_btn.setVisibility(score == 0 ? View.VISIBLE : View.GONE);
		holder.starlayout.setVisibility(score == 0 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < holder.stars.length; i++)
		{
			// Stars below the score are lit; for example, score 3 lights stars 1 to 3 and leaves 4
			// and 5 plain, and any score of 5 or more lights all five.
			holder.stars[i].setImageResource(i < score ? R.drawable.pj_icon_star_hl : R.drawable.pj_icon_star_nor);
		}

		// A fresh listener is set on every bind so the posted position is the row now shown, not
		// the one the view was first built for.
		holder.grade_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				handler.sendEmptyMessage(position);
			}
		});

		// Set on every bind, because a recycled view keeps its old colour.
		int bg = (position%2 == 0) ? Color.WHITE : 0xFFF7F7F7;
		subView.setBackgroundColor(bg);
		return subView;
	}

	private class ViewHolder
	{
		public ImageView photo_image;
		public TextView title_text;
		public TextView money_text;
		public Button grade_btn;
		public View starlayout;
		public ImageView[] stars = new ImageView[5];
	}
}
