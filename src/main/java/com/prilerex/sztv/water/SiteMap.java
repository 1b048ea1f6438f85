/*
 * Plots every payment site from the list held in MyApplication as a marker on one overlay and
 * shows a name-and-address popup when a marker is tapped. Markers are added in list order, so a
 * tapped marker's index is also its position in the shared list, which the popup uses to look the
 * site up. A button asks for a location fix, and the first fix received recentres the map.
 */
package com.prilerex.sztv.water;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.prilerex.sztv.water.model.SiteImp;

public class SiteMap extends MapActivity {

	private GeoPoint point;

	private MyOverItemT mOverlay = null;
	private PopupOverlay pop = null;
	
	MyApplication app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInitLayout(R.layout.water_sitemap);
		setSecondLayout();
		setTitle("缴费网点");
			
		app = (MyApplication) getApplicationContext();

		Button btn = (Button) findViewById(R.id.ui_show_local_bt);

		mMapView = (MapView) findViewById(R.id.main_mapView);
		// Fixed initial centre in microdegrees, kept in point and shown until a fix arrives.
		point = new GeoPoint(31298861, 120585319);
		initMapView(point, true);
		initLoc(true);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLoc();
			}
		});

		pop = new PopupOverlay(mMapView, null);

		Drawable mBicycleMarker = getResources().getDrawable(
				R.drawable.da_marker_green);

		mBicycleMarker.setBounds(0, 0, mBicycleMarker.getIntrinsicWidth(),
				mBicycleMarker.getIntrinsicHeight());

		mOverlay = new MyOverItemT(mBicycleMarker, mMapView);
		// With no list in the application object the overlay is still added, but empty, so the map
		// shows no sites.
		if(app.getWaterSiteimp()!=null){
			for(SiteImp site:app.getWaterSiteimp()){
				// Coordinates are scaled to microdegrees and truncated, e.g. 120.1234567 becomes
				// 120123456.
				GeoPoint p = new GeoPoint((int)(site.getP_Lat()*1E6), (int)(site.getP_Lng()*1E6));
				OverlayItem item = new OverlayItem(p, site.getP_PiontName(), "");
				mOverlay.addItem(item);
			}
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
	}

	

	class MyOverItemT extends ItemizedOverlay<OverlayItem> {

		public MyOverItemT(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// Any map tap hides the open popup; returning false leaves the tap to other handlers.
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
			// index serves as a list position only while the shared list is the one the markers
			// were built from.
			ct.setText(app.getWaterSiteimp().get(index).getP_PiontName());
			String m_content = app.getWaterSiteimp().get(index).getP_PiontAddress();
			// Addresses over 12 characters are split, with the first 12 on one line and the rest
			// on the second; otherwise the second line is hidden.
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
		// Recentres only while mLocationFlag is true and then clears it, so only one fix moves the
		// map.
		if (mLocationFlag) {
            Log.d("LocationOverlay", "receive location, animate to it");
            mMapView.getController().animateTo(new GeoPoint(
                    (int) (location.getLatitude() * 1e6),
                    (int) (location.getLongitude() * 1e6)));
            mMapView.refresh();
            mLocationFlag = false;
        }
	}



	@Override
	protected void getPoiResult(MKPoiResult res, int arg1, int error) {
		
	}
}
