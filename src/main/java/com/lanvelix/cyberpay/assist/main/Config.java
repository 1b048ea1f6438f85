/*
 * Reports true until the stored boolean "sendlogflag" becomes true; the constructor keeps nothing
 * from the application it is given.
 */
package com.lanvelix.cyberpay.assist.main;

import android.app.Application;

import com.lanvelix.cbframework.storage.CBStorageManager;

/**
 * SDK配置：绑定地址是否仍需发送
 */
public class Config {

	public Config(Application application) {
	}

	public boolean isSendLogFlag() {
		return !CBStorageManager.getBoolean("sendlogflag", false);
	}
}
