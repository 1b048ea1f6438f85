/*
 * Static helpers shared by the payment screens. They do null-safe string and JSON reads and check
 * login names, ID numbers, card numbers and SMS codes. They mask and group card numbers and look
 * up card limits in the SystemParametersInfo lists. They also drive post-login navigation and
 * logout through the shared state in Parameters. Most string helpers return "" rather than null,
 * so their results can be chained without checks.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.Button;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.callback.SaveUserNameListener;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.model.OrderInfo;
import com.lanvelix.cyberpay.assist.model.SaveUserName;
import com.lanvelix.cyberpay.assist.model.SystemCardInfo;
import com.lanvelix.cyberpay.assist.model.SystemParametersInfo;
import com.lanvelix.cyberpay.assist.model.UserInfo;
import com.lanvelix.cyberpay.assist.ui.LoginActivity;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;
import com.lanvelix.cyberpay.assist.ui.SafeCheckingActivity;
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView;
import com.lanvelix.cyberpay.assist.ui.view.PayCheckVercodeView;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK公共方法
 */
public class Util {

	// ---------- JSON及字符串 ----------

	public static String getjsonObj(JSONObject json, String key) {
		// Returns "" for a null object, a null key, an absent key or a JSON null value.
		if (json == null || key == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	public static String trim(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/** 去掉所有空白 */
	public static String trimAll(String s) {
		// \s covers spaces, tabs and line breaks, so "1234 5678" becomes "12345678"; null yields
		// "".
		return s == null ? "" : s.replaceAll("\\s", "");
	}

	public static boolean isEmpty(String s) {
		// A string of only whitespace also counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** 任一为空即为真 */
	public static boolean isEmpty(String... values) {
		// With no arguments the loop never runs and the result is false.
		for (String s : values) {
			if (isEmpty(s)) {
				return true;
			}
		}
		return false;
	}

	// ---------- 对话框及按钮 ----------

	public static void createWarnDialog(Context context, String msg) {
		DialogCreater.showOneBtnDialogForWranWithImg(context, msg);
	}

	public static void createErrorDialog(Context context, String msg) {
		DialogCreater.showOneBtnDialogForErrorWithImg(context, msg);
	}

	public static void enableBtn(Button button) {
		button.setEnabled(true);
	}

	public static void disableBtn(Button button) {
		button.setEnabled(false);
	}

	// ---------- 登录及会话 ----------

	/** 图片验证码开关：0 通行证，1 个人网银，2 手机银行；"1"为需要 */
	public static String getPicCheckCode(int loginPage) {
		// Page 0 and page 1 have their own keys; 2 and any other value read the mobile-bank key. A
		// missing key yields "".
		String key = loginPage == 0 ? "lanvelix_smsCheckFlag" : loginPage == 1 ? "personalSmsCheckFlag" : "mobileSmsCheckFlag";
		return CBStorageManager.getString(key, "");
	}

	/** 记住的登录名掩码显示：手机、邮箱、证件号、卡号 */
	public static String shelterUserName(String loginType, String name) {
		if (isEmpty(name)) {
			return "";
		}
		if ("11".equals(loginType)) {
			return hideMobile(name);
		} else if ("10".equals(loginType) && name.indexOf('@') > 0) {
			return name.charAt(0) + "***" + name.substring(name.indexOf('@'));
		} else if (("03".equals(loginType) || "04".equals(loginType)) && name.length() > 8) {
			return name.substring(0, 4) + "********" + name.substring(name.length() - 4);
		}
		return name;
	}

	public static CyberpayInputStatistician getCyberpayInputStatistician() {
		// The cast assumes the security keyboard's statistician is a CyberpayInputStatistician;
		// any other type throws ClassCastException.
		return (CyberpayInputStatistician) CBFramework.getSecurityKeyboard().getInputStatistician();
	}

	/** 登录后的下一步：保存记住的用户名；设备未验证时先做安全验证，否则回到支付 */
	public static void toNextActivity(Activity activity) {
		// A login screen registers this listener after a successful login; when none is set,
		// nothing is saved.
		SaveUserNameListener saver = SaveUserName.getInstance().getUserNameListener();
		if (saver != null) {
			saver.saveUserName();
		}
		Intent next;
		// A user response code other than "AAAAAAA" routes to SafeCheckingActivity and leaves the
		// tracked activities open.
		if (!"AAAAAAA".equals(Parameters.userInfo.getRespCode())) {
			next = new Intent(activity, SafeCheckingActivity.class);
		} else {
			// A stored Parameters.tonextIntent is copied, so adding flags leaves the shared intent
			// unchanged.
			next = Parameters.tonextIntent != null ? new Intent(Parameters.tonextIntent) : new Intent(activity, MainPayActivity.class);
			next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Finishes every tracked activity, so the login screens do not remain under the next
			// screen.
			clearActivityContainer(Parameters.ActivityContainer);
		}
		activity.startActivity(next);
	}

	/** 注销：通知服务端，清除用户信息，回到登录 */
	public static void logout(Activity activity) {
		// The server logout runs in the background and its result is ignored; local user state is
		// reset at once without waiting for it.
		ThreadUtil.run(new Runnable() {
			public void run() {
				FrameworkManager.request(new JSONObject(), "logout");
			}
		});
		Parameters.userInfo = new UserInfo();
		clearActivityContainer(Parameters.ActivityContainer);
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	public static void reInitFramework(Context context) {
		CBFramework.reInitialization();
		if (context instanceof Activity) {
			logout((Activity) context);
		}
	}

	public static void activityOnstop() {
		// 各页面停止时无需额外处理
	}

	public static void clearActivityContainer(ArrayList container) {
		// Iterates over a copy, so the container may change while its activities finish. Every
		// entry must be an Activity or the cast throws.
		for (Object activity : new ArrayList(container)) {
			((Activity) activity).finish();
		}
		container.clear();
	}

	/** 向调用方返回支付结果；空码时返回本次支付的结果 */
	public static void payFalseCallback(String code) {
		// An empty or blank code is replaced by Parameters.payResponse. Nothing is reported when
		// no listener is set or when that fallback is null.
		String result = isEmpty(code) ? Parameters.payResponse : code;
		if (Parameters.mCyberPayListener != null && result != null) {
			Parameters.mCyberPayListener.onPayEnd(result);
		}
	}

	// ---------- 校验 ----------

	public static boolean isLoginName(String s) {
		// Accepts a value that passes any one of the three checks.
		return isEmail(s) || isMobile(s) || isNickName(s);
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	public static boolean isMobile(String s) {
		return s != null && s.matches("^1\\d{10}$");
	}

	/** 昵称：2-20位中文、字母、数字或下划线，不能全为数字 */
	public static boolean isNickName(String s) {
		// The character class covers CJK ideographs, ASCII letters, digits and underscore. An
		// all-digit value such as "123456" is rejected through isNumber.
		return s != null && s.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,20}$") && !isNumber(s);
	}

	/** 15位或18位身份证号，18位时校验末位 */
	public static boolean isIdentityCard(String s) {
		if (s == null) {
			return false;
		}
		// Fifteen digits are accepted without any checksum test.
		if (s.matches("^\\d{15}$")) {
			return true;
		}
		if (!s.matches("^\\d{17}[0-9Xx]$")) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight. The sum modulo 11 indexes the
		// check-character string; for a remainder of 2, the last character must be 'X' or 'x'.
		int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * weight[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
	}

	public static boolean isNumber(String s) {
		return s != null && s.matches("^\\d+$");
	}

	/** 银行卡号：13-19位数字，通过Luhn校验 */
	public static boolean checkCardNumber(String s) {
		String no = trimAll(s);
		// Spaces are stripped first. Digits are then walked from the right, and every second one
		// is doubled; a double above 9 is reduced by 9, so 7 gives 14 and then 5. The number
		// passes when the total is a multiple of 10.
		if (!no.matches("^\\d{13,19}$")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < no.length(); i++) {
			int d = no.charAt(no.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	/** 短信验证码：6位数字 */
	public static boolean checkVerCode(String s) {
		// Surrounding whitespace is ignored.
		return s != null && s.trim().matches("^\\d{6}$");
	}

	// ---------- 银行卡 ----------

	public static boolean isLanveLixTypeCard(String bankType) {
		return "01".equals(bankType);
	}

	/** 02 信用卡，其余按借记卡 */
	public static String getCardType(String cardType) {
		// Only "02" stays "02"; null and every other value map to "01".
		return "02".equals(cardType) ? "02" : "01";
	}

	public static String getCardTypeName(String cardType) {
		return "02".equals(getCardType(cardType)) ? "信用卡" : "借记卡";
	}

	/** 显示用卡号：保留前4位和后4位 */
	public static String getCardNo(String accNo) {
		String no = trimAll(accNo);
		// Numbers of 8 digits or fewer are returned whole. Longer ones keep the first and last
		// four with one star per remaining digit, so "1234567890123456" gives "1234********3456".
		if (no.length() <= 8) {
			return no;
		}
		StringBuilder sb = new StringBuilder(no.substring(0, 4));
		for (int i = 8; i < no.length(); i++) {
			sb.append('*');
		}
		return sb.append(no.substring(no.length() - 4)).toString();
	}

	/** 每4位一组 */
	public static String getFormatCardNo(String cardNo) {
		String no = trimAll(cardNo);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < no.length(); i++) {
			// A space goes before every fourth digit after the first group, so "12345678" gives
			// "1234 5678".
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(no.charAt(i));
		}
		return sb.toString();
	}

	public static String formatCardNo(String input) {
		return getFormatCardNo(input);
	}

	/** 卡号的加密值 */
	public static String getCardNoTag(String accNo) {
		String no = trimAll(accNo);
		// Empty input skips the encryptor and returns "".
		return no.length() == 0 ? "" : CBInputEncryptorManager.getEncryptor("default").encrypt(no);
	}

	// ---------- 显示 ----------

	public static String hideMobile(String mobile) {
		String m = trim(mobile);
		// Values shorter than 11 characters pass through. Otherwise the first 3 and last 4 remain,
		// so "12345678901" gives "123****8901".
		return m.length() < 11 ? m : m.substring(0, 3) + "****" + m.substring(m.length() - 4);
	}

	public static String getColorString(String color, String text) {
		// Builds HTML font markup, inserting color and text unchanged.
		return "<font color='" + color + "'>" + text + "</font>";
	}

	public static CharSequence getUnlineString(String text) {
		SpannableString s = new SpannableString(text);
		// The span covers the whole text.
		s.setSpan(new UnderlineSpan(), 0, text.length(), 0);
		return s;
	}

	public static CharSequence getSmallpayTishi(Context context) {
		return Html.fromHtml(context.getString(R.string.cyberpay_pay_common_agree_smallpay_class));
	}

	// ---------- 短信验证码 ----------

	public static String getSMSType() {
		return PayCheckVercodeView.SMS_TEMPLATE_CARD_PAY;
	}

	public static void setPaySmsVercodeRequest(PayCheckVercodeView view, String label) {
		Map params = view.getSmsRequestParameters();
		params.put("LABLENO", label);
		params.put("SHOP", OrderInfo.getInstance().getOrderMerShortName());
		params.put("AMT", OrderInfo.getInstance().getOrderMoney());
	}

	public static void setSmsVercodeRequest(CheckVercodeView view, String label) {
		view.getSmsRequestParameters().put("LABLENO", label);
	}

	/** 下一个交易的校验数据 */
	public static Object addNextServiceId(Map data) {
		return new JSONObject(data);
	}

	public static Map getPayServiceIDMap() {
		Map map = new HashMap();
		map.put("MERID", Parameters.CurrentOrderMerID);
		map.put("ORDERNO", Parameters.CurrentOrderNo);
		map.put("ORDERAMT", OrderInfo.getInstance().getOrderMoney());
		return map;
	}

	// ---------- 限额 ----------

	private static SystemCardInfo getSystemCardInfo(String risk, String cardType) {
		// The result list is searched before the default list, and the first matching row wins.
		// Card types are compared after getCardType, so any non-"02" value matches a "01" row. An
		// empty risk matches every risk level.
		List[] lists = { SystemParametersInfo.getInstance().getSystem_ResultList(), SystemParametersInfo.getInstance().getSystem_DefaultList() };
		for (List list : lists) {
			for (Object o : list) {
				SystemCardInfo info = (SystemCardInfo) o;
				if (getCardType(cardType).equals(getCardType(info.getCardType())) && (isEmpty(risk) || risk.equals(info.getRiskLevel()))) {
					return info;
				}
			}
		}
		return null;
	}

	/** 系统限额：0 单笔，1 单日累计 */
	public static String getSystemLimitMoney(int type, String risk, String cardType) {
		SystemCardInfo info = getSystemCardInfo(risk, cardType);
		if (info == null) {
			return "";
		}
		// Type 0 returns the single-payment limit and any other type the daily limit; with no
		// matching row the result is "".
		return type == 0 ? info.getSingleLmtamt() : info.getDayLmtamt();
	}

	public static BigDecimal getBigDecimal(String s) {
		// Blank or null becomes zero; any other non-numeric text makes the constructor throw
		// NumberFormatException.
		return isEmpty(s) ? BigDecimal.ZERO : new BigDecimal(s.trim());
	}

	/** "1"：系统限额优先；"0"：按卡的限额 */
	public static String getIsOverride(String risk, BankInfo card) {
		SystemCardInfo info = getSystemCardInfo(risk, card.getCARDTYPE());
		// Falls back to "0" when no row matches or the row's flag is blank.
		return info == null || isEmpty(info.getIsOverride()) ? "0" : info.getIsOverride();
	}

	/** 有效期 MMYY 转为 YYMM */
	public static String changeYearMonth(String mmyy) {
		String s = trim(mmyy);
		// Anything not four characters long after trimming is returned as is; "0927" becomes
		// "2709".
		return s.length() != 4 ? s : s.substring(2) + s.substring(0, 2);
	}
}
