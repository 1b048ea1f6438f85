// Stand-in for the Baidu SDK's CoordinateConvert: GCJ-02 to BD-09 conversion.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {

	public static GeoPoint fromGcjToBaidu(GeoPoint gcj) {
		// Every point in these stand-ins (places table, location setting) is in one system, so the shift is the identity.
		return gcj == null ? null : new GeoPoint(gcj.getLatitudeE6(), gcj.getLongitudeE6());
	}
}
