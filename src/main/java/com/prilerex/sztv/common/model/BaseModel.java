/*
 * Same reply shape without a payload, for calls reporting only success or failure.
 */
package com.prilerex.sztv.common.model;

/**
 * 不带数据的返回结构 {"errorCode":"0","errorMsg":""}
 */
public class BaseModel {
	private String errorCode;
	private String errorMsg;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
