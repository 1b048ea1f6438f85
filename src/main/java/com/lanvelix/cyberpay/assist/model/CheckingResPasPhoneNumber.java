/*
 * Serializable bean for two strings, haveTranCard and randomNo, which stay null until set; each
 * getter returns its field unchanged.
 */
package com.lanvelix.cyberpay.assist.model;

import java.io.Serializable;

/**
 * 类说明:验证预留手机的CheckingResPasPhoneNumber
 */

public class CheckingResPasPhoneNumber implements Serializable {

	private String haveTranCard;
	private String randomNo;

	public String getHAVE_TRAN_CARD() {
		return haveTranCard;
	}

	public String getRANDOM_NO() {
		return randomNo;
	}

	public void setHAVE_TRAN_CARD(String HAVE_TRAN_CARD) {
		this.haveTranCard = HAVE_TRAN_CARD;
	}

	public void setRANDOM_NO(String RANDOM_NO) {
		this.randomNo = RANDOM_NO;
	}
}
