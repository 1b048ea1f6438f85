/*
 * Builds a bind result from ids derived from the device and delivers it as an intent to
 * TaxiMainMapActivity, with method, error code and JSON content extras.
 */
package com.prilerex.sztv.util.widget.baidupush;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.prilerex.sztv.taxi.TaxiMainMapActivity;
import com.prilerex.sztv.util.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送。推送服务没有接入：绑定时直接把绑定结果（用本机生成的用户id）发给打车页面。
 */
public class BaiduPushUtil {

	private static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";

	private static final String APP_ID = "YOUR_BAIDU_PUSH_APP_ID";

	public static void startWork(Context context) {
		// The device falls back from ANDROID_ID to Constant.deviceId to the package name.
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(device)) {
			device = Constant.deviceId;
		}
		if (TextUtils.isEmpty(device)) {
			device = context.getPackageName();
		}
		// 同一台设备总得到同一个id
		String userId = String.valueOf(device.hashCode() & 0x7fffffffL);
		// Derived the same way, from the package name followed by the device.
		String channelId = String.valueOf((context.getPackageName() + device).hashCode() & 0x7fffffffL);
		String content;
		try {
			JSONObject params = new JSONObject();
			params.put("appid", APP_ID);
			params.put("channel_id", channelId);
			params.put("user_id", userId);
			// Produces {"response_params":{"appid":…,"channel_id":…,"user_id":…}}.
			content = new JSONObject().put("response_params", params).toString();
		} catch (JSONException e) {
			// If building the JSON fails, nothing is sent.
			return;
		}
		Intent intent = new Intent(ACTION_RESPONSE);
		intent.setClass(context, TaxiMainMapActivity.class);
		// NEW_TASK allows starting from a non-Activity context. SINGLE_TOP delivers to an existing
		// top instance through onNewIntent instead of stacking a copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("method", "method_bind");
		// Always 0 here.
		intent.putExtra("errcode", 0);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}
}
