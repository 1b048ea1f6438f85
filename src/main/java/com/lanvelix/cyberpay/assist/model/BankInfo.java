/*
 * Holds one saved bank card's data as a Serializable bean: account number, bank identifiers,
 * customer and card details, status flags and several limit amounts. All of these are strings with
 * non-null defaults. Most accessors just read or write one field. The transfer, daily and
 * small-pay limit getters replace an empty value with "0.00" in the field itself and return it
 * normalized through BigDecimal. The taxi limit getter applies only the default, and the last-four
 * getter takes its suffix from the account number after Util.getCardNo.
 */
package com.lanvelix.cyberpay.assist.model;

import android.text.TextUtils;

import com.lanvelix.cyberpay.assist.common.util.Util;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 类说明:(保存的银行卡信息)
 */

public class BankInfo implements Serializable {
	/**
	 * Each String field starts non-null, so a getter returns a value before any setter runs. A
	 * setter given null stores null, and only the limit getters below turn that back into a
	 * default.
	 */
	private String cstNo = "";
	private String accNo = ""; // 约定的资金扣款账户 卡号
	private String accNoNoTag = "";
	private String cardType = "01";
	private String bankNo = "";// 行号

	private String bankName = ""; // 银行
	private String cardPwd = "";
	private String mobile = "";// 预留手机号

	private String pwdFreeFlag = "0";// 是否为小额标识 0：大额 1：小额
	private String signFlag = "0";// 是否已签约该交易 0：未签约 1：已签约
	private String upFlag = "0";// 是否支持该标识
	private String creditCardValidDate = "";
	private String creditCardCvn = "";
	/**
	 * Starts at 0, and only setFalseCount changes it; nothing in this class increments it.
	 */
	private int falseCount = 0;
	private String checkFlag = "";

	private String bankType = "";//银行类型
    private String bankImgName = "";//银行缩写
	/**
	 * Like totalLmtAmt, this is returned exactly as stored, with no default and no BigDecimal
	 * parsing, unlike the day limits.
	 */
	private String singleLmtAmt = "";//单笔限额
	private String totalLmtAmt = "";//总限额
	private String dayTranAmt = "";//日限额
	private String ctocDayLimitMoney = "";// 转账日限额
	private String smallPayDayLimitMoney = "";// 小额支付日限额
	private String payTaxiAccDaySumAmt = "";// 打车限额
	private  boolean selected=false;//是否选中标识,默认未选中
	private String ibsBankNo = "";
	private String cstName = "";

	public String getACCNO() {
		return accNo;
	}

	public String getACCNONOTAG() {
		return accNoNoTag;
	}

	public String getBANKNAME() {
		return bankName;
	}

	public String getBANKNO() {
		return bankNo;
	}

	public String getBankImgName() {
		return bankImgName;
	}

	public String getBankType() {
		return bankType;
	}

	public String getCARDTYPE() {
		return cardType;
	}

	public String getCSTNO() {
		return cstNo;
	}

	public String getCardPWD() {
		return cardPwd;
	}

	public String getCheckFlag() {
		return checkFlag;
	}

	public String getCreditCardCVN() {
		return creditCardCvn;
	}

	public String getCreditCardValidDate() {
		return creditCardValidDate;
	}

	public String getCstName() {
		return cstName;
	}
    /**
     * 
     * @Description:转账卡日限额
    */
	public String getCtoc_DayLimitMoney() {
		// TextUtils.isEmpty is true for both null and "", so either one becomes "0.00". The
		// default is written back into the field, so calling this getter changes the object.
		if(TextUtils.isEmpty(ctocDayLimitMoney)){
			ctocDayLimitMoney="0.00";
		}
		// BigDecimal keeps the scale but drops leading zeros, so "05000.10" comes back as
		// "5000.10" and "0.00" stays "0.00". A non-numeric value throws NumberFormatException.
		return new BigDecimal(ctocDayLimitMoney).toString();
	}
    /**
     * 
     * @Description:获取当前卡号后四位
    */
	public String getCurrentCardNoSubLastFour() {
		String currentStr="";
		// A null or empty account number yields "" without calling Util.getCardNo.
		if(TextUtils.isEmpty(accNo)){
			currentStr="";
		}
		else{
		currentStr=Util.getCardNo(accNo);
		// Keeps the final four characters, so a returned "123456789" gives "6789". A result
		// shorter than four characters makes substring throw StringIndexOutOfBoundsException.
		currentStr=currentStr.substring(currentStr.length()-4);
		}
		return currentStr;
	}
     
	public String getDAYTRANAMT() {
		// Uses the same default and BigDecimal normalization as the transfer day limit.
		if(TextUtils.isEmpty(dayTranAmt)){
			dayTranAmt="0.00";
		}
		return new BigDecimal(dayTranAmt).toString();
	}
	public int getFalseCount() {
		return falseCount;
	}
	public String getIbsbankno() {
		return ibsBankNo;
	}

	public String getMOBILE() {
		return mobile;
	}

	public String getPWDFREEFLAG() {
		return pwdFreeFlag;
	}
   /**
    * 
    * @Description:打车限额
   */
	public String getPayTaxi_AccDaySumAmt() {
		// Writes back the same default but skips BigDecimal, so "05.0" is returned unnormalized
		// and a non-numeric value does not throw.
		if (TextUtils.isEmpty(payTaxiAccDaySumAmt)) {
			payTaxiAccDaySumAmt = "0.00";
		}
		return payTaxiAccDaySumAmt;
	}

	public String getSIGNFLAG() {
		return signFlag;
	}

	public String getSINGLELMTAMT() {
		return singleLmtAmt;
	}
   /**
    * 
    * @Description:获取小额支付日限额
   */
	public String getSmallPay_DayLimitMoney() {
		// Uses the same default and normalization as getCtoc_DayLimitMoney.
		if(TextUtils.isEmpty(smallPayDayLimitMoney)){
			smallPayDayLimitMoney="0.00";
		}
		return new BigDecimal(smallPayDayLimitMoney).toString();
	}

	public String getTOTALLMTAMT() {
		return totalLmtAmt;
	}

	public String getUpFLAG() {
		return upFlag;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setACCNO(String ACCNO) {
		this.accNo = ACCNO;
	}

	public void setACCNONOTAG(String ACCNONOTAG) {
		this.accNoNoTag = ACCNONOTAG;
	}

	public void setBANKNAME(String BANKNAME) {
		this.bankName = BANKNAME;
	}

	public void setBANKNO(String BANKNO) {
		this.bankNo = BANKNO;
	}

	public void setBankImgName(String bankImgName) {
		this.bankImgName = bankImgName;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public void setCARDTYPE(String CARDTYPE) {
		this.cardType = CARDTYPE;
	}

	public void setCSTNO(String CSTNO) {
		this.cstNo = CSTNO;
	}

	public void setCardPWD(String CARDPWD) {
		this.cardPwd = CARDPWD;
	}

	public void setCheckFlag(String checkFlag) {
		this.checkFlag = checkFlag;
	}

	public void setCreditCardCVN(String creditCardCVN) {
		this.creditCardCvn = creditCardCVN;
	}

	public void setCreditCardValidDate(String creditCardValidDate) {
		this.creditCardValidDate = creditCardValidDate;
	}

	public void setCstName(String cstName) {
		this.cstName = cstName;
	}
	public void setCtoc_DayLimitMoney(String ctoc_DayLimitMoney) {
		this.ctocDayLimitMoney = ctoc_DayLimitMoney;
	}

	public void setDAYTRANAMT(String dAYTRANAMT) {
		this.dayTranAmt = dAYTRANAMT;
	}

	public void setFalseCount(int falseCount) {
		this.falseCount = falseCount;
	}

	public void setIbsbankno(String ibsbankno) {
		this.ibsBankNo = ibsbankno;
	}

	public void setMOBILE(String MOBILE) {
		this.mobile = MOBILE;
	}

	public void setPWDFREEFLAG(String pWDFREEFLAG) {
		this.pwdFreeFlag = pWDFREEFLAG;
	}

	public void setPayTaxi_AccDaySumAmt(String payTaxi_AccDaySumAmt) {
		this.payTaxiAccDaySumAmt = payTaxi_AccDaySumAmt;
	}

	public void setSIGNFLAG(String sIGNFLAG) {
		this.signFlag = sIGNFLAG;
	}

	public void setSINGLELMTAMT(String sINGLELMTAMT) {
		this.singleLmtAmt = sINGLELMTAMT;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSmallPay_DayLimitMoney(String smallPay_DayLimitMoney) {
		this.smallPayDayLimitMoney = smallPay_DayLimitMoney;
	}

	public void setTOTALLMTAMT(String tOTALLMTAMT) {
		this.totalLmtAmt = tOTALLMTAMT;
	}

	public void setUpFLAG(String upFLAG) {
		this.upFlag = upFLAG;
	}

}
