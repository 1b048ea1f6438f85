/*
 * Wraps the list of notices held in its data field and returns that list by reference.
 */
package com.prilerex.sztv.water.model;

import java.util.List;

/**
 * 水质公告列表
 */
public class NoticeListModel {
	private List<NoticeItemModel> data;

	public List<NoticeItemModel> getData() {
		return data;
	}
}
