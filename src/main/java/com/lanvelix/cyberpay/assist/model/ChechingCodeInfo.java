/*
 * Serializable bean for two strings, vaId and vaNo, which stay null until their setters run.
 */
package com.lanvelix.cyberpay.assist.model;

import java.io.Serializable;

/**
 * 类说明:获取验证码vaid
 */

public class ChechingCodeInfo implements Serializable {
	private String vaId;// 验证码ID		
	private String vaNo;

	/**
	 * @return serialversionuid
	 */

	public static long getSerialversionuid() {
		// A plain static method, not a serialVersionUID field, so Java serialization never reads
		// this value.
		return 1L;
	}

	/**
	 * @return vaid
	 */

	public String getVAID() {
		return vaId;
	}

	public String getVANO() {
		return vaNo;
	}

	/**
	 * @param vaid
	 *            要设置的 vaid
	 */

	public void setVAID(String vaid) {
		this.vaId = vaid;
	}

	public void setVANO(String vano) {
		this.vaNo = vano;
	}

}
