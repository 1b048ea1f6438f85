/*
 * One discount action that an order can take, read from the action list response.
 */
package com.prilerex.sztv.movieticket.model;

/**
 * 订单可参加的优惠活动：discount 为优惠金额（元）
 */
public class PayActionModel {
	private String id;
	private String title;
	private double discount;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public double getDiscount() {
		return discount;
	}
}
