/*
 * Process-wide holder for the current ride. It keeps the passenger's phone, name, sex and car
 * type, the order time, address, position and id, and, once a driver answers, the driver's name,
 * phone, taxi card and success time. Screens share it through the lazily created single instance
 * and plain getters and setters.
 */
package com.prilerex.sztv.taxi.tool;

import android.text.TextUtils;

/**
 * 当前乘客与订单的信息（进程内共享）
 */
public class ExchangDealModify {

	private static ExchangDealModify instance;

	/**
	 * The passenger fields start as empty strings; the order and driver fields stay null until
	 * they are set.
	 */
	private String customerTel = "";
	private String customerName = "";
	private String customerSex = "";
	private String carType = "";
	private String orderTime;
	private String orderAddress;
	private double mLat;
	private double mLon;
	private String UUID;
	private String driverName;
	private String driverTel;
	private String taxiCard;
	private long orderSuccessTime;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ExchangDealModify getInstance() {
		if (instance == null) {
			instance = new ExchangDealModify();
		}
		return instance;
	}

	/** 还没有司机接单 */
	public boolean isNull() {
		// A null or empty taxiCard counts as unanswered, so setting the card to "" or null returns
		// to that state.
		return TextUtils.isEmpty(taxiCard);
	}

	public String getCustomerTel() {
		return customerTel;
	}

	public void setCustomerTel(String customerTel) {
		this.customerTel = customerTel;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerSex() {
		return customerSex;
	}

	public void setCustomerSex(String customerSex) {
		this.customerSex = customerSex;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}

	public double getmLat() {
		return mLat;
	}

	public void setmLat(double mLat) {
		this.mLat = mLat;
	}

	public double getmLon() {
		return mLon;
	}

	public void setmLon(double mLon) {
		this.mLon = mLon;
	}

	public String getUUID() {
		return UUID;
	}

	public void setUUID(String uUID) {
		// Writes the UUID field.
		UUID = uUID;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverTel() {
		return driverTel;
	}

	public void setDriverTel(String driverTel) {
		this.driverTel = driverTel;
	}

	public String getTaxiCard() {
		return taxiCard;
	}

	public void setTaxiCard(String taxiCard) {
		this.taxiCard = taxiCard;
	}

	/**
	 * Set only; no getter reads the success time back.
	 */
	public void setOrderSuccessTime(long orderSuccessTime) {
		this.orderSuccessTime = orderSuccessTime;
	}
}
