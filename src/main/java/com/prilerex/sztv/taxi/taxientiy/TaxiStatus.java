/*
 * Holds two status strings for a taxi, a common one and a special one. Both are null until set
 * through their setters.
 */
package com.prilerex.sztv.taxi.taxientiy;

/**
 * 描述:出租车状态
 */
public class TaxiStatus {
	private String CommonStatus = null;
	private String SpecialStatus = null;

	public String getCommonStatus() {
		return CommonStatus;
	}

	public void setCommonStatus(String commonStatus) {
		CommonStatus = commonStatus;
	}

	public String getSpecialStatus() {
		return SpecialStatus;
	}

	public void setSpecialStatus(String specialStatus) {
		SpecialStatus = specialStatus;
	}
}
