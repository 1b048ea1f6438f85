/*
 * Holds the order number returned when a recharge order is created; it is Serializable so it can
 * travel to PersonalPayActivity as an Intent extra.
 */
package com.prilerex.sztv.personal.model;

import java.io.Serializable;

/**
 * 用户中心生成的充值订单
 */
public class CenterCreatedRechargeOrderModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String order_sn;

	public String getOrder_sn() {
		return order_sn;
	}
}
