/*
 * Read-only water-quality notice record with no setters or constructor arguments; being
 * Serializable, it can be put in an Intent.
 */
package com.prilerex.sztv.water.model;

import java.io.Serializable;

/**
 * 水质公告：标题、日期及正文页地址
 */
public class NoticeItemModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String date;
	private String detail;

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getDetail() {
		return detail;
	}
}
