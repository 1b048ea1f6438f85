/*
 * Carries one server reply's return code, message, response code and failure counters, all
 * starting as "". isSuccsess decides success from the two codes, and toString gives the text shown
 * to the user in error dialogs.
 */
package com.lanvelix.cyberpay.assist.model;

/**
 * 服务端响应信息
 */
public class ResponseInfo {
	private String retCode = "";
	private String retMsg = "";
	private String respCode = "";
	private String failno = "";
	private String maxFailno = "";

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getResponse_Failno() {
		return failno;
	}

	public void setResponse_Failno(String failno) {
		this.failno = failno;
	}

	public String getResponse_MaxFailno() {
		return maxFailno;
	}

	public void setResponse_MaxFailno(String maxFailno) {
		this.maxFailno = maxFailno;
	}

	/** 框架返回码成功且业务码为空或成功 */
	public boolean isSuccsess() {
		// Both codes must pass. retCode must equal "AAAAAAA", while respCode may also be null or
		// empty. retCode "AAAAAAA" with respCode "X" fails.
		return "AAAAAAA".equals(retCode) && (respCode == null || "".equals(respCode) || "AAAAAAA".equals(respCode));
	}

	/** 显示给用户的错误信息 */
	@Override
	public String toString() {
		// A null or empty message is replaced by a fixed network-timeout notice, so the dialog
		// never shows blank text.
		if (retMsg == null || "".equals(retMsg)) {
			return "网络超时。若动账类交易，请查询余额或明细确认交易是否成功";
		}
		return retMsg;
	}
}
