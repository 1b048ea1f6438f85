package com.lanvelix.cyberpay.assist.common.util.callback;

/**
 * 显示用户登录账号回调接口
 *
 */
public interface ShowUserNameListener {
	/**
	 * 显示用户登录账号
	 */
	void showUserName();
}
