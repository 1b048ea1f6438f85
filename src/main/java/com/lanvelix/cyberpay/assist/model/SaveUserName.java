/*
 * Shares one SaveUserNameListener through a static instance that is created when the nested holder
 * class is first loaded.
 */
package com.lanvelix.cyberpay.assist.model;

import com.lanvelix.cyberpay.assist.common.util.callback.SaveUserNameListener;

public class SaveUserName {

	public static class SingleSaveUserName {
		static SaveUserName instance = new SaveUserName();
	}

	public static SaveUserName getInstance() {
		return SingleSaveUserName.instance;
	}

	/**
	 * With no private constructor, a directly created object keeps its own separate listener.
	 */
	private SaveUserNameListener userNameListener = null;

	public SaveUserNameListener getUserNameListener() {
		return userNameListener;
	}

	public void setUserNameListener(
			SaveUserNameListener userNameListener) {
		this.userNameListener = userNameListener;
	}
}
