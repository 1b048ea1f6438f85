/*
 * Fixed Chinese user-facing messages for the outcomes of binding a bank card, applying for an
 * account and changing a password, plus a generic operation-failure message.
 */
package com.lanvelix.cyberpay.assist.main;

/**
 * 业务结果码对应的提示
 */
public class CyberpayConstants_ExceptionKeys {
	public static final String BIND_BANKCARD_SUCCESS = "绑定银行卡成功";
	public static final String BIND_BANKCARD_FAIL = "绑定银行卡失败";
	public static final String ACCOUNT_APPLY_SUCCESS = "开户申请成功";
	public static final String ACCOUNT_APPLY_FAIL = "开户申请失败";
	public static final String CHANGEPWD_SUCCESS = "修改密码成功";
	public static final String CHANGEPWD_FAIL = "修改密码失败";
	public static final String GLOBAL_APP_OP_FAIL = "操作失败";
}
