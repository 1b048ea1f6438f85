/*
 * Only holds the callback interface that the payment-method picker uses to report the user's
 * choice.
 */
package com.prilerex.sztv.movieticket.activity;

/**
 * 支付方式选择：支付页面（充值、汽车票）选中银行或余额时的回调
 */
public class TicketPayBankChooseActivityNew {

	public interface PayViewClickListener {
		/** index 为支付方式在列表中的位置 */
		void OnChooseBank(int index);

		void OnChooseBalance();
	}
}
