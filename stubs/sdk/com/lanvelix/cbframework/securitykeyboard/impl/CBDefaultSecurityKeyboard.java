// Stand-in for the payment framework's security keyboard: the system keyboard types into security fields; this keeps the input statistician they report to.
package com.lanvelix.cbframework.securitykeyboard.impl;

import com.lanvelix.cbframework.securitykeyboard.CBInputStatistician;

public enum CBDefaultSecurityKeyboard {
	INSTANCE;

	private CBInputStatistician statistician;

	public void setInputStatistician(CBInputStatistician statistician) {
		this.statistician = statistician;
	}

	public CBInputStatistician getInputStatistician() {
		return statistician;
	}

	public void hide() {
	}

	public boolean isShowing() {
		return false;
	}
}
