/*
 * A read-only pair of a name and an int distance.
 */
package com.prilerex.sztv.bus.model;

public class BusNearbyStationModel {
	private String name;
	private int distance;

	public String getName() {
		return name;
	}
	public int getDistance() {
		return distance;
	}
}
