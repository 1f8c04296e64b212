/*
 * Shows an order passed in under "orderDetail", lets the user pick Alipay or offline payment, and
 * acts on the confirm button. The iszfb flag is shared by the two payment rows, init and the
 * confirm handler. For Alipay, pay builds and signs the order string, runs AliPay.pay on a worker
 * thread and posts the raw result to mHandler on the main thread. On the success status the
 * handler opens PaySuccessActivity for a result, and when that screen returns this one finishes.
 * Offline payment just closes the screen.
 */
package com.prinozo.bs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.prinozo.bs.R;
import com.prinozo.bs.bean.OrderDetail;
import com.prinozo.bs.bean.ShortProduceInfo;
import com.prinozo.bs.fragment.MyFragement;
import com.prinozo.bs.util.AppUtils;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.zfbpay.Result;
import com.prinozo.bs.zfbpay.Rsa;

import java.net.URLEncoder;

/**
 * 确认订单界面
 * 
 */
public class ConfirmOrderActivity extends BaseActivity {
	/**
	 * 请求码 支付请求
	 */
	private static final int RQF_PAY = 1;
	/**
	 * 登录请求
	 */
	private static final int RQF_LOGIN = 2;
	/**
	 * 支付成功返回
	 */
	private static final int Pay_Success_Code=100;
	/**
	 * 当前订单
	 */
	private OrderDetail orderDetail = null;
	
	/**
	 * 返回
	 */
	private Button activity_detail_topbar_btn_back = null;
	/**
	 * 商品名称 
	 */
	private TextView name_text = null;
	/**
	 * 商品价格
	 */
	private TextView price_text = null;
	/**
	 * 商品个数 
	 */
	private TextView count_text = null;
	/**
	 * 总价 
	 */
	private TextView total_price_text = null;
	/**
	 * 支付宝支付
	 */
	private LinearLayout zfb_payment_layout = null;
	/**
	 * 线下支付
	 */
	private LinearLayout offline_payment_layout = null;
	/**
	 * 支付宝选择控件
	 */
	private ImageView zfb_payment_checkbox = null;
	/**
	 * 线下支付选中控件
	 */
	private ImageView offline_payment_checkbox = null;
	
	/**
	 * 确认支付按钮
	 */
	private Button confirm_pay_btn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_confirm_order);
		
		activity_detail_topbar_btn_back = (Button) findViewById(R.id.activity_detail_topbar_btn_back);
		name_text = (TextView) findViewById(R.id.name_text);
		price_text = (TextView) findViewById(R.id.price_text);
		count_text = (TextView) findViewById(R.id.count_text);
		total_price_text = (TextView) findViewById(R.id.total_price_text);
		zfb_payment_layout = (LinearLayout) findViewById(R.id.zfb_payment_layout);
		offline_payment_layout = (LinearLayout) findViewById(R.id.offline_payment_layout);
		zfb_payment_checkbox = (ImageView) findViewById(R.id.zfb_payment_checkbox);
		offline_payment_checkbox = (ImageView) findViewById(R.id.offline_payment_checkbox);
		confirm_pay_btn = (Button) findViewById(R.id.confirm_pay_btn);
		
		// May be null when the extra is absent; init then leaves the texts as laid out and the
		// confirm button does nothing.
		orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
		init();
		
		BtnOnclickListener btnOnclickListener = new BtnOnclickListener();
		activity_detail_topbar_btn_back.setOnClickListener(btnOnclickListener);
		zfb_payment_layout.setOnClickListener(btnOnclickListener);
		offline_payment_layout.setOnClickListener(btnOnclickListener);
		confirm_pay_btn.setOnClickListener(btnOnclickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
			// Finishes on any result code when PaySuccessActivity returns, so closing that screen
			// also closes this one.
			case Pay_Success_Code://支付成功之后，返回的结果code
			{
				finish();
			}
			break;

			default:
				break;
		}
		
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it; this field is built
	 * with the activity on the main thread, so handleMessage may touch views and start activities.
	 */
	Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// msg.obj is the raw string returned by AliPay.pay on the worker thread; it is parsed
			// only in the RQF_PAY case.
			Result result = new Result((String) msg.obj);
			switch (msg.what) 
			{
				case RQF_PAY: 
				{
					result.parseResult();
					Toast.shortToast(ConfirmOrderActivity.this, result.getResultStatusDis());
					// Only this exact status string leads to the success screen; any other status
					// just shows its description in the toast.
					if ("9000".equals(result.getResultStatus())) 
					{
						MyFragement myFragement = MyFragement.getInstance();
						// Flags the shared MyFragement instance to refresh after a paid order.
						myFragement.setRefresh(true);
						Intent successintent = new Intent(ConfirmOrderActivity.this, PaySuccessActivity.class);
						successintent.putExtra("orderId", orderDetail.getOrderId());
						startActivityForResult(successintent, Pay_Success_Code);
					}
				}
				break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void pay() 
	{
		try {
			
			// 订单
			String orderInfo = getOrderInfo();
			
			String sign = Rsa.sign(orderInfo,"YOUR_ALIPAY_PRIVATE_KEY");
			// URL-encoded because it is embedded as a quoted value in the ampersand-joined order
			// string.
			sign = URLEncoder.encode(sign);

			// The signature and sign type are appended after signing, so they are not part of the
			// signed text; the result ends with &sign="..."&sign_type="RSA".
			orderInfo += "&sign=\"" + sign + "\"&" + getSignType();

			final String orderInfo2 = orderInfo;
			// AliPay.pay returns only when the payment flow ends, so it runs on its own thread and
			// hands its result to mHandler instead of touching views.
			Thread payThread = new Thread() {
				public void run() {
					AliPay alipay = new AliPay(ConfirmOrderActivity.this,mHandler);
					String result = alipay.pay(orderInfo2);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			payThread.start();
		} 
		catch (Exception ex) 
		{
			// Covers only failures while building or signing the order info; exceptions thrown
			// later on the pay thread are not caught here.
			ex.printStackTrace();
			Toast.shortToast(ConfirmOrderActivity.this, getString(R.string.remote_call_failed));
		}
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo() {
		// Builds key="value" pairs joined by &, with the closing quote of each value written at
		// the start of the next key and the last append closing the final one; name, description
		// and notify URL are URL-encoded, the rest are inserted unchanged.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append("YOUR_ALIPAY_PARTNER_ID");
		sb.append("\"&out_trade_no=\"");
		sb.append(orderDetail.getOrderSNo());// 外部交易号
		sb.append("\"&subject=\"");
		sb.append(URLEncoder.encode(orderDetail.getProduct().getProductName()));// 商品名称
		sb.append("\"&body=\"");
		sb.append(URLEncoder.encode(orderDetail.getProduct().getProductDescription()));// 说明
		sb.append("\"&total_fee=\"");
		sb.append(orderDetail.getOrderTotal());// 价格
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(orderDetail.getNotifyUrl()));// 支付宝回调地址
		sb.append("\"&service=\"mobile.securitypay.pay");// 接口名称
		sb.append("\"&_input_charset=\"UTF-8");// 参数编码
		sb.append("\"&payment_type=\"1");// 商品类型
		sb.append("\"&seller_id=\"");
		sb.append(orderDetail.getAlipayAccount());// 卖家的支付宝账号
		sb.append("\"&it_b_pay=\"1d");// 超时时间
		sb.append("\"");
		return new String(sb);
	}
	
	/**
	 * 设置支付方式
	 * 
	 * @param iszfb
	 */
	private void setPayWay(boolean iszfb) {
		// Keeps the flag and both check marks in step, with exactly one mark selected.
		this.iszfb = iszfb;
		zfb_payment_checkbox.setSelected(iszfb);
		offline_payment_checkbox.setSelected(!iszfb);
	}
	
	/**
	 * Defaults to Alipay, so init marks the Alipay row before the user chooses.
	 */
	private boolean iszfb = true;
	private void init()
	{
		if(orderDetail != null)
		{
			ShortProduceInfo produce = orderDetail.getProduct();
			name_text.setText(produce.getProductName());
			price_text.setText(AppUtils.formatPriceText(produce.getProductPrice())+getString(R.string.yuan));
			count_text.setText(orderDetail.getOrderCount()+"");
			// The total is shown here through doubleValue, but getOrderInfo appends the same value
			// directly.
			total_price_text.setText(AppUtils.formatPriceText(orderDetail.getOrderTotal().doubleValue())+getString(R.string.yuan));
		}
		zfb_payment_checkbox.setSelected(iszfb);
		offline_payment_checkbox.setSelected(!iszfb);
	}
	
	/**
	 * 按钮的点击事件
	 * 
	 */
	private class BtnOnclickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
				case R.id.activity_detail_topbar_btn_back:
				{
					finish();
				}
				break;
				case R.id.zfb_payment_layout:
				{
					setPayWay(true);
				}
				break;
				case R.id.offline_payment_layout:
				{
					setPayWay(false);
				}
				break;
				case R.id.confirm_pay_btn:
				{
					if(orderDetail != null)
					{
						// The offline choice only closes this screen and sets no result for the
						// caller.
						if(iszfb)
						{
						pay();
						}
						else
						{
							finish();
						}
					}
					
				}
				break;
			default:
				break;
			}
		}
	}
	
}
