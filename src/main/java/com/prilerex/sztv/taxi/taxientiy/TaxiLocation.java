/*
 * Holds a taxi position as boxed longitude and latitude values that start at 0.0. Because they are
 * boxed, a setter may also store null.
 */
package com.prilerex.sztv.taxi.taxientiy;

/**
 * 描述:出租车位置
 */

public class TaxiLocation {

	private Double LON = (double) 0;
	private Double LAT = (double) 0;

	public Double getLON() {
		return LON;
	}

	public void setLON(Double lON) {
		LON = lON;
	}

	public Double getLAT() {
		return LAT;
	}

	public void setLAT(Double lAT) {
		LAT = lAT;
	}
}
