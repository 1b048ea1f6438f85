// Stand-in for the Baidu search SDK's MKLine: the ride on one line of a transit plan.
package com.baidu.mapapi.search;

public class MKLine {

	private final String tip;
	private final int numViaStops;

	MKLine(String tip, int numViaStops) {
		this.tip = tip;
		this.numViaStops = numViaStops;
	}

	public String getTip() {
		return tip;
	}

	public int getNumViaStops() {
		return numViaStops;
	}
}
