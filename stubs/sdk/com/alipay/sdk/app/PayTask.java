// Stand-in for Alipay's payment SDK (PayTask): the Alipay service can't be had here, so no payment is made and every pay answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Answers in the SDK's result format; "6001" is a payment the user did not complete. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
