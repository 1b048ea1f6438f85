/*
 * Order reply made of a status, a message and the accepting driver. Only the status can be read
 * back; the message and the driver are set only.
 */
package com.prilerex.sztv.taxi.taxientiy;

/**
 * 订单应答：status 为 1 时已有司机接单
 */
public class AnswerOrderInfo {

	private int status;
	private String msg;
	private AnswerTaxier answerTaxier;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setAnswerTaxier(AnswerTaxier answerTaxier) {
		this.answerTaxier = answerTaxier;
	}
}
