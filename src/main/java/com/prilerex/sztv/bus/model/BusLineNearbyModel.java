/*
 * A read-only holder of five values. distince is kept both as an int and as a separate string, and
 * nothing here keeps the two consistent.
 */
package com.prilerex.sztv.bus.model;

public class BusLineNearbyModel {
	private String LName;
	private String Guid;
	private int distince;
	private String distince_str;
	private String vicinity_station_info;

	public String getLName() {
		return LName;
	}
	public String getGuid() {
		return Guid;
	}
	public int getDistince() {
		return distince;
	}
	public String getDistince_str() {
		return distince_str;
	}
	public String getVicinity_station_info() {
		return vicinity_station_info;
	}
}
