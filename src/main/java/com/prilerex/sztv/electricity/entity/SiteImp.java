/*
 * One service point as parsed by RestService.GetPowerpoint. SitelistActivity reads the name,
 * address, phone, distance and nearest flag.
 */
package com.prilerex.sztv.electricity.entity;

/**
 * 附近网点实体类（MyApplication 保存的列表元素）
 */
public class SiteImp {
	private String P_PointID;
	private String P_PointName;
	private String P_PointAddress;
	private String P_PointTel;
	private double P_Lat;
	private double P_Lng;
	/**
	 * SitelistActivity divides this by 1000 and labels the result 公里.
	 */
	private double P_PointDistance;
	/**
	 * A value of 1 marks the nearest point in the list.
	 */
	private int F_isNear;

	public String getP_PointName() {
		return P_PointName;
	}

	public String getP_PointAddress() {
		return P_PointAddress;
	}

	public String getP_PointTel() {
		return P_PointTel;
	}

	public double getP_PointDistance() {
		return P_PointDistance;
	}

	public int getF_isNear() {
		return F_isNear;
	}
}
