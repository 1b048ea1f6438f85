/*
 * Carries one search hit as plain strings in three groups: station, line and switch fields. Each
 * field has a getter and a setter with no checks, so any field may be null. The class implements
 * Serializable, and every field is a String, so a whole instance can be written to an object
 * stream as it is.
 */
package com.prilerex.sztv.bus.model;

import java.io.Serializable;

public class BusSearchModel implements Serializable {
	
	/**
	 * The version is fixed at 1L. Changing it makes instances serialized under the old value fail
	 * to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The six Station fields describe the stop itself. The Line fields that follow describe a
	 * route.
	 */
	private String StationName;
	private String StationNoteGuid;
	private String StationCanton;
	private String StationRoad;
	private String StationSect;
	private String StationDirect;
	/**
	 * The three Line fields form their own group and are set independently of the station fields.
	 */
	private String LineGuid;
	private String LineLName;
	private String LineLDirection;
	/**
	 * The three Switch fields are a third, separate group.
	 */
	private String SwitchName;
	private String SwitchAddress;
	private String SwitchStrlatlon;
	
	public String getStationName() {
		return StationName;
	}
	public void setStationName(String stationName) {
		// The field name starts with a capital, so no this prefix is needed to tell it apart from
		// the lower-case parameter.
		StationName = stationName;
	}
	public String getStationNoteGuid() {
		return StationNoteGuid;
	}
	public void setStationNoteGuid(String stationNoteGuid) {
		StationNoteGuid = stationNoteGuid;
	}
	public String getStationCanton() {
		return StationCanton;
	}
	public void setStationCanton(String stationCanton) {
		StationCanton = stationCanton;
	}
	public String getStationRoad() {
		return StationRoad;
	}
	public void setStationRoad(String stationRoad) {
		StationRoad = stationRoad;
	}
	public String getStationSect() {
		return StationSect;
	}
	public void setStationSect(String stationSect) {
		StationSect = stationSect;
	}
	public String getStationDirect() {
		return StationDirect;
	}
	public void setStationDirect(String stationDirect) {
		StationDirect = stationDirect;
	}
	public String getLineGuid() {
		return LineGuid;
	}
	public void setLineGuid(String lineGuid) {
		LineGuid = lineGuid;
	}
	public String getLineLName() {
		return LineLName;
	}
	public void setLineLName(String lineLName) {
		LineLName = lineLName;
	}
	public String getLineLDirection() {
		return LineLDirection;
	}
	public void setLineLDirection(String lineLDirection) {
		LineLDirection = lineLDirection;
	}
	public String getSwitchName() {
		return SwitchName;
	}
	public void setSwitchName(String switchName) {
		SwitchName = switchName;
	}
	public String getSwitchAddress() {
		return SwitchAddress;
	}
	public void setSwitchAddress(String switchAddress) {
		SwitchAddress = switchAddress;
	}
	public String getSwitchStrlatlon() {
		return SwitchStrlatlon;
	}
	public void setSwitchStrlatlon(String switchStrlatlon) {
		SwitchStrlatlon = switchStrlatlon;
	}
	
	
	
}
