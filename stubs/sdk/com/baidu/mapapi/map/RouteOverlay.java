// Stand-in for the Baidu map SDK's RouteOverlay: keeps a route and the latitude/longitude span of its points.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay extends Overlay {

	private int latSpanE6;
	private int lonSpanE6;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		latSpanE6 = 0;
		lonSpanE6 = 0;
		if (route != null) {
			span(route.getStart(), route.getEnd());
		}
	}

	/** Widens the span to cover the points. */
	void span(GeoPoint... points) {
		for (GeoPoint a : points) {
			for (GeoPoint b : points) {
				if (a != null && b != null) {
					latSpanE6 = Math.max(latSpanE6, Math.abs(a.getLatitudeE6() - b.getLatitudeE6()));
					lonSpanE6 = Math.max(lonSpanE6, Math.abs(a.getLongitudeE6() - b.getLongitudeE6()));
				}
			}
		}
	}

	public int getLatSpanE6() {
		return latSpanE6;
	}

	public int getLonSpanE6() {
		return lonSpanE6;
	}
}
