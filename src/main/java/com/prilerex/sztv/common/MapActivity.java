/*
 * Base class for map screens built on the Baidu map SDK. A subclass assigns mMapView and then
 * calls three setup methods. initMapView centres the map and reports finished moves. initLoc
 * starts location updates. initMkSearch sets up geocoding, POI and route queries; any search
 * method also creates it on demand. Address and POI results go to abstract hooks, while route
 * results are drawn here one route at a time, with a toast when nothing is found. The lifecycle
 * overrides pause, resume and release the map, the search and the location client.
 */
package com.prilerex.sztv.common;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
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
import com.prilerex.sztv.util.BaiduMapUtil;

/**
 * 地图页面基类：地图、定位和检索。子类给 mMapView 赋值后调用 initMapView / initLoc / initMkSearch。
 */
public abstract class MapActivity extends BaseActivity {

	/**
	 * Every route search limits both ends to this city.
	 */
	private static final String CITY = "苏州";

	protected MapView mMapView;
	protected MapController mMapController;
	protected MKSearch mMkSearch;
	protected LocationClient mLocClient;
	/**
	 * Shared by the listener and the location overlay and updated in place on each fix.
	 */
	protected LocationData locData = new LocationData();
	protected MyLocationOverlay mLocationOverlay;
	/** 为 true 时下一次定位结果由子类处理（子类处理后清除） */
	protected boolean mLocationFlag = true;
	/**
	 * The single route now drawn; showRoute replaces it.
	 */
	private RouteOverlay mRouteOverlay;

	/** 地图停止移动 */
	protected abstract void onMoveFinish();

	/** 反地理编码结果 */
	protected abstract void getAddrResult(MKAddrInfo res, int error);

	/** POI 检索结果 */
	protected abstract void getPoiResult(MKPoiResult res, int type, int error);

	/** 定位结果 */
	protected abstract void receiveLoction(BDLocation location);

	/**
	 * Null fixes are ignored. Otherwise position, accuracy radius and direction are copied into
	 * locData, and the overlay is refreshed when present. receiveLoction is then called for every
	 * fix, whatever mLocationFlag says.
	 */
	private final BDLocationListener mLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			if (mLocationOverlay != null) {
				mLocationOverlay.setData(locData);
				mMapView.refresh();
			}
			receiveLoction(location);
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	};

	/** 设置中心点；地图上松手时回调 onMoveFinish */
	protected void initMapView(GeoPoint center, boolean builtInZoomControls) {
		// mMapView must already be assigned, or this throws NullPointerException.
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(builtInZoomControls);
		mMapController.enableClick(true);
		// The map opens at zoom 14 around center.
		mMapController.setZoom(14);
		mMapController.setCenter(center);
		mMapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any release, a tap as well as a drag, counts as a finished move; returning false
				// leaves the map free to handle the gesture.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onMoveFinish();
				}
				return false;
			}
		});
	}

	/** 开始定位；showMyLocation 时在地图上显示当前位置 */
	protected void initLoc(boolean showMyLocation) {
		// The overlay needs the map view; without it, location still runs but nothing is drawn.
		if (showMyLocation && mMapView != null) {
			mLocationOverlay = new MyLocationOverlay(mMapView);
			mLocationOverlay.setData(locData);
			mMapView.getOverlays().add(mLocationOverlay);
			mMapView.refresh();
		}
		mLocClient = BaiduMapUtil.getLocationClient(mLocationListener);
		mLocClient.start();
	}

	/** 重新定位，结果交给 receiveLoction 处理 */
	protected void requestLoc() {
		// The flag is set before the request so the subclass treats the next fix as requested;
		// with no started client only the flag changes.
		mLocationFlag = true;
		if (mLocClient != null) {
			mLocClient.requestLocation();
		}
	}

	protected void modifyLocationOverlayIcon(Drawable marker) {
		if (mLocationOverlay != null) {
			mLocationOverlay.setMarker(marker);
			mMapView.refresh();
		}
	}

	protected void initMkSearch() {
		mMkSearch = new MKSearch();
		mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {
			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {
				getAddrResult(result, error);
			}

			@Override
			public void onGetPoiResult(MKPoiResult result, int type, int error) {
				getPoiResult(result, type, error);
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
				// Driving and walking show route 0 of plan 0 only; transit also checks that at
				// least one plan exists.
				if (error == 0 && result != null) {
					RouteOverlay overlay = new RouteOverlay(MapActivity.this, mMapView);
					overlay.setData(result.getPlan(0).getRoute(0));
					showRoute(overlay, result.getStart().pt);
				} else {
					showNoResult();
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
				if (error == 0 && result != null && result.getNumPlan() > 0) {
					TransitOverlay overlay = new TransitOverlay(MapActivity.this, mMapView);
					overlay.setData(result.getPlan(0));
					showRoute(overlay, result.getStart().pt);
				} else {
					showNoResult();
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
				if (error == 0 && result != null) {
					RouteOverlay overlay = new RouteOverlay(MapActivity.this, mMapView);
					overlay.setData(result.getPlan(0).getRoute(0));
					showRoute(overlay, result.getStart().pt);
				} else {
					showNoResult();
				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int error) {
			}
		});
	}

	/** 换下上一条路线，缩放到新路线并移到起点 */
	private void showRoute(RouteOverlay overlay, GeoPoint start) {
		// Removing the old overlay first keeps a single route on the map; on the first call there
		// is none to remove.
		mMapView.getOverlays().remove(mRouteOverlay);
		mRouteOverlay = overlay;
		mMapView.getOverlays().add(overlay);
		// Zooms to fit the route's span and then pans to its start point.
		mMapView.getController().zoomToSpan(overlay.getLatSpanE6(), overlay.getLonSpanE6());
		mMapView.getController().animateTo(start);
		mMapView.refresh();
	}

	private void showNoResult() {
		Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
	}

	private MKPlanNode planNode(GeoPoint pt) {
		MKPlanNode node = new MKPlanNode();
		node.pt = pt;
		return node;
	}

	protected void drivingSearch(GeoPoint start, GeoPoint end) {
		// Creates the search on first use when initMkSearch was never called.
		if (mMkSearch == null) {
			initMkSearch();
		}
		mMkSearch.setDrivingPolicy(0);
		mMkSearch.drivingSearch(CITY, planNode(start), CITY, planNode(end));
	}

	protected void transitSearch(GeoPoint start, GeoPoint end) {
		if (mMkSearch == null) {
			initMkSearch();
		}
		mMkSearch.setTransitPolicy(4);
		mMkSearch.transitSearch(CITY, planNode(start), planNode(end));
	}

	protected void walkingSearch(GeoPoint start, GeoPoint end) {
		if (mMkSearch == null) {
			initMkSearch();
		}
		mMkSearch.walkingSearch(CITY, planNode(start), CITY, planNode(end));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mMapView != null) {
			// The map is paused before the activity's own pause and resumed after it in onResume.
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mMapView != null) {
			mMapView.destroy();
		}
		if (mMkSearch != null) {
			mMkSearch.destory();
			// Nulled so a later search would build a new instance.
			mMkSearch = null;
		}
		if (mLocClient != null) {
			// Stops updates so the listener no longer fires after destroy.
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
