// Stand-in for the Baidu search SDK's MKPoiInfo: one place (ePoiType 0 ordinary, 1 bus stop, 2 bus line, 3 subway).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public String name;
	public String address;
	public String uid;
	public GeoPoint pt;
	public int ePoiType;
}
