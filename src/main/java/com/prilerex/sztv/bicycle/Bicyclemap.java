/*
 * On start, it centers the map on a fixed point, adds one marker overlay and starts locating. The
 * first accepted location fix moves the map, fetches nearby stations on a background thread and
 * posts the result to the main-thread Handler. There, showBicycles fills the markers and the list.
 * Tapping a row pans to that station, and the refresh button asks for a new location.
 */
package com.prilerex.sztv.bicycle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.subway.util.RestService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共自行车：定位后在地图和列表上显示附近的站点及可借车辆
 */
public class Bicyclemap extends MapActivity {

	private static final String CITY_ID = "1";
	private static final String CITY_NAME = "苏州";
	/** 搜索半径（米） */
	private static final String DISTANCE = "2000";
	/**
	 * The request asks for page "1" with this size, and later pages are never requested.
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Created during field initialization on the UI thread, so runnables posted from the worker
	 * thread run on the main thread.
	 */
	private Handler mHandler = new Handler();
	private ItemizedOverlay<OverlayItem> mOverlay;
	private TextView mCountText;
	private ListView mListView;
	private List<PublicBicycleListImp.Bicycle> mBicycles = new ArrayList<PublicBicycleListImp.Bicycle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.bicycle_map);
		setTitle("公共自行车");
		setRightBtn("刷新");
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLoc();
			}
		});
		mCountText = (TextView) findViewById(R.id.bicycle_count);
		mListView = (ListView) findViewById(R.id.bicycle_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses mBicycles, which showBicycles replaces together with the adapter rows, so
				// positions match the last displayed result.
				mMapController.animateTo(point(mBicycles.get(position).getLat(), mBicycles.get(position).getLng()));
			}
		});
		mMapView = (MapView) findViewById(R.id.bicycle_map_view);
		initMapView(point(31.2990, 120.5853), true);
		mOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.bicycle_marker), mMapView);
		mMapView.getOverlays().add(mOverlay);
		initLoc(true);
	}

	private static GeoPoint point(double lat, double lng) {
		// Converts degrees to the integer microdegrees GeoPoint takes, truncating; for example,
		// 31.2990 becomes 31299000.
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	@Override
	protected void receiveLoction(final BDLocation location) {
		// Only a location that arrives while mLocationFlag is set is used. Clearing the flag makes
		// later fixes return here until something sets it again.
		if (!mLocationFlag) {
			return;
		}
		mLocationFlag = false;
		mMapController.animateTo(point(location.getLatitude(), location.getLongitude()));
		new Thread() {
			@Override
			public void run() {
				final PublicBicycleListImp result = RestService.selectPubicBicycleList(CITY_ID, CITY_NAME, DISTANCE,
						String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "1",
						String.valueOf(PAGE_SIZE), Bicyclemap.this);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showBicycles(result);
					}
				});
			}
		}.start();
	}

	private void showBicycles(PublicBicycleListImp result) {
		// A null result or any status other than 1 keeps the old markers and list and only shows a
		// toast.
		if (result == null || result.getStatus() != 1) {
			StaticMethod.showToast(this, Constant.NetworkFeedback.NETWORK_FAILED.getValue());
			return;
		}
		mBicycles = result.getList();
		mOverlay.removeAll();
		List<String> rows = new ArrayList<String>();
		for (PublicBicycleListImp.Bicycle b : mBicycles) {
			mOverlay.addItem(new OverlayItem(point(b.getLat(), b.getLng()), b.getName(), b.getAddress()));
			// The free slots are capacity minus bikes; for example, capacity 30 with 12 bikes
			// shows 可还 18.
			rows.add(b.getName() + "  " + b.getDistance() + "米\n可借 " + b.getBikes() + "  可还 "
					+ (b.getCapacity() - b.getBikes()));
		}
		mMapView.refresh();
		// The header uses result.getCount, not the size of the loaded list.
		mCountText.setText(mBicycles.isEmpty() ? "附近" + DISTANCE + "米内没有自行车站点" : "附近共有 " + result.getCount() + " 个站点");
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected void onMoveFinish() {
	}

	@Override
	protected void getAddrResult(MKAddrInfo res, int error) {
	}

	@Override
	protected void getPoiResult(MKPoiResult res, int type, int error) {
	}
}
