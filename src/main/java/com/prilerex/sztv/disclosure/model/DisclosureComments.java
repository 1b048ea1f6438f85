/*
 * Wraps a comment-list reply: a status code, a message, and the page of comments in data.
 */
package com.prilerex.sztv.disclosure.model;

/**
 * 评论列表的返回
 */
public class DisclosureComments {
	private int status;
	private String msg;
	private DisclosureComment data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public DisclosureComment getData() {
		return data;
	}
}
