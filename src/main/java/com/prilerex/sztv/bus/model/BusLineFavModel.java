/*
 * A mutable holder of three strings, gid, LName and LDirection, each with a plain getter and
 * setter that accepts any value.
 */
package com.prilerex.sztv.bus.model;

public class BusLineFavModel {
	private String gid;
	private String LName;
	private String LDirection;

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getLName() {
		return LName;
	}
	public void setLName(String LName) {
		this.LName = LName;
	}
	public String getLDirection() {
		return LDirection;
	}
	public void setLDirection(String LDirection) {
		this.LDirection = LDirection;
	}
}
