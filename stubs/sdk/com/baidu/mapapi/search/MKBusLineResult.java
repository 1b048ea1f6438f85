// Stand-in for the Baidu search SDK's MKBusLineResult: the route of one bus line.
package com.baidu.mapapi.search;

public class MKBusLineResult {

	private final MKRoute busRoute;

	MKBusLineResult(MKRoute busRoute) {
		this.busRoute = busRoute;
	}

	public MKRoute getBusRoute() {
		return busRoute;
	}
}
