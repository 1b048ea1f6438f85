/*
 * Payment methods allowed for one order, parsed from JSON by field name, so the field names must
 * match the response keys.
 */
package com.prilerex.sztv.movieticket.model;

/**
 * 订单可用的支付方式：list 为支付方式编号（2支付宝快捷、3支付宝网页、4银联、6微信、7建行、8中信），use_balance 为1时可用余额支付
 */
public class PayBankModel {
	private int[] list;
	private int use_balance;

	public int[] getList() {
		return list;
	}

	public int getUse_balance() {
		return use_balance;
	}
}
