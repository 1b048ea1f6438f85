/*
 * Read-only payment record with a nested list of name-value detail lines. Both classes are
 * Serializable, so a record can be passed with its details.
 */
package com.prilerex.sztv.water.model;

import java.io.Serializable;
import java.util.List;

/**
 * 缴费记录：缴费日期、收款金额（元）及明细行
 */
public class PayRecordModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String date;
	private String money;
	private List<Detail> detail;

	public String getDate() {
		return date;
	}

	public String getMoney() {
		return money;
	}

	public List<Detail> getDetail() {
		return detail;
	}

	/** 明细行：名称和值 */
	public static class Detail implements Serializable {
		/**
		 * The nested class carries its own serialVersionUID, because each Serializable class is
		 * versioned separately.
		 */
		private static final long serialVersionUID = 1L;

		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
