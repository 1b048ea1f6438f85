/*
 * An account number and its address, filled by JSON parsing through RestService. It is
 * Serializable so it can be passed as an Intent extra.
 */
package com.prilerex.sztv.electricity.model;

import java.io.Serializable;

/**
 * 绑定的户号（电力、水务共用）；户号查询时带回住址
 */
public class AccountModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String account;
	private String address;

	public String getAccount() {
		return account;
	}

	public String getAddress() {
		return address;
	}
}
