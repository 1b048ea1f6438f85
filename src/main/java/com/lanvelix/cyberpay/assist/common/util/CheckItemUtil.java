/*
 * Validates payment form input, such as mobile number, card password, expiry date, CVN2 and SMS
 * code. Each check shows a warning dialog through Util.createWarnDialog for the first rule that
 * fails and returns false; it returns true only when every rule passes. It also holds small
 * helpers for the card-count limit, opening the payment agreement web page and enabling a button.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;
import com.lanvelix.cyberpay.assist.ui.CBWebviewActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 名称：检查Item工具类
 */
public class CheckItemUtil {
	
	/***
	 * 检查手机号
	 * @param context
	 * @param phoneNum
	 * @return
	 */
	public static boolean checkMobile(Context context,String phoneNum){
		boolean check=false;
		if(TextUtils.isEmpty(phoneNum)){
			Util.createWarnDialog(context, context.getString(R.string.cyberpay_pay_error_mobilenull));
		}else if(!phoneNum.startsWith("1")){
			Util.createWarnDialog(context, context.getString(R.string.cyberpay_pay_error_mobilefalse));
		}else if(phoneNum.length() < 11){
			Util.createWarnDialog(context, context.getString(R.string.cyberpay_pay_error_mobilefalse));
		}else{
			check=true;
		}
		return check;
	}
	
	/***
	 * 检查用户输入密码是否正确
	 * @param context
	 * @param password
	 * @return
	 */
	public static boolean checkPassword(Context context,String password,String passwordLength){
		boolean check=false;
		if(TextUtils.isEmpty(password)){
			Util.createWarnDialog(context, "请输入银行卡交易密码！");
		}else if(passwordLength.length()<6){
			Util.createWarnDialog(context, "银行卡交易密码有误，请重新输入！");
		}else{
			check=true;
		}
		return check;
	}
	
	/***
	 * 检查用户输入有效期是否正确
	 * @param context
	 * @param validDate--4位
	 * @return
	 */
	public static boolean checkValidDate(Context context,String validDate){
		boolean check=false;
		try{
			if(Util.isEmpty(validDate)){
				Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
			}else if(validDate.length()!=4){
				Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
			}else{
				
				// The 4 characters are read as MMYY. For example, "0530" passes: month 5 is at
				// most 12, year 30 is at least 12, and 5 is less than 30. "1211" fails because 11
				// is below 12.
				String month=validDate.substring(0, 2);
				String year=validDate.substring(2);
				
				if(month.startsWith("00") || year.startsWith("00")){
					Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
				}else if(month.endsWith("00") || year.endsWith("00")){
					Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
				}else if(!(month.length()==2 && year.length()==2)){
					Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
				}else if(Integer.parseInt(month)>12){
					Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
				}else if(Integer.parseInt(year)<12){
					Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
				}else if(Integer.parseInt(month)>=Integer.parseInt(year)){
					Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
				}else{
					check=true;
				}
			}
		}catch(Exception e){
			Util.createWarnDialog(context, "请按提示输入信用卡有效期！");
		}
		return check;
	}
	
	
	/***
	 * 检查CVN2是否正确
	 * @param context
	 * @param inputCVN2
	 * @param cvn2
	 * @return
	 */
	public static boolean checkCVN2(Context context,String inputCVN2,String cvn2){
		boolean check = false;
		// The emptiness test reads inputCVN2, while the length and digit rules read cvn2.
		if (TextUtils.isEmpty(inputCVN2)) {
			Util.createWarnDialog(context, "请按提示输入信用卡背面签名栏后三位数字！");
		} else if (cvn2.length() < 3) {
			Util.createWarnDialog(context, "CVN2错误，请重新输入！");
		} else {
			Pattern pattern = Pattern.compile("^[0-9]*$");
			Matcher matcher = pattern.matcher(cvn2);
			// The anchored pattern with find() accepts only strings made wholly of digits;
			// together with the length rule, that means at least 3 digits.
			if (!matcher.find())  // 匹配CVN
				Util.createWarnDialog(context,"CVN2错误，请重新输入！");
			else {
				check = true;
			}
		}
		return check;
	}
	
	/**
	 * 检查验证码
	 * @Title: checkVecode
	 * @param code
	 * @return
	 */
	public static boolean checkVecode(Context context,String code){
		boolean check = false;
		// A verification ID must already exist before any entered code is judged.
		if(TextUtils.isEmpty(CheckVercodeInfo.getInstance().getVercodeID())){
			Util.createWarnDialog(context, "请先获取验证码！");
		}else if(TextUtils.isEmpty(code)){
			Util.createWarnDialog(context, "请输入验证码！");
		}else if(!Pattern.compile("[0-9]{6}").matcher(code).matches()){
			Util.createWarnDialog(context, "您输入的验证码有误，请重新输入。");
		}else{
			check = true;
		}
		return check;
	}
	
	
	/***
	 * 检查普通卡是否已经有十张
	 * @return
	 */
	public static boolean checkCommonCardsOver(){
		// True means the limit is reached at 10 or more cards.
		if(Parameters.currentUserCommCardSize >= 10){
			return true;
		}
		return false;
	}
	
	
	/***
	 * 跳转到小额付说明Webview
	 */
	public static void goToSmallpayWebview(Context context){
		Intent intent = new Intent();
		intent.setClass(context, CBWebviewActivity.class);
		// The Intent extras tell CBWebviewActivity to show the Pay.html agreement page under the
		// user-protocol title.
		intent.putExtra("agreement", true);
		intent.putExtra("title", context.getString(R.string.cyberpay_user_protocol));//用户服务协议
		intent.putExtra("url",CBConstant.URL_BASE+"html/Pay.html");
		context.startActivity(intent);
	}
	
	
	/***
	 * 按钮不可用时将其启用
	 * @param inputBtn
	 */
	public static void setEnableButton(Button inputBtn){
		if(inputBtn!=null && !inputBtn.isEnabled()){
			inputBtn.setEnabled(true);
		}
	}
	
	
}
