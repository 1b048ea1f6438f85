/*
 * One payment record, with values kept as server strings. SearchActivity lists pay_date and
 * fee_all and passes the object to PayRecordDetailActivity as a Serializable extra.
 */
package com.prilerex.sztv.electricity.model;

import java.io.Serializable;

/**
 * 缴费记录
 */
public class PayRecordModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pay_date;
	private String fee;
	private String fee_punishment;
	private String fee_all;
	private String pay_type;
	private String unit;

	public String getPay_date() {
		return pay_date;
	}

	public String getFee() {
		return fee;
	}

	public String getFee_punishment() {
		return fee_punishment;
	}

	public String getFee_all() {
		return fee_all;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getUnit() {
		return unit;
	}
}
