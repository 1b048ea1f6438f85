/*
 * One month of statement: the month label, the recharge and expense totals as strings, and the
 * record list. RoundDistributionView groups records by type and parses money as a number, while
 * the bill adapter shows title, time and money as text.
 */
package com.prilerex.sztv.personal.model;

import java.util.List;

/**
 * 一个月的对账单：当月的充值、消费记录
 */
public class PersonalOrderStatementModel {
	private String month;
	private String recharge;
	private String expend;
	private List<Record> list;

	public String getMonth() {
		return month;
	}

	public String getRecharge() {
		return recharge;
	}

	public String getExpend() {
		return expend;
	}

	public List<Record> getList() {
		return list;
	}

	/** 一条记录：type 为分类名（充值、汽车票、彩票……），money 为金额 */
	public static class Record {
		private String title;
		private String type;
		private String time;
		private String money;

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getTime() {
			return time;
		}

		public String getMoney() {
			return money;
		}
	}
}
