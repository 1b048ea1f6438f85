/*
 * Builds a WeChat Pay request from a prepay id that the server issued, signs it with md5 and hands
 * it to the WeChat API. gotoWx sets Constant.isStartWxPay before sending, so the payment screen
 * can ask the server for the result when it resumes.
 */
package com.prilerex.sztv.util.wxpay;

import com.prilerex.sztv.util.Constant;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 微信支付：用后台返回的prepayid发起支付
 */
public class WxPayUtil {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
	private static final String API_KEY = "YOUR_WX_API_KEY";

	public static void gotoWx(IWXAPI api, String prepayid) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = prepayid;
		req.packageValue = "Sign=WXPay";
		// A random UUID with its dashes removed gives a 32-character hex nonce.
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		// Uses whole seconds, so 1234567 ms becomes "1234".
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 参数按名字排序后加上密钥做MD5
		req.sign = md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
				+ "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY);
		// 回到支付页面时（onResume）去后台确认支付结果
		Constant.isStartWxPay = true;
		api.sendReq(req);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two uppercase hex digits; masking with 0xff turns a negative
				// byte such as 0xAB into 171, so it prints "AB".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
