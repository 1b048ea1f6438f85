/*
 * Shows one payment site, chosen by the "num" extra as an index into the site list held in
 * MyApplication, as a single marker on the map, and plans a route to it from the current location
 * fix. The three mode buttons share one listener that recolours them and starts the matching
 * driving, transit or walking search from the base class. Tapping the marker opens a popup with
 * the site's name and address, and tapping elsewhere on the map hides it. The shared list must be
 * filled before this screen opens, since every lookup indexes it with number.
 */
package com.prilerex.sztv.water;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.util.widget.MyApplication;

public class SiteLineActivity extends MapActivity {

	private MyOverItemT mOverlay = null;
	private PopupOverlay pop = null;

	private RadioButton drivebtn;

	private RadioButton transitbtn;

	private RadioButton walkbtn;
	MyApplication app;
	Drawable marker;
	/**
	 * Index into the shared site list; it is 0 when the "num" extra is missing.
	 */
	private int number = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInitLayout(R.layout.water_sitelinemap);
		setSecondLayout();
		setTitle("缴费网点路线");
		Button btn = (Button) findViewById(R.id.ui_show_localLine_bt);
		drivebtn = (RadioButton) findViewById(R.id.driving_button);
		transitbtn = (RadioButton) findViewById(R.id.transit_button);
		walkbtn = (RadioButton) findViewById(R.id.walking_button);
		app = (MyApplication) getApplication();
		Intent intent = getIntent();
		number = intent.getIntExtra("num", 0);
		 
		mMapView = (MapView) findViewById(R.id.main_mapLineView);
		// Fixed initial centre in microdegrees, shown until a location fix moves the view.
		GeoPoint p = new GeoPoint(31298861, 120585319);
		initMapView(p, true);
		initLoc(true);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLoc();
			}
		});

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {

				SearchButtonProcess(v);

			}

		};
		drivebtn.setOnClickListener(clickListener);
		transitbtn.setOnClickListener(clickListener);
		walkbtn.setOnClickListener(clickListener);
		initMkSearch();
		pop = new PopupOverlay(mMapView, null);

		// Bounds are set to the intrinsic size because a Drawable starts with empty bounds and
		// would otherwise draw nothing as the marker.
		Drawable mBicycleMarker = getResources().getDrawable(
				R.drawable.da_marker_green);

		mBicycleMarker.setBounds(0, 0, mBicycleMarker.getIntrinsicWidth(),
				mBicycleMarker.getIntrinsicHeight());

		mOverlay = new MyOverItemT(mBicycleMarker, mMapView);
		// Degrees are scaled to microdegrees and truncated by the cast, e.g. 31.2345678 becomes
		// 31234567.
		GeoPoint point = new GeoPoint((int) (app.getWaterSiteimp()
				.get(number).getP_Lat() * 1E6), (int) (app
				.getWaterSiteimp().get(number).getP_Lng() * 1E6));

		OverlayItem item1 = new OverlayItem(point,app.getWaterSiteimp().get(number)
				.getP_PiontName(), "");
		mOverlay.addItem(item1);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}

	/**
	 * 发起路线规划搜索
	 *
	 * @param v
	 */
	void SearchButtonProcess(View v) {
		// 设置起终点信息
		 GeoPoint point = new GeoPoint((int) (locData.latitude * 1E6),
				            (int) (locData.longitude * 1E6));
				    // The end point is the selected site; the start point just above comes from
				    // the last fix held in locData.
				    GeoPoint ponit2 = new GeoPoint((int)(app.getWaterSiteimp().get(number).getP_Lat()*1E6),(int)(app.getWaterSiteimp().get(number).getP_Lng()*1E6));
		
		// The clicked button takes the cursor colour and the other two opaque grey before its
		// search runs; a view that matches none of the three changes nothing.
		if (drivebtn.equals(v)) {
			drivebtn.setTextColor(getResources().getColor(R.color.cursor));
			transitbtn.setTextColor(0xff666666);
			walkbtn.setTextColor(0xff666666);
			drivingSearch(point, ponit2);
		} else if (transitbtn.equals(v)) {
			drivebtn.setTextColor(0xff666666);
			transitbtn.setTextColor(getResources().getColor(R.color.cursor));
			walkbtn.setTextColor(0xff666666);
			transitSearch(point, ponit2);
		} else if (walkbtn.equals(v)) {

			drivebtn.setTextColor(0xff666666);
			transitbtn.setTextColor(0xff666666);
			walkbtn.setTextColor(getResources().getColor(R.color.cursor));
			walkingSearch(point, ponit2);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onMoveFinish() {
		
	}

	@Override
	protected void getAddrResult(MKAddrInfo res, int error) {
		
	}

	@Override
	protected void receiveLoction(BDLocation location) {
		if (mLocationFlag) {
			// Recentres only while mLocationFlag is true and then clears it, so later fixes leave
			// the map where it is.
			mMapView.getController().animateTo(new GeoPoint((int)(location.getLatitude()*1E6),(int)(location.getLongitude()*1E6)));
			mMapView.refresh();
			mLocationFlag = false;
		}
	}

	@Override
	protected void getPoiResult(MKPoiResult res, int arg1, int error) {
		
	}
	/**
	 * On any message, runs a driving search from the current fix to the selected site.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			
			GeoPoint point = new GeoPoint((int) (locData.latitude * 1E6),
     	            (int) (locData.longitude * 1E6));
     	    // The test uses the scaled latitude, so a latitude of zero or below skips the search.
     	    if ((int) (locData.latitude * 1E6) > 0) {
     	        GeoPoint ponit2 = new GeoPoint((int)(app.getWaterSiteimp().get(number).getP_Lat()*1E6),(int)(app.getWaterSiteimp().get(number).getP_Lng()*1E6));
     	        drivingSearch(point, ponit2);
     	    }
		}
	}
	class MyOverItemT extends ItemizedOverlay<OverlayItem> {

		public MyOverItemT(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Any tap on the map hides an open popup; returning false leaves the tap unconsumed.
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}

		@Override
		protected boolean onTap(int index) {

			OverlayItem item = getItem(index);

			View v = getLayoutInflater().inflate(R.layout.site_map_pop, null);
			TextView ct = (TextView) v.findViewById(R.id.site_title);
			TextView cn = (TextView) v.findViewById(R.id.site_address);
			TextView cn2 = (TextView) v.findViewById(R.id.site_addressend);
			// Looks the site up by number rather than by index; this overlay holds only the
			// selected site, whose index is 0.
			ct.setText(app.getWaterSiteimp().get(number).getP_PiontName());
			String m_content = app.getWaterSiteimp().get(number).getP_PiontAddress();
			// Addresses over 12 characters are split, e.g. 20 characters give 12 on the first line
			// and 8 on the second; shorter ones use one line and hide the second.
			if (m_content.length() > 12) {
				cn.setText(m_content.substring(0, 12));
				cn2.setVisibility(View.VISIBLE);
				cn2.setText(m_content.substring(12, m_content.length()));
			} else {
				cn2.setVisibility(View.GONE);
				cn.setText(m_content);
			}
			pop.showPopup(v, item.getPoint(), 32);
			return true;
		}
	}

}
