/*
 * Response with an error code and a nested setting whose push_close field has no getter and is
 * read directly.
 */
package com.prilerex.sztv.traffic.model;

/**
 * 用户的路况推送设置：push_close为"1"时免打扰
 */
public class PushSettingModel {
	private String errorCode;
	private Setting data;

	public String getErrorCode() {
		return errorCode;
	}

	public Setting getData() {
		return data;
	}

	public static class Setting {
		public String push_close;
	}
}
