/*
 * Shares one LoginResultListener across the process through a single instance. The JVM creates it
 * when the nested holder class is first loaded by getInstance, and the private constructor blocks
 * other instances.
 */
package com.lanvelix.cyberpay.assist.model;

import com.lanvelix.cyberpay.assist.common.util.callback.LoginResultListener;

public class LoginBundle {
	
	
	private LoginBundle(){
		
	}
	
	
	private static class SingleLoginBundle{
		static LoginBundle instance = new LoginBundle();
	}

	public static LoginBundle getInstance(){
		return SingleLoginBundle.instance;
		
	}
	
	/**
	 * Null until set, and each set replaces the previous listener.
	 */
	private LoginResultListener loginResultListener=null;
	
	public LoginResultListener getResultListeren() {
		return loginResultListener;
	}

	public void setLoginResultListener(LoginResultListener loginResultListener) {
		this.loginResultListener = loginResultListener;
	}

}
