/*
 * Holds six values for one entry, two ints and four strings, exposed only through getters; this
 * class has no setters.
 */
package com.prilerex.sztv.bus.model;

public class BusLineDetailModel {
	private String SName;
	private String SCode;
	private int is_vicinity;
	private int S_num;
	private String S_num_str;
	private String InTime;

	public String getSName() {
		return SName;
	}
	public String getSCode() {
		return SCode;
	}
	public int getIs_vicinity() {
		return is_vicinity;
	}
	public int getS_num() {
		return S_num;
	}
	public String getS_num_str() {
		return S_num_str;
	}
	public String getInTime() {
		return InTime;
	}
}
