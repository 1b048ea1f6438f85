/*
 * Drives payment for an order and leaves order bookkeeping to subclasses through the two abstract
 * callbacks. The quick path runs the Alipay SDK's pay call on a new thread and hands the result
 * back through a Handler. The web paths instead open a server pay page in BaseAdWeb and call
 * neither callback.
 */
package com.prilerex.sztv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.prilerex.sztv.common.BaseAdWeb;

/**
 * 支付宝、建行支付。快捷支付通过支付宝SDK，未完成时释放订单；网页支付打开支付页面。
 */
public abstract class MoneyPay {

	/** 支付未完成，释放订单 */
	public abstract void movieHandleRealseOrder();

	/** 支付完成，确认订单 */
	public abstract void confirmAlipayOrder();

	/** 支付宝快捷支付：在后台线程调用支付宝SDK，按返回的 resultStatus 确认或释放订单 */
	public void payByAlipayQuick(final Context context, String orderNo, String subject, String body,
			String price, boolean isRecharge) {
		// Joins key="value" pairs with &, e.g.
		// out_trade_no="A1"&subject="s"&body="b"&total_fee="9.90".
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"";
		// Created on the calling thread, so that thread must have a Looper (normally the UI
		// thread), and the result callbacks run there.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				// The context must be an Activity. pay blocks until the user finishes, which is
				// why it runs off the main thread.
				final String result = new PayTask((Activity) context).pay(orderInfo, true);
				handler.post(new Runnable() {
					public void run() {
						// Only a result containing resultStatus={9000} confirms. Any other outcome
						// shows a toast and releases the order.
						if (result.contains("resultStatus={9000}")) {
							confirmAlipayOrder();
						} else {
							StaticMethod.showToast(context, "支付未完成");
							movieHandleRealseOrder();
						}
					}
				});
			}
		}.start();
	}

	public void payByAlipayWebView(Context context, String orderNo) {
		// Constant.IP is prefixed directly to the path, and the order number is appended as the
		// orderNo query value.
		openPayPage(context, Constant.IP + "pay/alipay/wap?orderNo=" + orderNo);
	}

	public void payByCCBWebView(Context context, String orderNo) {
		openPayPage(context, Constant.IP + "pay/ccb/wap?orderNo=" + orderNo);
	}

	private void openPayPage(Context context, String url) {
		Intent intent = new Intent(context, BaseAdWeb.class);
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}
}
