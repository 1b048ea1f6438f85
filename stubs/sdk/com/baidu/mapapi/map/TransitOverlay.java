// Stand-in for the Baidu map SDK's TransitOverlay: keeps the latitude/longitude span of a transit plan.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TransitOverlay extends RouteOverlay {

	public TransitOverlay(Activity activity, MapView mapView) {
		super(activity, mapView);
	}

	public void setData(MKTransitRoutePlan plan) {
		setData((MKRoute) null);
		if (plan != null) {
			GeoPoint[] points = new GeoPoint[plan.getNumRoute() * 2];
			for (int i = 0; i < plan.getNumRoute(); i++) {
				points[2 * i] = plan.getRoute(i).getStart();
				points[2 * i + 1] = plan.getRoute(i).getEnd();
			}
			span(points);
		}
	}
}
