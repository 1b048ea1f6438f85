/*
 * A mutable holder of three strings, gid, SName and address, each with a plain getter and setter
 * that accepts any value.
 */
package com.prilerex.sztv.bus.model;

public class BusStationFavModel {
	private String gid;
	private String SName;
	private String address;

	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getSName() {
		return SName;
	}
	public void setSName(String SName) {
		this.SName = SName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
