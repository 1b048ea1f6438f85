/*
 * Result of submitting a vote: a status code and a message.
 */
package com.prilerex.sztv.subway.entity;

/**
 * 提交投票的结果
 */
public class MobileVoteImp {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
