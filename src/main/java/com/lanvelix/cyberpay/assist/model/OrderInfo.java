/*
 * Holds the current order's fields in one eagerly created, process-wide instance that screens and
 * Util read and write directly. Util, for example, puts the merchant short name and amount into
 * SMS requests and the pay service map. Every field is a string that starts as "" and stays so
 * until a setter runs. clearOrder drops an order before the next one by resetting all eight fields
 * together.
 */
package com.lanvelix.cyberpay.assist.model;

/**
 * 当前订单信息
 */
public class OrderInfo {

	private static final OrderInfo instance = new OrderInfo();

	private String orderNumber = "";
	private String orderMerShortName = "";
	private String orderMoney = "";
	private String orderMerjnlno = "";
	private String orderArrivalDate = "";
	private String orderArrivalTime = "";
	private String orderRiskLevel = "";
	private String orderGoodToPeople = "";

	public static OrderInfo getInstance() {
		return instance;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderMerShortName() {
		return orderMerShortName;
	}

	public void setOrderMerShortName(String orderMerShortName) {
		this.orderMerShortName = orderMerShortName;
	}

	/**
	 * The amount is kept as text; Util copies it unchanged into the "AMT" and "ORDERAMT" request
	 * entries.
	 */
	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getOrderMerjnlno() {
		return orderMerjnlno;
	}

	public void setOrderMerjnlno(String orderMerjnlno) {
		this.orderMerjnlno = orderMerjnlno;
	}

	public String getOrderArrivalDate() {
		return orderArrivalDate;
	}

	public void setOrderArrivalDate(String orderArrivalDate) {
		this.orderArrivalDate = orderArrivalDate;
	}

	public String getOrderArrivalTime() {
		return orderArrivalTime;
	}

	public void setOrderArrivalTime(String orderArrivalTime) {
		this.orderArrivalTime = orderArrivalTime;
	}

	public String getOrderRiskLevel() {
		return orderRiskLevel;
	}

	public void setOrderRiskLevel(String orderRiskLevel) {
		this.orderRiskLevel = orderRiskLevel;
	}

	public String getOrderGoodToPeople() {
		return orderGoodToPeople;
	}

	public void setOrderGoodToPeople(String orderGoodToPeople) {
		this.orderGoodToPeople = orderGoodToPeople;
	}

	public void clearOrder() {
		// Chained assignments set each of the eight fields back to "".
		orderNumber = orderMerShortName = orderMoney = orderMerjnlno = "";
		orderArrivalDate = orderArrivalTime = orderRiskLevel = orderGoodToPeople = "";
	}
}
