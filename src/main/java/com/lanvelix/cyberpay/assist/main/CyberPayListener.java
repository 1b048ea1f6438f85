package com.lanvelix.cyberpay.assist.main;

/**
 * 支付结果回调：01 成功，02 失败，03 取消
 */
public interface CyberPayListener {

	void onPayEnd(String code);
}
