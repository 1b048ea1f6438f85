/*
 * Keeps the system parameters in one eagerly created, process-wide instance. Most values are
 * written through setters and have no getter here. The two lists of SystemCardInfo rows are the
 * part Util reads, searching resultList before defaultList when it looks up card limits. Both
 * lists start empty, so a lookup before any parameters arrive finds no row.
 */
package com.lanvelix.cyberpay.assist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统参数（限额等）
 */
public class SystemParametersInfo {

	private static final SystemParametersInfo instance = new SystemParametersInfo();

	private String taxiSingleLimitMoney, c2cSingleLimitMoney, pwdSingleLimitMoney;
	private String taxiDayLimitMoney, c2cDayLimitMoney, pwdDayLimitMoney;
	private String dypwdLength, dypwdValiTime, taxiRiskLevel;
	private List resultList = new ArrayList();
	private List defaultList = new ArrayList();

	public static SystemParametersInfo getInstance() {
		return instance;
	}

	public void setSystem_Taxi_SingleLimitMoney(String value) {
		taxiSingleLimitMoney = value;
	}

	public void setSystem_C2C_SingleLimitMoney(String value) {
		c2cSingleLimitMoney = value;
	}

	public void setSystem_PWD_SingleLimitMoney(String value) {
		pwdSingleLimitMoney = value;
	}

	public void setSystem_Taxi_DayLimitMoney(String value) {
		taxiDayLimitMoney = value;
	}

	public void setSystem_C2C_DayLimitMoney(String value) {
		c2cDayLimitMoney = value;
	}

	public void setSystem_PWD_DayLimitMoney(String value) {
		pwdDayLimitMoney = value;
	}

	public void setSystem_DYPWD_length(String value) {
		dypwdLength = value;
	}

	public void setSystem_DYPWD_ValiTime(String value) {
		dypwdValiTime = value;
	}

	public void setSystem_Taxi_RiskLevel(String value) {
		taxiRiskLevel = value;
	}

	public List getSystem_ResultList() {
		return resultList;
	}

	/**
	 * Replaces the stored list reference rather than copying the elements.
	 */
	public void setSystem_ResultList(List resultList) {
		this.resultList = resultList;
	}

	public List getSystem_DefaultList() {
		return defaultList;
	}

	public void setSystem_DefaultList(List defaultList) {
		this.defaultList = defaultList;
	}
}
