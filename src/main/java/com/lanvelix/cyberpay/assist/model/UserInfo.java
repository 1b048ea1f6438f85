/*
 * Keeps the strings from a login round trip in one mutable, non-Serializable object. These include
 * response values such as respCode, failure counts and tgc, the login request parameters, and
 * card-related data. Every field starts null and changes only through its setter or clear. clear
 * resets most fields to empty strings, and toString renders most fields into one line.
 */
package com.lanvelix.cyberpay.assist.model;

/**
 * 类说明:用户登录信息保存类,这些保存的都是用于和登录相关的信息
 */

public class UserInfo {

	/*请求返回的参数值 用于保存登录时需要的参数*/
	// 返回消息
	private String retMsg;

	// 返回码
	private String respCode;

	// 今日失败次数
	private String todayFailNum;

	// 限制次数
	private String limitFailNum;

	// 签名状态
	private String signState;

	// 用户ID(卡号)
	private String userId;

	// 用户系统ID
	private String trdUserId;

	// 手机号
	private String mobile;

	// 交易平台手机号
	private String trdMobile;

	// 邮箱
	private String email;

	// 昵称
	private String nickName;

	// tgc
	private String tgc;

	// 密码强度
	private String pwdIntensity;

	// 是否第一次登录
	private String firstLogon;

	// email渠道
	private String emailChannel;

	// 手机渠道
	private String mobileChannel;

	// 昵称渠道
	private String nicknameChannel;

	// 渠道
	private String channel;

	// email有效性
	private String emailValid;

	// 手机有效性
	private String mobileValid;
	/*****************用于保存登录时需要的参数**************/
	// 登录名称
	private String lgnName;

	// 登录种类
	private String loginType;

	// 系统id
	private String trdSysid;

	// 密码
	private String pwd;

	// 验证有效期
	private String valiDate;
	/*保存登录时的用户卡信息*/
	//用户驾驶证号
	private String driverno;
	// 机具设置表序号
	private String machineSetNum;
	// 机具行序号
	private String machineNum;
	//用户身份
	private String role;
	/**
	 * Sets 21 of the 29 fields to "", so those fields read as empty rather than null afterwards.
	 * retMsg, todayFailNum, limitFailNum, firstLogon, channel, valiDate, machineSetNum and
	 * machineNum keep their previous values, and each of them needs its own setter to reset it.
	 */
	public void clear() {
		userId = "";
		trdUserId = "";
		mobile = "";
		trdMobile = "";
		email = "";
		nickName = "";
		tgc = "";
		pwdIntensity = "";
		emailChannel = "";
		mobileChannel = "";
		nicknameChannel = "";
		emailValid = "";
		mobileValid = "";
		lgnName = "";
		loginType = "";
		trdSysid = "";
		signState = "";
		pwd = "";	
		respCode = "";

		driverno = "";
		role = "";

	}

	/**
	 * clear does not reset channel, unlike emailChannel and mobileChannel.
	 */
	public String getChannel() {
		return channel;
	}

	public String getDriverno() {
		return driverno;
	}

	public String getEmail() {
		return email;
	}

	public String getEmailChannel() {
		return emailChannel;
	}

	public String getEmailValid() {
		return emailValid;
	}

	public String getFirstLogon() {
		return firstLogon;
	}

	public String getLgnName() {
		return lgnName;
	}

	/**
	 * Failure counts are kept as strings exactly as received. Nothing here parses or compares
	 * todayFailNum with this limit.
	 */
	public String getLimitFailNum() {
		return limitFailNum;
	}

	public String getLoginType() {
		return loginType;
	}

	/**
	 * These upper-case accessors read the lower-camel fields machineNum and machineSetNum, which
	 * clear leaves untouched.
	 */
	public String getMACHINENUM() {
		return machineNum;
	}

	public String getMACHINESETNUM() {
		return machineSetNum;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMobileChannel() {
		return mobileChannel;
	}

	public String getMobileValid() {
		return mobileValid;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNicknameChannel() {
		return nicknameChannel;
	}

	public String getPwd() {
		return pwd;
	}

	public String getPwdIntensity() {
		return pwdIntensity;
	}

	public String getRespCode() {
		return respCode;
	}

	public String getRetMsg() {
		return retMsg;
	}


	public String getRole() {
		return role;
	}

	public String getSignState() {
		return signState;
	}
	public String getTgc() {
		return tgc;
	}

	public String getTodayFailNum() {
		return todayFailNum;
	}
	public String getTrdMobile() {
		return trdMobile;
	}

	public String getTrdSysid() {
		return trdSysid;
	}

	public String getTrdUserId() {
		return trdUserId;
	}

	public String getUserId() {
		return userId;
	}

	public String getValiDate() {
		return valiDate;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDriverno(String driverno) {
		this.driverno = driverno;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailChannel(String emailChannel) {
		this.emailChannel = emailChannel;
	}

	public void setEmailValid(String emailValid) {
		this.emailValid = emailValid;
	}

	public void setFirstLogon(String firstLogon) {
		this.firstLogon = firstLogon;
	}

	public void setLgnName(String lgnName) {
		this.lgnName = lgnName;
	}

	public void setLimitFailNum(String limitFailNum) {
		this.limitFailNum = limitFailNum;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void setMACHINENUM(String machineNum) {
		this.machineNum = machineNum;
	}

	public void setMACHINESETNUM(String machineSetNum) {
		this.machineSetNum = machineSetNum;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMobileChannel(String mobileChannel) {
		this.mobileChannel = mobileChannel;
	}

	public void setMobileValid(String mobileValid) {
		this.mobileValid = mobileValid;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNicknameChannel(String nicknameChannel) {
		this.nicknameChannel = nicknameChannel;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}


	public void setPwdIntensity(String pwdIntensity) {
		this.pwdIntensity = pwdIntensity;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public void setRole(String role) {
		this.role = role;
	}
	public void setSignState(String signState) {
		this.signState = signState;
	}

	public void setTgc(String tgc) {
		this.tgc = tgc;
	}

	public void setTodayFailNum(String todayFailNum) {
		this.todayFailNum = todayFailNum;
	}

	public void setTrdMobile(String trdMobile) {
		this.trdMobile = trdMobile;
	}

	public void setTrdSysid(String trdSysid) {
		this.trdSysid = trdSysid;
	}

	public void setTrdUserId(String trdUserId) {
		this.trdUserId = trdUserId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValiDate(String valiDate) {
		this.valiDate = valiDate;
	}
	
 
	/**
	 * Joins 25 fields in declaration order and leaves out driverno, machineSetNum, machineNum and
	 * role.
	 */
	@Override
	public String toString() {
		// String concatenation prints an unset field as the text null, so a never-set valiDate
		// shows "valiDate=null". A field emptied by clear shows as "userId=".
		return "UserInfo [retMsg=" + retMsg + ", respCode=" + respCode
				+ ", todayFailNum=" + todayFailNum + ", limitFailNum="
				+ limitFailNum + ", signState=" + signState + ", userId="
				+ userId + ", trdUserId=" + trdUserId + ", mobile=" + mobile
				+ ", trdMobile=" + trdMobile + ", email=" + email
				+ ", nickName=" + nickName + ", tgc=" + tgc
				+ ", pwdIntensity=" + pwdIntensity + ", firstLogon="
				+ firstLogon + ", emailChannel=" + emailChannel
				+ ", mobileChannel=" + mobileChannel + ", nicknameChannel="
				+ nicknameChannel + ", channel=" + channel + ", emailValid="
				+ emailValid + ", mobileValid=" + mobileValid + ", lgnName="
				+ lgnName + ", loginType=" + loginType + ", trdSysid="
				+ trdSysid + ", pwd=" + pwd + ", valiDate=" + valiDate + "]";
	}


}
