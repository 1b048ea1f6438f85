package com.lanvelix.cyberpay.assist.common.util.callback;

/**
 * 用户登录结果回调接口
 *
 */
public interface LoginResultListener {
	/**
	 * 登录结果返回时调用此方法
	 * @param state
	 * true:登录成功
	 * false:登录失败
	 */
	void onLoginResult(boolean state);
}
