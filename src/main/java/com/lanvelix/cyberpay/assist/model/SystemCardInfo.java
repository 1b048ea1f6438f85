/*
 * Holds one row of limit settings: risk level, card type, authentication type, single and daily
 * limit amounts, and an override flag, all strings starting at "". Util matches rows on card type
 * and risk level and reads the limits and override flag. authType has a setter but no getter here.
 */
package com.lanvelix.cyberpay.assist.model;

/**
 * 系统参数中的卡种限额
 */
public class SystemCardInfo {
	private String riskLevel = "";
	private String cardType = "";
	private String authType = "";
	private String singleLmtamt = "";
	private String dayLmtamt = "";
	private String isOverride = "";

	public String getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(String riskLevel) {
		this.riskLevel = riskLevel;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getSingleLmtamt() {
		return singleLmtamt;
	}

	public void setSingleLmtamt(String singleLmtamt) {
		this.singleLmtamt = singleLmtamt;
	}

	public String getDayLmtamt() {
		return dayLmtamt;
	}

	public void setDayLmtamt(String dayLmtamt) {
		this.dayLmtamt = dayLmtamt;
	}

	public String getIsOverride() {
		return isOverride;
	}

	public void setIsOverride(String isOverride) {
		this.isOverride = isOverride;
	}
}
