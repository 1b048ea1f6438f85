/*
 * Read-only record of a bus stop near a metro station: its name, the lines that serve it and its
 * distance.
 */
package com.prilerex.sztv.subway.entity;

/**
 * 地铁站附近的公交站
 */
public class BusStopMessageImp {
	private String F_StopName;
	private String F_Lines;
	private int F_Distance;

	public String getF_StopName() {
		return F_StopName;
	}

	public String getF_Lines() {
		return F_Lines;
	}

	public int getF_Distance() {
		return F_Distance;
	}
}
