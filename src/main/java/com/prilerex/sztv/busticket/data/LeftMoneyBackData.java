/*
 * Read-only holder for a balance-payment reply: a status, a message and a nested Data carrying
 * is_fulluse. The class has no setters or parsing of its own.
 */
package com.prilerex.sztv.busticket.data;

/**
 * 余额支付结果：status 为1时成功，data.is_fulluse 为1表示余额已付清全部金额
 */
public class LeftMoneyBackData {
	private int status;
	private String msg;
	private Data data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private int is_fulluse;

		public int getIs_fulluse() {
			return is_fulluse;
		}
	}
}
