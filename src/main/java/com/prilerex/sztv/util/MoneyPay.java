package com.prilerex.sztv.util;

import android.content.Context;
import android.content.Intent;

import com.prilerex.sztv.common.BaseAdWeb;

/**
 * 支付宝、建行支付。支付服务没有接入：快捷支付不会完成，订单释放；网页支付打开支付页面。
 */
public abstract class MoneyPay {

	/** 支付未完成，释放订单 */
	public abstract void movieHandleRealseOrder();

	/** 支付完成，确认订单 */
	public abstract void confirmAlipayOrder();

	public void payByAlipayQuick(Context context, String orderNo, String subject, String body,
			String price, boolean isRecharge) {
		StaticMethod.showToast(context, "支付未完成");
		movieHandleRealseOrder();
	}

	public void payByAlipayWebView(Context context, String orderNo) {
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
