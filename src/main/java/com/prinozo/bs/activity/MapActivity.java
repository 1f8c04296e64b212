/*
 * Shows a business destination on a map, tracks the user's location, searches for the destination
 * and returns a chosen coordinate and address to the caller. onCreate sets up the map manager and
 * search engine, then initialVariable reads the destination from the intent and starts location
 * updates through initialMapParams. The first location fix centres the map and runs searchDest
 * once. Its asynchronous results arrive in InnerMKSearchListener and are drawn by
 * addSearchResultOnOverlay, which also passes them to the list adapter. Taps on the map or on a
 * list row record a selected point, finish puts that point (or the original coordinates) into the
 * result intent, and the adapter's click callback starts a transit, driving or walking route
 * search from the current fix.
 */
package com.prinozo.bs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.prinozo.bs.R;
import com.prinozo.bs.adapter.MapAdapter;
import com.prinozo.bs.bean.SearchResultResponse;
import com.prinozo.bs.util.Toast;
import com.prinozo.bs.view.MapView;

import java.util.ArrayList;

public class MapActivity extends BaseActivity implements View.OnClickListener,
		MapAdapter.OnClickListener {

	/**
	 * Key for a serialized SearchResultResponse extra. When it is absent, initialVariable reads
	 * the separate varBusiness* string extras instead.
	 */
	public final static String INTENT_DATA = "MapActivity_intent_data";

	/**
	 * Key of the address that finish puts into the result intent.
	 */
	public final static String INTENT_BUSINESS_ADDR = "MapActivity_intent_business_addr";
	/**
	 * Key of the result coordinate, written by finish as "longitude,latitude" in degrees.
	 */
	public final static String INTENT_LONG_LAN = "MapActivity_intent_long_lan";

	private BMapManager mBMapManager = null;
	private MKSearch mMKSearch = null;

	private LocationClient mLocationClient = null;
	private LocationData mLocationData = null;
	private MapController mMapController = null;
	/**
	 * Overlay for the user's position. Every path that clears the map's overlays adds it back, so
	 * the marker stays visible.
	 */
	private InnerLocationOverlay mLocationOverlay = null;

	private MapView mMapView;
	private TextView mTitleTextView, mPositionTextView, mListTextView;
	private Button mBackButton;

	private LinearLayout mExpandLayout;
	private TextView mDestTextView;
	private ListView mResultListView;

	private SearchResultResponse mSearchResultResponse;
	/**
	 * Latest fix from any location callback, or null until the first one arrives. Route requests
	 * and the city lookup depend on it.
	 */
	private BDLocation currentLocation;
	/**
	 * Position in microdegrees, set only on requested fixes. Route searches use it as their start
	 * point.
	 */
	private GeoPoint currentGeoPoint;
	private MapAdapter mMapAdapter;

	/**
	 * When true, the next fix moves the marker and recentres the map. It starts true so the first
	 * fix does this, and requestCurrentLocation sets it again.
	 */
	private boolean isInitiativeRequest = true;
	/**
	 * Destination in degrees, parsed from the intent. The value -1 means not parsed;
	 * onGetPoiResult checks for it and finish returns it unchanged.
	 */
	private double longitude = -1;
	private double latitude = -1;
	private MKMapTouchListener mapTouchListener = null;

	/**
	 * Selected point in microdegrees, meaningful only while positionChanged is true.
	 */
	private int selectLongitude = -1;
	private int selectLatitude = -1;
	private boolean positionChanged = false;
	private String selectAddress = "";
	/**
	 * Address returned to the caller. A list pick or a reverse geocode can overwrite it.
	 */
	private String businessAddress = null;
	/**
	 * Set by searchDest, so the automatic search on the first fix runs at most once.
	 */
	private boolean isSearched = false;

	private boolean isExpand = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBMapManager = new BMapManager(getApplication());
		// MKSearch.init below takes this manager, so the manager is created and initialized first.
		mBMapManager.init("YOUR_BAIDU_MAP_KEY", null);
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, new InnerMKSearchListener());
		setContentView(R.layout.activity_map);
		initialViews();
		// initialVariable uses mMapView and mResultListView, so the views must be looked up before
		// it runs.
		initialVariable();
	}

	private void initialViews() {
		mMapView = (MapView) findViewById(R.id.activity_map_mapview);
		mTitleTextView = (TextView) findViewById(R.id.activity_map_title_text);
		mBackButton = (Button) findViewById(R.id.activity_map_topbar_btn_back);
		mPositionTextView = (TextView) findViewById(R.id.activity_map_myposition);
		mListTextView = (TextView) findViewById(R.id.activity_map_dest);
		// 展开布局
		mExpandLayout = (LinearLayout) findViewById(R.id.activity_map_expandlayout);
		mDestTextView = (TextView) findViewById(R.id.activity_map_expandlayout_address);
		mResultListView = (ListView) findViewById(R.id.activity_map_expandlayout_list);

		mPositionTextView.setOnClickListener(this);
		mListTextView.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	private void initialVariable() {
		Intent intent = getIntent();
		mSearchResultResponse = (SearchResultResponse) intent
				.getSerializableExtra(INTENT_DATA);
		initialMapParams();
		mMapAdapter = new MapAdapter(this);
		mMapAdapter.setOnClickListener(this);
		mResultListView.setAdapter(mMapAdapter);
		// Returns the business name from the serialized response, not its address. It is null when
		// the response is missing or the name is blank, and the fallback text is shown in that
		// case.
		String destAdd = getDestAdd();
		String name = "";
		String longLat = "";
		if (mSearchResultResponse != null) {
			name = mSearchResultResponse.getVarBusinessName();
			longLat = mSearchResultResponse.getVarBusinessLongLat();
			businessAddress = mSearchResultResponse.getVarBusinessAddress();
		} else {
			name = intent.getStringExtra("varBusinessName");
			longLat = intent.getStringExtra("varBusinessLongLat");
			businessAddress = intent.getStringExtra("varBusinessAddress");
		}

		if (name != null) {
			mTitleTextView.setText(name);
		}
		if (destAdd != null && destAdd.trim().length() > 0) {
			mDestTextView.setText(destAdd);
		} else {
			mDestTextView.setText("目标地址不存在");
		}

		// Expects "longitude,latitude". For example, "116.404,39.915" gives longitude 116.404 and
		// latitude 39.915. With "116.4,x", longitude is set but latitude stays -1, because the
		// parse failure is only logged.
		if (!TextUtils.isEmpty(longLat)) {
			try {
				String[] longLatArr = longLat.split(",");
				longitude = Double.valueOf(longLatArr[0]);
				latitude = Double.valueOf(longLatArr[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		mapTouchListener = new MKMapTouchListener() {

			@Override
			public void onMapLongClick(GeoPoint point) {
			}

			@Override
			public void onMapDoubleClick(GeoPoint point) {
			}

			@Override
			public void onMapClick(GeoPoint point) {
				// A tap replaces the shown pins with a single marker at the tapped point. It asks
				// for a reverse geocode only when no address is known yet, and onGetAddrResult
				// then fills businessAddress.
				positionChanged = true;
				selectLongitude = point.getLongitudeE6();
				selectLatitude = point.getLatitudeE6();
				MKPoiInfo mkPoi = new MKPoiInfo();
				// GeoPoint takes latitude first, both in integer microdegrees.
				mkPoi.pt = new GeoPoint(selectLatitude, selectLongitude);
				mkPoi.name = "新地点已标出";
				ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
				pois.add(mkPoi);
				addSearchResultOnOverlay(pois);
				if (TextUtils.isEmpty(businessAddress)) {
					mMKSearch.reverseGeocode(mkPoi.pt);
				}
			}
		};
		mMapView.regMapTouchListner(mapTouchListener);
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MKPoiInfo mkPoiInfo = (MKPoiInfo) mMapAdapter.getItem(position);
				// Takes the row's point and address as the selection, then closes the panel.
				positionChanged = true;
				selectLongitude = mkPoiInfo.pt.getLongitudeE6();
				selectLatitude = mkPoiInfo.pt.getLatitudeE6();
				businessAddress = mkPoiInfo.address;
				expandListLayout();
			}
		});
	}

	private void initialMapParams() {
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(14);
		mMapController.enableClick(true);

		mLocationClient = new LocationClient(this);
		mLocationData = new LocationData();
		mLocationClient.registerLocationListener(new InnerLocationListener());

		LocationClientOption options = new LocationClientOption();
		options.setOpenGps(true); // 打开gps
		options.setCoorType(""); // 设置坐标类型
		options.setAddrType("all");
		options.setServiceName("com.baidu.location.service_v2.9");
		options.setPoiExtraInfo(true);
		options.setPriority(2);
		options.setPoiNumber(10);
		options.disableCache(true);
		// Fixes repeat every 3000 ms. Each one refreshes currentLocation, but only flagged fixes
		// move the map.
		options.setScanSpan(3000);

		mLocationClient.setLocOption(options);
		mLocationClient.start();

		mLocationOverlay = new InnerLocationOverlay(mMapView);
		// The overlay is given the shared mLocationData object. InnerLocationListener changes its
		// fields and passes it in again.
		mLocationOverlay.setData(mLocationData);
		mMapView.getOverlays().add(mLocationOverlay);
		mMapView.refresh();
	}

	/**
	 * 请求检索，先从百度检索引擎里查找，若查找不到或使用mapView touch监听器获取
	 * 
	 */
	private void searchDest() {
		// The flag is set before any check, so a lookup that fails here (for example, no city yet)
		// is not retried by later fixes.
		isSearched = true;
		String currentCityName = getCurrentCityName();
		String destAdd = getDestAdd();
		// A city is required. Then a POI search by business name is tried first, and a geocode of
		// the address is the fallback.
		if (currentCityName == null) {
			Toast.shortToast(this, "获取不到当前城市");
		} else if (destAdd != null) {
			mMKSearch.poiSearchInCity(currentCityName, destAdd);
		} else if (!TextUtils.isEmpty(businessAddress)) {
			mMKSearch.geocode(businessAddress, currentCityName);
		} else {
			Toast.shortToast(this, "目的地不存在");
		}
	}

	public String getDestAdd() {
		if (mSearchResultResponse != null) {
			String destAdd = mSearchResultResponse.getVarBusinessName();
			if (destAdd != null && destAdd.trim().length() > 0) {
				return destAdd;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public String getCurrentCityName() {
		// Returns the city of the last fix, or null when there is no fix yet or the city is blank.
		if (currentLocation != null) {
			String cityName = currentLocation.getCity();
			if (cityName != null && cityName.trim().length() > 0) {
				return cityName;
			} else {
				return null;
			}
		}
		return null;
	}

	private void requestCurrentLocation() {
		// Makes the next fix recentre the map. Since isSearched is already true by then, it does
		// not search again.
		isInitiativeRequest = true;
		mLocationClient.requestLocation();
	}

	private void addSearchResultOnOverlay(ArrayList<MKPoiInfo> infos) {
		PoiOverlay poiOverlay = new PoiOverlay(this, mMapView);
		poiOverlay.setData(infos);
		// Clearing removes earlier pins and route lines. The location overlay is added back before
		// the pins, so the pins draw on top.
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mLocationOverlay);
		mMapView.getOverlays().add(poiOverlay);
		poiOverlay.animateTo();
		mMapView.refresh();
		// The same list goes to the adapter, so the panel rows match the pins.
		mMapAdapter.addData(infos);
	}

	private void expandListLayout() {
		if (!isExpand) {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.activity_map_expandlayout_1);
			mExpandLayout.startAnimation(anim);
			mExpandLayout.setVisibility(View.VISIBLE);
			isExpand = true;
			// While the panel is open, the map is disabled so touches meant for the panel do not
			// reach it.
			mMapView.setFocusable(false);
			mMapView.setEnabled(false);
		} else {
			Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.activity_map_expandlayout_2);
			mExpandLayout.startAnimation(anim);
			// Visibility changes right after the animation starts, and isExpand records the new
			// state for the next toggle.
			mExpandLayout.setVisibility(View.GONE);
			isExpand = false;
			mMapView.setEnabled(true);
			mMapView.setFocusable(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_map_topbar_btn_back:
			finish();
			break;
		case R.id.activity_map_myposition:
			// Requests a fresh fix instead of reusing currentLocation, so the map recentres on the
			// newest position.
			requestCurrentLocation();
			break;
		case R.id.activity_map_dest:
			expandListLayout();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapManager != null) {
			// The manager starts and stops together with the map view across resume and pause.
			mBMapManager.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mBMapManager != null) {
			mBMapManager.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view and search are torn down before the manager. The manager is set to null, so
		// the null checks in onResume and onPause skip it.
		mMapView.destroy();
		if (mMKSearch != null) {
			mMKSearch.destory();
		}
		// Stops the 3000 ms periodic fixes started in initialMapParams.
		mLocationClient.stop();
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		String longLat = "";
		// Converts microdegrees back to degrees. For example, 116404000 and 39915000 give
		// "116.404,39.915".
		if (positionChanged) {
			double longTemp = Double.valueOf(selectLongitude)
					/ Double.valueOf(1e6);
			double latTemp = Double.valueOf(selectLatitude) / Double.valueOf(1e6);
			longLat = String.valueOf(longTemp) + "," + String.valueOf(latTemp);
		} else {
			if (mSearchResultResponse == null) {
				// With no serialized response, returns the values parsed in initialVariable. If
				// none were parsed, this gives "-1.0,-1.0".
				longLat = String.valueOf(longitude) + "," + String.valueOf(latitude);
			} else {
				longLat = mSearchResultResponse.getVarBusinessLongLat();
			}
		}
		intent.putExtra(INTENT_LONG_LAN, longLat);
		intent.putExtra(INTENT_BUSINESS_ADDR, businessAddress);
		// Returns the result intent with code 0. The transition is set after super.finish so it
		// applies to this exit.
		this.setResult(0, intent);
		super.finish();
		overridePendingTransition(R.anim.activity_alpha_in,
				R.anim.activity_slide_out_bottom);
	}

	private class InnerLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, so currentLocation always holds the last non-null fix.
			if (location != null) {
				currentLocation = location;
				if (isInitiativeRequest) {
					isInitiativeRequest = false;
					mLocationData.latitude = location.getLatitude();
					mLocationData.longitude = location.getLongitude();
					mLocationData.accuracy = location.getRadius();
					mLocationData.direction = location.getDerect();
					mLocationOverlay.setData(mLocationData);
					mMapView.refresh();
					// Degrees become microdegrees by a truncating cast. For example, a latitude of
					// 39.9151234 gives 39915123.
					currentGeoPoint = new GeoPoint(
							(int) (mLocationData.latitude * 1e6),
							(int) (mLocationData.longitude * 1e6));
					mMapController.animateTo(currentGeoPoint);
					// Only the first requested fix searches, because searchDest sets isSearched.
					if (!isSearched) {
						searchDest();
					}
				}
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}

	private class InnerLocationOverlay extends MyLocationOverlay {

		public InnerLocationOverlay(com.baidu.mapapi.map.MapView mapView) {
			super(mapView);
		}

		/**
		 * Reports a tap on the position marker as handled, with no further action.
		 */
		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	private class InnerMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Non-zero errors are ignored with no message. Type 0 answers a geocode started by
			// searchDest, and type 1 answers a reverse geocode started by a map tap.
			if (error == 0) {
				if (res.type == 0) {
					// 地理编码：通过地址检索坐标点
					String strInfo = String.format("纬度：%f 经度：%f", res.geoPt.getLatitudeE6() / 1e6, res.geoPt.getLongitudeE6() / 1e6);
					MKPoiInfo mkPoi = new MKPoiInfo();
					// Pins the geocoded point and shows its coordinates in degrees.
					mkPoi.pt = new GeoPoint(res.geoPt.getLatitudeE6(), res.geoPt.getLongitudeE6());
					ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
					pois.add(mkPoi);
					addSearchResultOnOverlay(pois);
					Toast.shortToast(MapActivity.this, strInfo);
				}
				if (res.type == 1) {
					// 反地理编码：通过坐标点检索详细地址
					String strInfo = res.strAddr;
					// The resolved address becomes the one returned by finish.
					businessAddress = strInfo;
					Toast.shortToast(MapActivity.this, "反地址解析     strInfo == " + strInfo);
				}
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			if (result != null) {
				RouteOverlay routeOverlay = new RouteOverlay(MapActivity.this, mMapView);
				// Only the first route of the first plan is drawn. The location overlay is added
				// after the route so the marker draws above it.
				routeOverlay.setData(result.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.getOverlays().add(mLocationOverlay);
				mMapView.refresh();
			}
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int page, int error) {
			// For error 100, falls back to the intent coordinates, but only when both were parsed.
			// Otherwise it asks the user to pick a point by tapping the map.
			if (error == 100) {
				if (longitude != -1 && latitude != -1) {
					MKPoiInfo mkPoi = new MKPoiInfo();
					// Degrees are converted to microdegrees, latitude first, as GeoPoint expects.
					mkPoi.pt = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
					ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
					pois.add(mkPoi);
					addSearchResultOnOverlay(pois);
				} else {
					Toast.shortToast(MapActivity.this, "抱歉，未找到结果，请在地图上点击选择一个地点");
				}
			} else if (error == 0 && result != null) {
				// Every POI in the result goes to both the map and the list.
				ArrayList<MKPoiInfo> infos = result.getAllPoi();
				addSearchResultOnOverlay(infos);
			} else {
				Toast.shortToast(MapActivity.this, "搜索出错啦...");
			}
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult url, int type, int error) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult suggestion,
				int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,
				int error) {
			if (result != null) {
				TransitOverlay transitOverlay = new TransitOverlay(
						MapActivity.this, mMapView);
				// Draws only the first transit plan, replacing any pins or earlier route.
				transitOverlay.setData(result.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(transitOverlay);
				mMapView.getOverlays().add(mLocationOverlay);
				mMapView.refresh();
			}
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,
				int error) {
			if (result != null) {
				RouteOverlay routeOverlay = new RouteOverlay(
						MapActivity.this, mMapView);
				// Draws only the first walking route, with the location marker on top.
				routeOverlay.setData(result.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.getOverlays().add(mLocationOverlay);
				mMapView.refresh();
			}
		}

	}

	@Override
	public void onClick(int type, MKPoiInfo info) {
		// The panel is toggled first, so it closes even when no route can be requested.
		expandListLayout();
		// The first fix is always a requested one, so currentGeoPoint is already set whenever
		// currentLocation is non-null.
		if (currentLocation == null) { // 还没有定位, 没有路线的起点
			Toast.shortToast(this, "获取不到当前位置");
			return;
		}
		// 1: 公交, 2: 自驾, 3: 步行
		switch (type) {
		case Type_GJ:
			makeGJ(info);
			break;
		case Type_ZJ:
			makeZJ(info);
			break;
		case Type_bx:
			makeBX(info);
			break;

		default:
			break;
		}
	}

	private void makeZJ(MKPoiInfo info) {
		MKPlanNode start = new MKPlanNode();
		start.pt = currentGeoPoint;
		MKPlanNode end = new MKPlanNode();
		end.pt = info.pt;
		mMKSearch.setDrivingPolicy(4);
		// Requests a driving route from the current fix to the chosen POI. The city arguments are
		// null because both ends are given as points.
		mMKSearch.drivingSearch(null, start, null, end);
	}

	private void makeGJ(MKPoiInfo info) {
		MKPlanNode start = new MKPlanNode();
		start.pt = currentGeoPoint;
		MKPlanNode end = new MKPlanNode();
		end.pt = info.pt;
		mMKSearch.setTransitPolicy(3);
		// Requests a transit route, which needs a city name, so the current fix's city is passed.
		mMKSearch.transitSearch(currentLocation.getCity(), start, end);
	}

	private void makeBX(MKPoiInfo info) {
		MKPlanNode start = new MKPlanNode();
		start.pt = currentGeoPoint;
		MKPlanNode end = new MKPlanNode();
		end.pt = info.pt;
		// Requests a walking route between the same two points. No policy is set for it.
		mMKSearch.walkingSearch(null, start, null, end);
	}
}
