/*
 * Verification-code reply holding a single code string, with a getter and a setter.
 */
package com.prilerex.sztv.taxi.taxientiy;

/**
 * 验证码应答
 */
public class TaxiBackCode {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
