/*
 * Balance response: user_money stays the server string and is shown with a yuan suffix, and isopen
 * is the only numeric field.
 */
package com.prilerex.sztv.personal.model;

/**
 * 账户余额：isopen 为1表示已设置余额支付密码，paypassword 为支付密码的签名
 */
public class UserMoneyModel {
	private String user_money;
	private int isopen;
	private String paypassword;

	public String getUser_money() {
		return user_money;
	}

	public int getIsopen() {
		return isopen;
	}

	public String getPaypassword() {
		return paypassword;
	}
}
