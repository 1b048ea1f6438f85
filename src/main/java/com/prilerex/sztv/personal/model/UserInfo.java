/*
 * The profile from user/info. PersonalMainActivity shows userName, phone and favorites and caches
 * the whole object in Constant.userInfo; every field, including the favorites count, is a string.
 */
package com.prilerex.sztv.personal.model;

/**
 * 用户中心的用户资料
 */
public class UserInfo {
	// 不为"0"时首页的个人中心显示红点提醒
	private String reset_secret_question;
	private String avatar;
	private String userName;
	private String phone;
	// 收藏总数
	private String favorites;

	public String getReset_secret_question() {
		return reset_secret_question;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public String getFavorites() {
		return favorites;
	}
}
