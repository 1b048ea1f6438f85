// Stand-in for the Baidu search SDK's MKDrivingRouteResult: the plans of a driving search.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

	private final MKPlanNode start;
	private final MKRoutePlan[] plans;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan... plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}
}
