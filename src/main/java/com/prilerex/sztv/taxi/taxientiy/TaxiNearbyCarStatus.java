/*
 * Serializable nearby-taxi entry holding a plate, a level text, longitude and latitude; every
 * field has a getter and a setter.
 */
package com.prilerex.sztv.taxi.taxientiy;

import java.io.Serializable;

/**
 * 附近出租车：车牌、等级（1普通 2其他）和百度坐标
 */
public class TaxiNearbyCarStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mTaxiCard;
	/**
	 * Starts as empty text rather than null, so reading the level before setting it gives "".
	 */
	private String mTaxiLevel = "";
	private double mLon;
	private double mLat;

	public String getmTaxiCard() {
		return mTaxiCard;
	}

	public void setmTaxiCard(String mTaxiCard) {
		this.mTaxiCard = mTaxiCard;
	}

	public String getmTaxiLevel() {
		return mTaxiLevel;
	}

	public void setmTaxiLevel(String mTaxiLevel) {
		this.mTaxiLevel = mTaxiLevel;
	}

	public double getmLon() {
		return mLon;
	}

	/**
	 * Takes a boxed Double; passing null throws NullPointerException on unboxing.
	 */
	public void setmLon(Double mLon) {
		this.mLon = mLon;
	}

	public double getmLat() {
		return mLat;
	}

	public void setmLat(Double mLat) {
		this.mLat = mLat;
	}
}
