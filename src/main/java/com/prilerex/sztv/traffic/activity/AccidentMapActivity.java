/*
 * Shows a map point passed in through the launching Intent and, in its non-static mode, routes the
 * user there from their current position with Baidu map search. onCreate reads lat, lng, name,
 * address and a static flag. In static mode the given point is marked as the current location and
 * the guide and locate buttons are hidden. Otherwise location and route search are set up and the
 * point becomes the target marker. The location callback stores the device position and redraws
 * the markers. The guide button then asks for driving, transit or walking and passes both points
 * to MKSearch, whose callbacks replace the map's overlays with the returned route.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.util.BaiduMapUtil;

/**
 * 事故详情地图页面
 * 
 */
public class AccidentMapActivity extends Activity implements View.OnClickListener {
	// Context
	private Context mContext;
	// View
	private TextView tv_title;
	private MapView mMapView;
	private Button btn_guide;
	private Button btn_location;
	// Overlay
	private MapOverlayItem mOverlay;
	/**
	 * Kept so addOverlay can redraw both markers whenever either changes; each stays null until
	 * its add method runs.
	 */
	private OverlayItem currentItem;
	private OverlayItem targetItem;
	// Define the longitude and latitude
	private double currentLat;
	/**
	 * Together with currentLat, holds the device position in degrees, which stays 0 until a fix
	 * arrives; onClick treats a zero coordinate as no fix yet.
	 */
	private double currentLng;
	private double targetLat;
	private double targetLng;
	// MapController
	private MapController mMapController;
	// BDLocationClient
	private LocationClient mLocClient;
	// Dialog
	private AlertDialog guideSelectDialog = null;

	/**
	 * Set by the locate button so the next fix also recentres the map; addCurrentOverlay clears it
	 * once used, so later fixes only move the marker.
	 */
	private boolean isRequestLocation = false;

	/**
	 * 根据传入的经纬度配置地图
	 * 
	 * @param point
	 */
	private void initMapView(GeoPoint point) {
		// 实例化地图控制者
		mMapController = mMapView.getController();
		// 根据传入的经纬度定位
		if (point != null) {
			// 设置传入的经纬度
			mMapView.getController().setCenter(point);
		}
		// 设置是否可以缩放
		mMapView.setBuiltInZoomControls(true);
		// 设置是否支持点击事件
		mMapView.getController().enableClick(true);
		// 设置地图初始缩放比例
		mMapView.getController().setZoom(15);
		mMapController.setCompassMargin(20, 40);
	}

	/**
	 * Only creates the client; fetching begins when onResume or a button starts it, and the
	 * callback stops it after the first usable fix.
	 */
	private void initLoc() {
		mLocClient = BaiduMapUtil.getLocationClient(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}

			@Override
			public void onReceiveLocation(BDLocation arg0) {
				// A latitude of exactly 0 is taken as no fix and ignored, so the client keeps
				// running until a real position comes in.
				if (arg0 != null && arg0.getLatitude() != 0) {
					// 记录当前经纬度
					currentLat = arg0.getLatitude();
					currentLng = arg0.getLongitude();
					// 添加当前覆盖物
					addCurrentOverlay("");
					// 停止拉取位置
					mLocClient.stop();
				}
			}
		});
	}

	/**
	 * One listener serves all route searches, and only the driving, transit and walking callbacks
	 * act. Each draws the first plan, and for driving and walking that plan's first route, when
	 * the code is 0 and the result is non-null; otherwise it shows a not-found toast. Drawing
	 * clears every overlay, so the markers disappear until addOverlay runs again.
	 */
	protected void initMkSearch() {
		mMkSearch = new MKSearch();
		mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				if (arg1 == 0 && arg0 != null) {
					// 创建
					RouteOverlay mRouteOverlay = new RouteOverlay(
							AccidentMapActivity.this, mMapView);
					// 设置数据
					mRouteOverlay.setData(arg0.getPlan(0).getRoute(0));
					// 清除地图上所有覆盖物
					mMapView.getOverlays().clear();
					// 添加路线
					mMapView.getOverlays().add(mRouteOverlay);
					// 刷新覆盖物
					mMapView.refresh();
					// 缩放地图使路线于可视区域
					mMapView.getController().zoomToSpan(
							mRouteOverlay.getLatSpanE6(),
							mRouteOverlay.getLonSpanE6());
					// 移动地图到起点。
					mMapView.getController().animateTo(arg0.getStart().pt);
				} else {
					showToast("抱歉，未找到结果");
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				// TransitOverlay takes the whole first plan, while the driving and walking
				// overlays take a single route.
				if (arg1 == 0 && arg0 != null) {
					// 创建
					TransitOverlay transitOverlay = new TransitOverlay(
							AccidentMapActivity.this, mMapView);
					// 设置数据
					transitOverlay.setData(arg0.getPlan(0));
					// 清除地图上所有覆盖物
					mMapView.getOverlays().clear();
					// 添加路线
					mMapView.getOverlays().add(transitOverlay);
					// 刷新覆盖物
					mMapView.refresh();
					// 缩放地图使路线于可视区域
					mMapView.getController().zoomToSpan(
							transitOverlay.getLatSpanE6(),
							transitOverlay.getLonSpanE6());
					// 移动地图到起点。
					mMapView.getController().animateTo(arg0.getStart().pt);
				} else {
					showToast("抱歉，未找到结果");
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				if (arg1 == 0 && arg0 != null) {
					// 创建
					RouteOverlay mRouteOverlay = new RouteOverlay(
							AccidentMapActivity.this, mMapView);
					// 设置数据
					mRouteOverlay.setData(arg0.getPlan(0).getRoute(0));
					// 清除地图上所有覆盖物
					mMapView.getOverlays().clear();
					// 添加路线
					mMapView.getOverlays().add(mRouteOverlay);
					// 刷新覆盖物
					mMapView.refresh();
					// 缩放地图使路线于可视区域
					mMapView.getController().zoomToSpan(
							mRouteOverlay.getLatSpanE6(),
							mRouteOverlay.getLonSpanE6());
					// 移动地图到起点。
					mMapView.getController().animateTo(arg0.getStart().pt);
				} else {
					showToast("抱歉，未找到结果");
				}
			}
		});
	}

	/**
	 * 添加当前位置覆盖物
	 * 
	 * @param snippet
	 */
	private void addCurrentOverlay(String snippet) {
		// Degrees are scaled to integer microdegrees for GeoPoint, so a latitude of 31.3 becomes
		// 31300000; the cast truncates toward zero.
		GeoPoint point = new GeoPoint((int) (currentLat * 1E6),
				(int) (currentLng * 1E6));
		currentItem = new OverlayItem(point, "当前位置", snippet);
		Drawable drawable = getResources().getDrawable(
				R.drawable.traffic_current_location);
		currentItem.setMarker(drawable);
		currentItem.setAnchor(1);
		// Only a fix requested through the locate button moves the camera; fixes started by
		// onResume leave the view where it is.
		if (isRequestLocation) {
			mMapView.getController().setCenter(point);
			mMapView.getController().animateTo(point);
			isRequestLocation = false;
		}
		addOverlay();
	}

	/**
	 * Uses the red marker, with the passed name as title and the address as snippet; a non-empty
	 * snippet is what lets a tap show the popup.
	 */
	private void addTargetOverlay(String title, String snippet) {
		GeoPoint point = new GeoPoint((int) (targetLat * 1E6),
				(int) (targetLng * 1E6));
		targetItem = new OverlayItem(point, title, snippet);
		Drawable drawable = getResources().getDrawable(
				R.drawable.da_marker_red);
		targetItem.setMarker(drawable);
		targetItem.setAnchor(1);
		addOverlay();
	}

	/**
	 * Rebuilds the overlay from both markers on each call, so neither marker is duplicated;
	 * clearing the map's overlays also drops any route drawn earlier.
	 */
	private void addOverlay() {
		mOverlay.removeAll();
		if (currentItem != null) {
			mOverlay.addItem(currentItem);
		}
		if (targetItem != null) {
			mOverlay.addItem(targetItem);
		}
		mMapView.getOverlays().clear();
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_accident_map);
		mContext = this;
		findView();
		// 接收传值
		Intent intent = getIntent();
		// Missing extras default to 0.0, which puts the point at latitude 0, longitude 0.
		double lat = intent.getDoubleExtra("lat", 0.0);
		double lng = intent.getDoubleExtra("lng", 0.0);
		String title = intent.getStringExtra("name");
		String address = intent.getStringExtra("address");
		boolean isStatic = intent.getBooleanExtra("static", false);

		// 设置地图
		initMapView(new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)));
		// Default marker for the overlay; both items set their own marker, so this one is not what
		// they display.
		mOverlay = new MapOverlayItem(getResources().getDrawable(
				R.drawable.da_marker_red), mMapView);

		if (isStatic) {
			// 静态地图的情况
			currentLat = lat;
			currentLng = lng;
			addCurrentOverlay(address);
			btn_guide.setVisibility(View.GONE);
			btn_location.setVisibility(View.GONE);
			tv_title.setText("当前位置");
		} else {
			// 动态地图的情况
			initLoc();
			initMkSearch();
			// 设置位置
			targetLat = lat;
			targetLng = lng;
			// title is null when the name extra is missing, and it is used for both the marker
			// title and the header text.
			addTargetOverlay(title, address);
			tv_title.setText(title);
		}
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		mMapView = (MapView) findViewById(R.id.traffic_mapView);
		btn_guide = (Button) findViewById(R.id.btn_start_guide);
		btn_guide.setOnClickListener(this);
		btn_location = (Button) findViewById(R.id.btn_start_loc);
		btn_location.setOnClickListener(this);
		((Button) findViewById(R.id.left_btn)).setOnClickListener(this);
	}

	private void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_start_guide:
			// Zero on either coordinate means no fix yet: the user is told to wait, and location
			// is restarted if an earlier fix stopped it. mLocClient exists only in non-static
			// mode, where this button is visible.
			if (currentLat == 0 || currentLng == 0) {
				new AlertDialog.Builder(mContext).setMessage("请等待定位完成")
						.setPositiveButton("确定", null).show();
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
				break;
			}
			// The dialog is built once and reused; its listener reads the coordinate fields at
			// click time, so a newer fix is still used.
			if (guideSelectDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("选择交通方式");
				builder.setItems(new String[] { "驾车", "公交", "步行" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								GeoPoint start = new GeoPoint(
										(int) (currentLat * 1E6),
										(int) (currentLng * 1E6));
								GeoPoint end = new GeoPoint(
										(int) (targetLat * 1E6),
										(int) (targetLng * 1E6));
								// which follows the item order: 0 is driving, 1 is transit and 2
								// is walking.
								switch (which) {
								case 0:
									drivingSearch(start, end);
									break;
								case 1:
									transitSearch(start, end);
									break;
								case 2:
									walkingSearch(start, end);
									break;
								}
							}
						});
				guideSelectDialog = builder.create();
			}
			guideSelectDialog.show();
			break;
		case R.id.btn_start_loc:
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}
			// In static mode mLocClient is null, but this button is hidden there, so this branch
			// runs only in non-static mode.
			isRequestLocation = true;
			showToast("正在更新您的位置，请稍后...");
			break;
		}
	}

	private void drivingSearch(GeoPoint start, GeoPoint end) {
		MKPlanNode mStart = new MKPlanNode();
		mStart.pt = start;
		MKPlanNode mEnd = new MKPlanNode();
		mEnd.pt = end;
		mMkSearch.setDrivingPolicy(0);
		mMkSearch.drivingSearch("苏州", mStart, "苏州", mEnd);
	}

	private void transitSearch(GeoPoint start, GeoPoint end) {
		MKPlanNode mStart = new MKPlanNode();
		mStart.pt = start;
		MKPlanNode mEnd = new MKPlanNode();
		mEnd.pt = end;
		mMkSearch.setTransitPolicy(4);
		// 改进：这里应该根据城市ID自动获取。
		mMkSearch.transitSearch("苏州", mStart, mEnd);
	}

	protected void walkingSearch(GeoPoint start, GeoPoint end) {
		MKPlanNode mStart = new MKPlanNode();
		mStart.pt = start;
		MKPlanNode mEnd = new MKPlanNode();
		mEnd.pt = end;
		mMkSearch.setDrivingPolicy(0);
		mMkSearch.walkingSearch("苏州", mStart, "苏州", mEnd);
	}

	protected MKSearch mMkSearch;

	/**
	 * 自定义覆盖物
	 * 
	 */
	class MapOverlayItem extends ItemizedOverlay<OverlayItem> {
		/**
		 * One popup is reused for every marker tap, and tapping the map itself hides it.
		 */
		private PopupOverlay pop = new PopupOverlay(mMapView, null);

		public MapOverlayItem(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		// 点击自定义Item时回调，index为点击的Item的index
		@Override
		public boolean onTap(int index) {
			// 获取被点击的Item
			OverlayItem item = getItem(index);
			GeoPoint pt = item.getPoint();
			// 移动到该点
			mMapView.getController().animateTo(pt);
			// 重新设定zoom等级
			mMapView.getController().setZoom(17);
			// 获取摘要
			String snippet = item.getSnippet();
			// A marker with an empty snippet only recentres and zooms, so the current-location
			// marker added by the location callback with an empty snippet never shows a popup.
			if (!TextUtils.isEmpty(snippet)) {
				// 可以根据需要定自定格式..
				String title = item.getTitle();
				// 为自定义布局设置数据
				View mPopView = getLayoutInflater().inflate(
						R.layout.traffic_map_popup, null);
				TextView tv_name = (TextView) mPopView
						.findViewById(R.id.tv_name);
				TextView tv_address = (TextView) mPopView
						.findViewById(R.id.tv_address);
				tv_name.setText(title);
				tv_address.setText(snippet);
				// 显示
				pop.showPopup(mPopView, item.getPoint(), 20);
			}
			return true;
		}

		// 用户点击地图时回调，pt为点击的地图点的GeoPoint
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				// 关闭View
				pop.hidePop();
			}
			return super.onTap(pt, mMapView);
		}
	}

	@Override
	protected void onResume() {
		// Starts location each time the activity returns, even after a fix has stopped it, so the
		// current marker can move again; in static mode the client is null and this is skipped.
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		if (mMapView != null) {
			// activity 恢复
			mMapView.onResume();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		// Stops location while the activity is hidden; the map view is paused and resumed together
		// with the activity.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the map view and search objects when the activity ends; both checks skip
		// whichever was never created.
		if (mMapView != null) {
			// activity 销毁
			mMapView.destroy();
		}
		if (mMkSearch != null) {
			mMkSearch.destory();
		}
		super.onDestroy();
	}

}
