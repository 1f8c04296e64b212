/*
 * Lets the user choose a city from a letter-sorted list, or from a Baidu location fix, and then
 * moves on to HomeActivity. A choice is accepted only through setCurrentCity(City), which sets
 * pickedCity, shows the name in the refresh label and saves it as the last city. The location
 * client starts on every resume, stops on the first report or on pause, and its city name is
 * matched against the list entries. The back button, the back key and the refresh label all fall
 * back to the saved lastCity. toHomeActivity leaves only once pickedCity is set. A floating text
 * overlay is attached to the window on resume and detached on pause, and the side bar is given
 * that overlay.
 */
package com.prinozo.bs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prinozo.bs.R;
import com.prinozo.bs.app.BSSettings;
import com.prinozo.bs.bean.City;
import com.prinozo.bs.config.CityCode;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.SideBar;

import java.util.ArrayList;

/**
 * 城市选择
 */
public class CityPickActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		BDLocationListener, android.view.View.OnClickListener {
	// 标题上方的按钮
	private Button mBackButton = null;
	private TextView mTitleTextView = null;
	private TextView mReTextView = null;

	private ImageView mPositionRefresh = null;

	// 列表展示自定义类
	private ListView mListView = null;
	private InnerAdapter mAdapter = null;

	// 定位相关
	private LocationClient mLocationClient = null;

	/**
	 * Stays null until setCurrentCity accepts a non-null, available city; toHomeActivity refuses
	 * to leave while it is null.
	 */
	private City pickedCity = null;
	/**
	 * The city saved on an earlier visit, read once in initialParams and used as the fallback for
	 * back and for an unmatched refresh label.
	 */
	private City lastCity = null;

	private SideBar sidebar = null;

	private WindowManager mWindowManager;
	private TextView mDialogText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citypick);
		initialViews();
		initialParams();
		// Order matters: initialParams uses views found in initialViews, and the location client
		// must exist before onResume starts it.
		initLocationClient();
	}

	private void initialViews() {
		mBackButton = (Button) findViewById(R.id.activity_citypick_topbar_btn_back);
		mTitleTextView = (TextView) findViewById(R.id.activity_citypick_title_text);
		mPositionRefresh = (ImageView) findViewById(R.id.activity_citypick_refresh_btn);

		mListView = (ListView) findViewById(R.id.activity_citypick_listview);
		mReTextView = (TextView) findViewById(R.id.activity_citypick_refreshtext);
		// 每个字母在集合中的位置
		sidebar = (SideBar) findViewById(R.id.activity_citypick_sideBar);

		sidebar.setListView(mListView);

		// Inflated without a parent so it can be added to the window directly in onResume; it
		// starts invisible.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		// 点击控制
		mReTextView.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mPositionRefresh.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Added on every resume and removed on every pause; the pair must stay balanced so the
		// same view is never added a second time while still attached.
		mWindowManager.addView(mDialogText, lp);

		sidebar.setTextView(mDialogText);

		// City lookup starts automatically each time the screen becomes visible.
		if (!mLocationClient.isStarted()) 
		{
			mLocationClient.start();
		}

	}

	protected void onPause() {
		super.onPause();
		mWindowManager.removeView(mDialogText);

		if (mLocationClient.isStarted()) 
		{
			mLocationClient.stop();
		}
	}

	private void initialParams() {
		mTitleTextView.setText("选择城市");
		// 设置数据
		ArrayList<City> cities = CityCode.getLetterSortedCity();
		mAdapter = new InnerAdapter(this, cities);
		mListView.setAdapter(mAdapter);
		// 查询缓存记录，展现此前用户选择的城市
		lastCity = BSSettings.CitySetting.getLastCity(this);
		// Shows the saved city and makes it the picked one at once, so leaving works immediately
		// when a saved city exists.
		setCurrentCity(lastCity);
	}

	private void initLocationClient() {
		mLocationClient = new LocationClient(this);
		
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(true);
		option.setCoorType("");// 设置坐标类型
		option.setAddrType("all");
		option.setServiceName(getString(R.string.gen_baidu_location_name));
		option.setPoiExtraInfo(true);
		option.setPriority(2); // 设置定位优先级
		option.setPoiNumber(10);
		option.disableCache(true);
		option.setScanSpan(3000);
		
		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies name, code and zip into a new City, so the object kept as pickedCity and saved is
		// not the adapter's list entry.
		City data = (City) mAdapter.getItem(position);
		City city = new City();
		city.setName(data.getName());
		city.setCode(data.getCode());
		city.setZip(data.getZip());

		setCurrentCity(city);
		toHomeActivity();
	}

	/**
	 * 判断是否是传入城市的名称，并且设置当前城市
	 * 
	 * @param cityName
	 * @return 是否设置成功
	 */
	private boolean setCurrentCity(String cityName) {
		City destCity = new City();
		boolean result = false;
		ArrayList<City> cities = mAdapter.getCities();
		for (City city : cities) {
			String name = city.getName();
			// Matches when the list name contains the argument, and the first match in list order
			// wins; for example "Hangzhou" matches an entry "Hangzhou", but "Hangzhou City" would
			// not match it.
			if (name.contains(cityName)) {
				destCity.setName(city.getName());
				destCity.setCode(city.getCode());
				destCity.setZip(city.getZip());
				// Delegates to the City overload, which also updates the label and saves the city
				// as the last one.
				setCurrentCity(destCity);
				result = true;
				break;
			}
		}
		return result;
	}

	private void setCurrentCity(City city) {
		// Null or unavailable cities are ignored, leaving pickedCity, the label and the saved
		// setting unchanged.
		if (city != null && city.isAvaliable()) {
			this.pickedCity = city;
			String name = city.getName();
			if (name != null) {
				mReTextView.setText(name);
			}
			BSSettings.CitySetting.setLastCity(this, city);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null)
			return;
		// Stopped on the first non-null report, so each start gives at most one city lookup even
		// though the scan span repeats every 3000 ms.
		mLocationClient.stop();
		String cityName = location.getCity();
		if (!TextUtils.isEmpty(cityName)) {
			// The reported name changes the choice only if it matches a list entry; on no match
			// nothing changes and no message is shown.
			setCurrentCity(cityName);
		} else {
			Toast.shortToast(this, "获取城市失败");
		}
	}

	@Override
	public void onReceivePoi(BDLocation poi) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_citypick_topbar_btn_back: {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}

			// Re-applies the saved city so that, when one exists, back can leave; with no saved
			// and no picked city the user only sees the prompt to choose.
			setCurrentCity(lastCity);
			toHomeActivity();

			break;
		}

		case R.id.activity_citypick_refreshtext: {
			// The label holds the located city, the last picked one or the layout's starting text;
			// text that matches no entry falls back to the saved city.
			String cityName = mReTextView.getText().toString();
			if (!setCurrentCity(cityName))
				setCurrentCity(lastCity);

			toHomeActivity();
			break;
		}

		case R.id.activity_citypick_refresh_btn: {
			if (!mLocationClient.isStarted()) {
				Toast.shortToast(this, "正在获取当前城市......");
				mLocationClient.start();
			}
			break;
		}
		}
	}

	private void toHomeActivity() {
		if (pickedCity == null) {
			Toast.shortToast(this, "请选择城市");
		} else {
			Intent intent = new Intent(CityPickActivity.this,
					HomeActivity.class);
			startActivity(intent);
			// Pairs a fade-in of the next screen with a slide-out to the bottom for this one; it
			// must follow startActivity to apply to that switch.
			this.overridePendingTransition(R.anim.activity_alpha_in,
					R.anim.activity_slide_out_bottom);
			finish();
		}
	}

	private class InnerAdapter extends BaseAdapter implements SectionIndexer {
		// 设置布局
		private LayoutInflater inflater;
		// 城市集合
		private ArrayList<City> cities;

		public InnerAdapter(Context context, ArrayList<City> cities) {
			inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		public ArrayList<City> getCities() {
			return cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.adapter_citypick, null);

			TextView textView = (TextView) convertView
					.findViewById(R.id.adapter_citypick_text);
			City city = cities.get(position);
			textView.setText(city.getName());
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				City city = (City) getItem(i);
				// Compares the section argument with the third character of each city's code; the
				// first city whose character equals it gives the row index, and -1 means no city
				// has it.
				char c = city.getCode().charAt(2);
				if (c == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

		@Override
		public Object[] getSections() {

			return null;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes every key-up by returning true; only the back key acts, doing what the top-bar
		// back button does apart from stopping location, which onPause then handles.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setCurrentCity(lastCity);
			toHomeActivity();
		}
		return true;
	}
}
