/*
 * Shows nearby drug stores as markers on a Baidu map and lets a tapped marker open that store's
 * detail screen. The position comes from myglobal.locData when it is already set; otherwise a
 * LocationClient reports fixes until the first one arrives. A location fix, the end of a map move,
 * or a confirmed city choice each post a request of type 90 through MyHttpConnection. The handler
 * reads the reply from myglobal.status_API and myglobal.arrayDrugStore and then draws markers. The
 * second tab opens a three-level city picker, whose choice also drives a POI city search that
 * re-centres the map.
 */
package com.calvatec.xkanjkan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.loopj.android.http.RequestParams;
import com.star.dlg.TransQuestionDialog;
import com.star.item.ItemDrugStore;
import com.selrivo.MyGlobal;
import com.selrivo.MyHttpConnection;

import java.util.ArrayList;

/**
 * Serves as the click listener for the header, the tabs and the picker dialog's OK button, and as
 * the listener for results of mPoiSearch.
 */
public class ActivityDrugSearch extends MyBaseActivity implements View.OnClickListener, OnGetPoiSearchResultListener{
	/**
	 * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	MyBroadcastReceiver cloaseReceiver;
	
	/**
	 * Registered on mLocClient only when onCreate finds no cached myglobal.locData.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// Stores the fix globally, so getNeighboards and the first tab read it from there. The
			// direction is fixed at 100 rather than taken from the fix.
			myglobal.locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(myglobal.locData);

			// Only the first fix zooms the map to level 14 on the user. It also stops and drops
			// the client, so the 5000 ms scanning ends after that fix.
			if (isFirstLoc) {
				isFirstLoc = false;

				MapStatusUpdate uZoom = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14);
				mBaiduMap.animateMapStatus(uZoom);
				
				if (mLocClient!=null) {
					mLocClient.stop();
					mLocClient=null;
				}
			}
			
			// arrayNeighboard is cleared here because each successful reply in the handler appends
			// to it rather than replacing it.
			arrayNeighboard.clear();
			getNeighboards();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	/**
	 * Finishes this screen when the broadcast arrives. The btnOption case sends that same action,
	 * so any screen registered for it closes.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent==null || intent.getAction()==null) {
				return;
			}
			
			if (intent.getAction().equals("com.yisheng.goto.home.page.finish")) {
				finish();
			}
		}
	}

	public MyLocationListenner myListener = new MyLocationListenner();

	LocationClient mLocClient;
	boolean isFirstLoc = true; // 是否首次定位
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private PoiSearch mPoiSearch = null;
	private InfoWindow mInfoWindow;
	private View viewCache = null;
	private TextView tvName = null;
	LinearLayout loContent, secSep1, secSep2;
	TransQuestionDialog dlg;

	/**
	 * Collects every successful reply since the last clear. arrayNeighboard1 below holds only the
	 * latest reply, and it is the list that addOverlay draws.
	 */
	public ArrayList<ItemDrugStore> arrayNeighboard = new ArrayList<ItemDrugStore>();
	public ArrayList<ItemDrugStore> arrayNeighboard1 = new ArrayList<ItemDrugStore>();
	/**
	 * changeTab compares against these values. Its first check uses the literals 0 and 1, which
	 * equal TAB_1 and TAB_2.
	 */
	int TAB_1=0;
	int TAB_2=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drugstore_search);

		initHeader();
		initHandler();

		// Must run before any changeTab call, because changeTab uses secSep1 and secSep2.
		initView();
		//baidu init.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// A cached location skips the LocationClient and requests stores at once. Otherwise the
		// client starts with GPS on, bd09ll coordinates and a fix every 5000 ms.
		if (myglobal.locData==null) {
			// 定位初始化
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(5000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}else {
			mBaiduMap.setMyLocationData(myglobal.locData);
			MapStatusUpdate uZoom = MapStatusUpdateFactory.newLatLngZoom(new LatLng(myglobal.locData.latitude, myglobal.locData.longitude), 14);
			mBaiduMap.animateMapStatus(uZoom);
			arrayNeighboard.clear();
			getNeighboards();
		}
		
		// Reads the "name" and "idx" that addOverlay put into each marker's extra info. Tapping
		// the info window hides it and opens ActivityDrugStoreIntro with that idx and "drugMap" as
		// fromWhere. Returning false leaves the event to the map as well.
		BaiduMap.OnMarkerClickListener markerListener = new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				final Bundle bundle = marker.getExtraInfo();
				String name  = bundle.getString("name");
				final String idx  = bundle.getString("idx");

				viewCache = getLayoutInflater().inflate(
						R.layout.map_drug_info, null);

				tvName = (TextView) viewCache.findViewById(R.id.tvName);
				loContent = (LinearLayout) viewCache.findViewById(R.id.loContent);

				tvName.setText(name);
				LatLng pos = marker.getPosition();
				InfoWindow.OnInfoWindowClickListener listener = null;
				listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();

						Intent intent = new Intent(ActivityDrugSearch.this, ActivityDrugStoreIntro.class);
						intent.putExtra("drugIdx", idx);
						intent.putExtra("fromWhere", "drugMap");
						startActivity(intent);
					}
				};
				// The window is shown as a bitmap of loContent with a y offset of -47, so the
				// whole window is one click target handled by the listener.
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(loContent), pos, -47, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

				return false;
			}
		};
		mBaiduMap.setOnMarkerClickListener(markerListener);


		BaiduMap.OnMapClickListener listener = new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			public void onMapClick(LatLng point) {
				// Hides the window only once a marker tap has created one.
				if (mInfoWindow != null) {
					mBaiduMap.hideInfoWindow();
				}
			}
		};
		mBaiduMap.setOnMapClickListener(listener);

		// This activity receives the results of searchInCity from onClick in onGetPoiResult.
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus mapstatus) {
				LatLng tmp = mapstatus.target;
				MyHttpConnection con = new MyHttpConnection();
				RequestParams	params = new RequestParams();
				params.put("userIdx", myglobal.user.getUserIdx());
				String	getuiCID = myglobal.readHistory("getuiCID");
				params.put("installId", getuiCID);
				params.put("curLong", String.valueOf(tmp.longitude));
				params.put("curLat", String.valueOf(tmp.latitude));
				con.post(mContext, 90, params, handler);
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
		
		// Paired with the unregisterReceiver call in onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.yisheng.goto.home.page.finish");
		cloaseReceiver = new MyBroadcastReceiver();
		registerReceiver(cloaseReceiver, myIntentFilter);
	}

	@Override
	protected void onPause() {
		// Baidu's MapView has to receive the activity's pause, resume and destroy events.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-fetches the global application object when the field is null, before the rest of the
		// screen uses it.
		if (myglobal==null) {
			myglobal = (MyGlobal) getApplicationContext();
		}
		
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// After the first fix the client is already stopped and set to null, so this stop only
		// runs when no fix arrived.
		if (mLocClient!=null) {
			mLocClient.stop();
		}
		if (mMapView!=null) {
			mMapView.onDestroy();
		}

		unregisterReceiver(cloaseReceiver);

		super.onDestroy();
	}

	/**
	 * Sets the title, and shows btnOption with the goto_home image in place of its text.
	 */
	private void initHeader() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("药店");
		findViewById(R.id.btnOption).setVisibility(View.VISIBLE);
		findViewById(R.id.tvOption).setVisibility(View.GONE);
		findViewById(R.id.ivOption).setVisibility(View.VISIBLE);
		ImageView ivOption = (ImageView) findViewById(R.id.ivOption);
		ivOption.setBackgroundResource(R.drawable.goto_home);
		findViewById(R.id.btnOption).setOnClickListener(this);
	}

	private void initHandler() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.tvTab1).setOnClickListener(this);
		findViewById(R.id.tvTab2).setOnClickListener(this);
	}

	public void initView() {
		secSep1 = (LinearLayout) findViewById(R.id.secSep1);
		secSep2 = (LinearLayout) findViewById(R.id.secSep2);
	}

	/**
	 * Resets both tab labels to gray1, then highlights the chosen one and shows its separator. For
	 * example, changeTab(1) colours tvTab2 with app_main_color, shows secSep2 and hides secSep1.
	 * Other values change nothing.
	 */
	protected void changeTab(int tab) {
		if (tab==0 || tab==1) {
			((TextView) findViewById(R.id.tvTab1)).setTextColor(getResources().getColor(R.color.gray1));
			((TextView) findViewById(R.id.tvTab2)).setTextColor(getResources().getColor(R.color.gray1));
		}

		if (tab==TAB_1) {
			secSep1.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab1)).setTextColor(getResources().getColor(R.color.app_main_color));
			secSep2.setVisibility(View.INVISIBLE);
		}
		else if (tab==TAB_2) {
			secSep1.setVisibility(View.INVISIBLE);
			secSep2.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvTab2)).setTextColor(getResources().getColor(R.color.app_main_color));
		}
	}

	/**
	 * The message carries only "type" and "state". On state 1000 the data is read from myglobal,
	 * and status_API is reset to "" so that a stale result is not read again.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			int state = msg.getData().getInt("state");

			switch (type) {
			case 90: //query drug store nearby
				if (state==1001) {
					// nothing
				}
				else if (state==1002) {
					Toast.makeText(mContext, "不能收取数据。", Toast.LENGTH_SHORT).show();
				}
				else if (state==1000){
					String retVal = myglobal.status_API;
					myglobal.status_API = "";

					if (retVal.equals("1")) {
						// Appends to arrayNeighboard, replaces arrayNeighboard1, then empties the
						// global list so the next reply starts fresh.
						arrayNeighboard.addAll(myglobal.arrayDrugStore);

						arrayNeighboard1.clear();
						arrayNeighboard1.addAll(myglobal.arrayDrugStore);

						myglobal.arrayDrugStore.clear();
						// Posting defers drawing until this message has been handled, and runs it
						// on the handler's thread.
						handler.post(new Runnable(){
							@Override
							public void run() {
								addOverlay();
							}
						});
					}

					break;
				}

				break;
			}
		}
	};

	/**
	 * Needs myglobal.locData to be set. It is called only after a fix arrives or when a cached
	 * location is found. The installId comes from the stored history value "getuiCID".
	 */
	private void getNeighboards() {
		MyHttpConnection con = new MyHttpConnection();
		RequestParams	params = new RequestParams();
		params.put("userIdx", myglobal.user.getUserIdx());
		String	getuiCID = myglobal.readHistory("getuiCID");
		params.put("installId", getuiCID);
		params.put("curLong", String.valueOf(myglobal.locData.longitude));
		params.put("curLat", String.valueOf(myglobal.locData.latitude));
		con.post(mContext, 90, params, handler);
	}

	/**
	 * Adds one non-draggable marker per store in arrayNeighboard1, with zIndex -9 and a bundle
	 * whose name and idx the marker click listener reads back.
	 */
	private void addOverlay(){
			// Latitude and longitude are parsed from strings. A store whose value fails to parse
			// is skipped, and the other stores still get markers.
			for (int i=0; i<arrayNeighboard1.size(); i++) {
			try{
				double lat = Double.valueOf (arrayNeighboard1.get(i).getDrugLat());
				double lon = Double.valueOf(arrayNeighboard1.get(i).getDrugLong());
				LatLng latLon = new LatLng(lat, lon);

				Bundle  bundle = new Bundle();
				bundle.putString("name", arrayNeighboard1.get(i).getName());
				bundle.putString("idx", arrayNeighboard1.get(i).getDrugIdx());
				OverlayOptions ooA = new MarkerOptions()
						.position(latLon)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.checkin_map_mark))
						.zIndex(-9).draggable(false)
						.extraInfo(bundle);
				mBaiduMap.addOverlay(ooA);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnBack:
		{
			finish();
			break;
		}

		case R.id.tvTab1:
		{
			changeTab(TAB_1);
			// Does nothing more until myglobal.locData has been set.
			if (myglobal.locData==null) {
				break;
			}
			LatLng pos = new LatLng(myglobal.locData.latitude, myglobal.locData.longitude);
			MapStatusUpdate uZoom = MapStatusUpdateFactory.newLatLngZoom(pos, 14);
			mBaiduMap.animateMapStatus(uZoom);
			break;
		}

		case R.id.tvTab2:
		{
			changeTab(TAB_2);

			// Loads the provinces through getCitys(0), then the cities of the first province, then
			// the towns of the first city, so the picker opens at the first entries. If a list is
			// empty the exception leaves townID as it was.
			myglobal.arrayCity1.clear();
			myglobal.arrayCity2.clear();
			myglobal.arrayCity3.clear();

			myglobal.arrayCity1 = MyGlobal.getCitys(0);

			if (myglobal.arrayCity1.size()>0) {
				myglobal.arrayCity2 = myglobal.getCitys((int) myglobal.arrayCity1.get(0).getAreaIdx());

				if (myglobal.arrayCity2.size()>0) {
					myglobal.arrayCity3 = myglobal.getCitys((int) myglobal.arrayCity2.get(0).getAreaIdx());
				}
			}

			try {
				myglobal.townID = MyGlobal.getInstance().arrayCity3.get(0).getAreaIdx();
			}catch(Exception ex) {}

			// Passes this activity as the dialog's listener, so its OK button arrives here as
			// btn_ok_alert.
			dlg = new TransQuestionDialog(this, "city_select", this);
			dlg.show();
			break;
		}

		// The pickers are 1-based, so np1 = 3 selects arrayCity1.get(2). The names are filled in
		// order, so if one index fails the later names stay "" and townID stays -1.
		case R.id.btn_ok_alert: //city selection confirm
			int input_pro = dlg.np1.getValue();
			int input_city = dlg.np2.getValue();
			int input_town = dlg.np3.getValue();

			String province = "";
			String city = "";
			String town = "";

			myglobal.townID = -1;
			try {
				province = myglobal.arrayCity1.get(input_pro-1).getAreaName();
				city = myglobal.arrayCity2.get(input_city-1).getAreaName();
				town = myglobal.arrayCity3.get(input_town-1).getAreaName();
				myglobal.townID = myglobal.arrayCity3.get(input_town-1).getAreaIdx();
			}catch(Exception ex){		}

			dlg.dismiss();

			MyHttpConnection con = new MyHttpConnection();
			RequestParams	params = new RequestParams();
			params.put("userIdx", myglobal.user.getUserIdx());
			String	getuiCID = myglobal.readHistory("getuiCID");
			params.put("installId", getuiCID);
			// The address is the three names joined by commas, for example "A,B,C". It becomes
			// "A,," if the city lookup failed.
			params.put("drugAddress", province+","+city+","+town);
			con.post(mContext, 90, params, handler);

			// Searches the first page for the town name within the chosen city. onGetPoiResult
			// then moves the map to the first hit.
			mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(town).pageNum(0));
			break;

		case R.id.btnOption:
			// home page option.
			myglobal.saveHistory("main_tab_index", "2000");
			final Intent intent = new Intent(
					"com.yisheng.goto.home.page.finish");
			mContext.sendBroadcast(intent);
			finish();
			break;
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or RESULT_NOT_FOUND shows a toast and, when a town was chosen, deletes
		// that town's row from tb_area and resets townID to -1.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Toast.makeText(ActivityDrugSearch.this, "未找到结果", Toast.LENGTH_LONG)
			.show();
			if (myglobal.townID!=-1) {
				String sqlStr =  "DELETE FROM tb_area WHERE areaIdx="+myglobal.townID;
				myglobal.dbAdp.execRawQuery(sqlStr);
				myglobal.townID = -1;
			}
			return;
		}
		// On success it hides any info window and pans to the first POI. newLatLng keeps the
		// current zoom. Other error codes, including the ambiguous keyword case, change nothing.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mBaiduMap.hideInfoWindow();
			if (result.getAllPoi().size()>0) {
				LatLng latLng = result.getAllPoi().get(0).location;
				MapStatusUpdate uPos = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(uPos);
			}

			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
		}
	}

	/**
	 * Shows the place's name and address in a toast, or a not-found message when the error is
	 * anything but NO_ERROR.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ActivityDrugSearch.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
			.show();
		} else {
			Toast.makeText(ActivityDrugSearch.this,
					result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
