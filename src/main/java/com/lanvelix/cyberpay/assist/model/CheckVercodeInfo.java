/*
 * Keeps one process-wide pair of strings for the payment SMS code: the ID of the code that was
 * sent and the digits the user entered. Both start as "", and clear returns them there.
 */
package com.lanvelix.cyberpay.assist.model;

/**
 * 支付短信验证码ID及输入的验证码
 */
public class CheckVercodeInfo {

	/**
	 * Created eagerly and shared by every caller.
	 */
	private static final CheckVercodeInfo instance = new CheckVercodeInfo();

	private String vercodeID = "";
	private String vercodeNumber = "";

	public static CheckVercodeInfo getInstance() {
		return instance;
	}

	public void clear() {
		vercodeID = "";
		vercodeNumber = "";
	}

	public String getVercodeID() {
		return vercodeID;
	}

	public void setVercodeID(String vercodeID) {
		this.vercodeID = vercodeID;
	}

	public String getVercodeNumber() {
		return vercodeNumber;
	}

	public void setVercodeNumber(String vercodeNumber) {
		this.vercodeNumber = vercodeNumber;
	}
}
