// Stand-in for the Baidu search SDK's MKRoute: one straight stretch between two points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

	private final GeoPoint start;
	private final GeoPoint end;
	private final int distance;
	private final String tip;

	MKRoute(GeoPoint start, GeoPoint end, int distance, String tip) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.tip = tip;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getDistance() {
		return distance;
	}

	public String getTip() {
		return tip;
	}
}
