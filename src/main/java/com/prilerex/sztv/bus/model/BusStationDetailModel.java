/*
 * A read-only holder of four values, LName, Guid, an int distince and LDirection, with getters
 * only.
 */
package com.prilerex.sztv.bus.model;

public class BusStationDetailModel {
	private String LName;
	private String Guid;
	private int distince;
	private String LDirection;

	public String getLName() {
		return LName;
	}
	public String getGuid() {
		return Guid;
	}
	public int getDistince() {
		return distince;
	}
	public String getLDirection() {
		return LDirection;
	}
}
