/*
 * A read-only holder of the three strings Guid, LName and LDirection.
 */
package com.prilerex.sztv.bus.model;

public class BusLineModel {
	private String Guid;
	private String LName;
	private String LDirection;

	public String getGuid() {
		return Guid;
	}
	public String getLName() {
		return LName;
	}
	public String getLDirection() {
		return LDirection;
	}
}
