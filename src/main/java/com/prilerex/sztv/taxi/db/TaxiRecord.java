/*
 * Mutable holder for one ride-request row: a numeric row id plus number, day and name text, each
 * with a getter and a setter.
 */
package com.prilerex.sztv.taxi.db;

/**
 * 一条叫车记录（taxitable 的一行）
 */
public class TaxiRecord {
	private int _id;
	private String num;
	private String day;
	private String name;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
