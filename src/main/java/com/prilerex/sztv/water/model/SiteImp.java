/*
 * Holds one service site as read from the site query: its ID, name, address, phone, coordinates,
 * distance and a nearness flag. It is filled by JSON parsing and read back through plain getters
 * and setters.
 */
package com.prilerex.sztv.water.model;

/**
 * 网点实体类
 */
public class SiteImp {
	private String P_PointID = null;
	private String P_PointName = null;
	private String P_PointAddress = null;
	private String P_PointTel = null;
	private double P_Lat = 0;
	private double P_Lng = 0;
	private double P_PointDistance = 0;
	/**
	 * Starts at -1 until set. Zero values in the coordinate and distance fields are likewise
	 * indistinguishable from values that were never set.
	 */
	private int F_isNear = -1;

	public String getP_PointID() {
		return P_PointID;
	}

	public void setP_PointID(String p_PointID) {
		P_PointID = p_PointID;
	}

	/**
	 * Accessor names spell the word as "Piont", while the fields spell it "Point". Code that binds
	 * by accessor name sees the accessor spelling.
	 */
	public String getP_PiontName() {
		return P_PointName;
	}

	public void setP_PiontName(String p_PiontName) {
		P_PointName = p_PiontName;
	}

	public String getP_PiontAddress() {
		return P_PointAddress;
	}

	public void setP_PiontAddress(String p_PiontAddress) {
		P_PointAddress = p_PiontAddress;
	}

	public String getP_PiontTel() {
		return P_PointTel;
	}

	public void setP_PiontTel(String p_PiontTel) {
		P_PointTel = p_PiontTel;
	}

	public double getP_Piontdistance() {
		return P_PointDistance;
	}

	public void setP_Piontdistance(double p_Piontdistance) {
		P_PointDistance = p_Piontdistance;
	}

	public double getP_Lat() {
		return P_Lat;
	}

	public void setP_Lat(double p_Lat) {
		P_Lat = p_Lat;
	}

	public double getP_Lng() {
		return P_Lng;
	}

	public void setP_Lng(double p_Lng) {
		P_Lng = p_Lng;
	}

	public int getP_PiontNear() {
		return F_isNear;
	}

	public void setP_PiontNear(int p_PiontNear) {
		F_isNear = p_PiontNear;
	}

}
