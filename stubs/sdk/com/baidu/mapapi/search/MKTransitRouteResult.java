// Stand-in for the Baidu search SDK's MKTransitRouteResult: the plans of a transit search.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {

	private final MKPlanNode start;
	private final MKTransitRoutePlan[] plans;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan... plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public int getNumPlan() {
		return plans.length;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans[index];
	}
}
