/*
 * Result of the do-not-disturb request: an error code and a boolean data flag read through isData.
 */
package com.prilerex.sztv.traffic.model;

/**
 * 设置路况推送免打扰的结果
 */
public class PushCloseModel {
	private String errorCode;
	private boolean data;

	public String getErrorCode() {
		return errorCode;
	}

	public boolean isData() {
		return data;
	}
}
