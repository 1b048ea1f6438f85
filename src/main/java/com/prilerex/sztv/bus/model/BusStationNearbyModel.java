/*
 * A read-only holder of SName, SCode and an int distance; the nearby-station adapter shows the
 * name and the distance.
 */
package com.prilerex.sztv.bus.model;

public class BusStationNearbyModel {
	private String SName;
	private String SCode;
	private int distance;

	public String getSName() {
		return SName;
	}
	public String getSCode() {
		return SCode;
	}
	public int getDistance() {
		return distance;
	}
}
