/*
 * Generic reply wrapper with a code, message and typed payload; being Serializable, it serializes
 * only when T does too.
 */
package com.prilerex.sztv.common.model;

import java.io.Serializable;

/**
 * 服务器返回的通用结构 {"errorCode":"0","errorMsg":"","data":...}，errorCode为"0"表示成功
 */
public class BaseDataModel<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String errorMsg;
	private T data;

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public T getData() {
		return data;
	}
}
