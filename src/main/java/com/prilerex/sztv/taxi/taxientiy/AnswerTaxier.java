/*
 * The accepting driver's name, mobile number and taxi card, filled through setters; the class has
 * no getters.
 */
package com.prilerex.sztv.taxi.taxientiy;

/**
 * 接单司机
 */
public class AnswerTaxier {

	private String driver_name;
	private String driver_mobile;
	private String taxi_card;

	public void setDriver_name(String driver_name) {
		this.driver_name = driver_name;
	}

	public void setDriver_mobile(String driver_mobile) {
		this.driver_mobile = driver_mobile;
	}

	public void setTaxi_card(String taxi_card) {
		this.taxi_card = taxi_card;
	}
}
