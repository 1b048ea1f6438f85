/*
 * One arrears record, with amounts kept as the strings the server sent. ArrearAdapter shows month
 * and owe_sum.
 */
package com.prilerex.sztv.electricity.model;

import java.io.Serializable;

/**
 * 欠费记录（金额单位：元）
 */
public class ArrearModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized extras readable when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String month;
	private String fee_need;
	private String fee_indeed;
	private String owe_electricity;
	private String owe_damage;
	private String owe_sum;

	public String getMonth() {
		return month;
	}

	public String getFee_need() {
		return fee_need;
	}

	public String getFee_indeed() {
		return fee_indeed;
	}

	public String getOwe_electricity() {
		return owe_electricity;
	}

	public String getOwe_damage() {
		return owe_damage;
	}

	public String getOwe_sum() {
		return owe_sum;
	}
}
