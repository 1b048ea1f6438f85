/*
 * A read-only holder of six strings, Name, NoteGuid, Canton, Road, Sect and Direct; this class
 * never sets them.
 */
package com.prilerex.sztv.bus.model;

public class BusStationModel {
	private String Name;
	private String NoteGuid;
	private String Canton;
	private String Road;
	private String Sect;
	private String Direct;

	public String getName() {
		return Name;
	}
	public String getNoteGuid() {
		return NoteGuid;
	}
	public String getCanton() {
		return Canton;
	}
	public String getRoad() {
		return Road;
	}
	public String getSect() {
		return Sect;
	}
	public String getDirect() {
		return Direct;
	}
}
