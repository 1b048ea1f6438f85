/*
 * Read-only arrears record; being Serializable, it can be put in an Intent or a Bundle.
 */
package com.prilerex.sztv.water.model;

import java.io.Serializable;

/**
 * 欠费记录：账期及欠费金额（元）
 */
public class ArrearModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String month;
	private String money;

	public String getMonth() {
		return month;
	}

	public String getMoney() {
		return money;
	}
}
