/*
 * Carries a status code and message; it has setters only, and nothing here reads them back.
 */
package com.prilerex.sztv.disclosure.model;

/**
 * 评论数请求的状态
 */
public class DisclosureCommentSize {
	private int status;
	private String msg;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
