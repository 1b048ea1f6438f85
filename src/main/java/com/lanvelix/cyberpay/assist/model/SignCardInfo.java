/*
 * Serializable bean for one card: three strings that stay null until set and two booleans that
 * start false. Each accessor reads or writes one field with no checks.
 */
package com.lanvelix.cyberpay.assist.model;

import java.io.Serializable;

/**
 * 类说明:存放签约卡信息
 */

public class SignCardInfo  implements Serializable{
	private String accNo;//转账卡号
	private String accType;//转账卡类型
	private String addRetCode;//签约返回码

	private boolean commonCard;//是否常用卡
	private boolean selected;//是否选中

	public String getAccNo() {
		return accNo;
	}
	public String getAccType() {
		return accType;
	}
	public String getAddRetCode() {
		return addRetCode;
	}
	public boolean isCommonCard() {
		return commonCard;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}
	public void setAccType(String accType) {
		this.accType = accType;
	}
	/**
	 * The parameter is named signStatus, but its value is stored directly into addRetCode.
	 */
	public void setAddRetCode(String signStatus) {
		this.addRetCode = signStatus;
	}
	/**
	 * Stores the given flag unchanged as the common-card marker.
	 */
	public void setCommonCard(boolean isFlage) {
		this.commonCard = isFlage;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
}
