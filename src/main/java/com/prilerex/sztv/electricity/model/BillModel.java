/*
 * One monthly bill, with every figure kept as the string the server sent. SearchActivity's list
 * shows month, sum_value and sum_price, and the whole object is passed to BillDetailActivity as a
 * Serializable extra.
 */
package com.prilerex.sztv.electricity.model;

import java.io.Serializable;

/**
 * 月度电费账单：峰、谷及合计的电量（度）与电费（元）
 */
public class BillModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String month;
	private String peak_value;
	private String peak_price;
	private String valley_value;
	private String valley_price;
	private String sum_value;
	private String sum_price;

	public String getMonth() {
		return month;
	}

	public String getPeak_value() {
		return peak_value;
	}

	public String getPeak_price() {
		return peak_price;
	}

	public String getValley_value() {
		return valley_value;
	}

	public String getValley_price() {
		return valley_price;
	}

	public String getSum_value() {
		return sum_value;
	}

	public String getSum_price() {
		return sum_price;
	}
}
