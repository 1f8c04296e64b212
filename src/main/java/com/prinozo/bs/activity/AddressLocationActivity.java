/*
 * Lets the user type an address, or fill it from a Baidu location fix, and returns it to the
 * calling activity as a result. onCreate prefills the field from the incoming intent and sets up
 * the location client without starting it. Tapping the location icon starts the client, and
 * onReceiveLocation writes the resolved address into the field. The commit button sends back any
 * non-empty text under "address" with RESULT_OK, and onPause stops a running client.
 */
package com.prinozo.bs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prinozo.bs.R;
import com.prinozo.bs.util.Toast;

/**
 * 该activity仅仅是起一个传递数据的作用
 * 
 */
public class AddressLocationActivity extends BaseActivity implements BDLocationListener
{
	/**
	 * 返回
	 */
	private Button activity_detail_topbar_btn_back = null;
	/**
	 * 提交信息
	 */
	private Button topbar_btn_commit = null;
	/**
	 * 地址输入框
	 */
	private EditText location_address_edit = null;
	/**
	 * 定位按钮
	 */
	private ImageView location_image = null;

	/**
	 * Created and configured in onCreate but started only from the location icon, so it is
	 * non-null in every later callback.
	 */
	private LocationClient mLocationClient = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address_location);
		activity_detail_topbar_btn_back = (Button) findViewById(R.id.activity_detail_topbar_btn_back);
		topbar_btn_commit = (Button) findViewById(R.id.topbar_btn_commit);
		location_address_edit = (EditText) findViewById(R.id.location_address_edit);
		location_image = (ImageView) findViewById(R.id.location_image);

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		activity_detail_topbar_btn_back.setOnClickListener(btnOnClickListener);
		topbar_btn_commit.setOnClickListener(btnOnClickListener);
		location_image.setOnClickListener(btnOnClickListener);
		// The caller may prefill the field under the same "address" key this screen returns; a
		// missing extra leaves the field empty.
		String address = getIntent().getStringExtra("address");
		if (address != null)
		{
			location_address_edit.setText(address);
		}
		mLocationClient = new LocationClient(this);
		setLocationOptions();
		
	}
	

	/**
	 * 设置定位参数并注册监听
	 */
	private void setLocationOptions() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("");// 设置坐标类型
		option.setAddrType("all");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setPriority(2); // 设置定位优先级
		option.setPoiNumber(10);
		option.disableCache(true);
		// With a 3000 ms scan span the client keeps reporting every three seconds after start
		// until it is stopped, either on a usable fix or in onPause.
		option.setScanSpan(3000);		
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
	}
	
	@Override
	public void onReceiveLocation(BDLocation location)
	{
		if (location == null) 
		{
			return;
		}

		// 网络定位成功时填入地址
		if (location.getLocType() == 161)
		{
			// Stopping here ends the periodic scan after the first fix of this type; fixes of any
			// other type are ignored and scanning goes on.
			mLocationClient.stop();
			String addStr = location.getAddrStr();
			location_address_edit.setText(addStr);
		}

	}
	
	@Override
	public void onReceivePoi(BDLocation arg0)
	{
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Guarded because the client runs only if the user tapped the location icon.
		if (mLocationClient.isStarted()) 
		{
			mLocationClient.stop();
		}
	}
	/**
	 * 按钮的事件监听器
	 * 
	 */
	private class BtnOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.activity_detail_topbar_btn_back:
					finish();
					break;
				case R.id.topbar_btn_commit:
				{
					// An empty field does nothing: the screen stays open and no result is set, so
					// the caller gets no RESULT_OK.
					if(!location_address_edit.getText().toString().equals(""))
					{
						Intent intent = new Intent();
						intent.putExtra("address", location_address_edit.getText().toString());
						setResult(RESULT_OK,intent);
						finish();
					}
				}
					
					break;
				case R.id.location_image:
				{
					// The isStarted check keeps repeated taps from restarting a scan that is
					// already running.
					if(mLocationClient!= null && !mLocationClient.isStarted()){
						Toast.shortToast(AddressLocationActivity.this,getString(R.string.getting_current_position));
						mLocationClient.start();
					}
					
				}					
					break;
				default:
					break;
			}
		}
	}
}
