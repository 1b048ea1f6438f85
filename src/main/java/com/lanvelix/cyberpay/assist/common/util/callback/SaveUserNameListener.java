package com.lanvelix.cyberpay.assist.common.util.callback;

/**
 * 保存用户登录账号回调接口
 *
 */
public interface SaveUserNameListener {
	/**
	 * 保存用户登录账号
	 */
	void saveUserName();
}
