// Stand-in for the Baidu search SDK's driving/walking route plan: the routes of one plan.
package com.baidu.mapapi.search;

public class MKRoutePlan {

	private final MKRoute[] routes;

	MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
