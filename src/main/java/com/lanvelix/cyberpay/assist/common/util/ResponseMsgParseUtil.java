/*
 * Picks the error message to show for a JSON server response. getErrMsg normally returns RETMSG.
 * It switches to a generated remaining-attempts message only when RETCODE equals the success-style
 * value, RESPCODE differs from it, and RESPCODE is one of the two password codes. That generated
 * message comes from passwordIsError. isPwdErrorCode checks the same two codes on a parsed
 * ResponseInfo.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.text.TextUtils;

import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import org.json.JSONObject;

/**
 *	服务器响应码解析帮助类
 */
public class ResponseMsgParseUtil {
	public static String getErrMsg(JSONObject data){
		
		String msg = Util.getjsonObj(data, "RETMSG");
		
		String retCode = Util.getjsonObj(data, "RETCODE");
		String errCode = Util.getjsonObj(data, "RESPCODE");
		
		// retCode and errCode are compared untrimmed here, while the password-code test below
		// trims RESPCODE first.
		if ("AAAAAAA".equals(retCode)
				&& !"AAAAAAA".equals(errCode)) {
			if ("UU02024".equals(Util
					.trim(Util.getjsonObj(data, "RESPCODE")))
					|| "UU02001".equals(Util
							.trim(Util.getjsonObj(data, "RESPCODE")))) {
				
				msg = passwordIsError(data);
			}
		}
		
		return msg;
	}
	
	/**
	 * Compares without trimming; resInfo must be non-null.
	 */
	public static boolean isPwdErrorCode(ResponseInfo resInfo){
		
		return "UU02024".equals(resInfo.getRespCode())
				|| "UU02001".equals(resInfo
						.getRespCode());
	}
	
	public static String passwordIsError(JSONObject mJsonRetObj) {
		// Defaults used when a field is empty: 1 failure so far and a limit of 5, which gives 4
		// remaining attempts.
		Integer toDayFailNum = 1;
		Integer limitFailNum = 5;
		if(!TextUtils.isEmpty(Util.getjsonObj(mJsonRetObj, "TODAYFAILNUM"))){
			// A non-numeric value makes parseInt throw NumberFormatException, which propagates to
			// getErrMsg's caller.
			toDayFailNum = Integer.parseInt(Util.getjsonObj(mJsonRetObj, "TODAYFAILNUM"));
		}
		if(!TextUtils.isEmpty(Util.getjsonObj(mJsonRetObj, "LIMITFAILNUM"))){
			limitFailNum = Integer.parseInt(Util.getjsonObj(mJsonRetObj, "LIMITFAILNUM"));
		}
		
		// Fills in the remaining attempts and the limit; for example, TODAYFAILNUM 2 and
		// LIMITFAILNUM 5 give "3" and "5".
		return String.format("登录名或密码不正确，您还可以尝试%s次，密码连续输错%s次您的用户号将被冻结",
				(limitFailNum - toDayFailNum) + "", limitFailNum + "");
	}
}
