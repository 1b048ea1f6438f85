/*
 * Posts the app's version to an update-check endpoint and stores the reply's text when the JSON
 * errorCode string is "0". The text goes into the default shared preferences under the key
 * update_intro. postServicePushDatas sends the request asynchronously through AsyncHttpClient
 * wrapped in a response handler. Its success callback creates a fresh instance to write the text,
 * and getIntroText reads it back. Reading before any successful reply returns an empty string.
 */
package com.prilerex.sztv.down;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wisesz.gamecenter.netUtils.AsyncHttpClient;
import com.wisesz.gamecenter.netUtils.LoadCacheResponseLoginouthandler;
import com.wisesz.gamecenter.netUtils.LoadDatahandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新检查业务类
 */
public class DownRestService {
	// 对服务器的请求超时时间
	public static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	// 最多允许同开的连接数
	public static final int DEFAULT_MAX_CONNECTIONS = 10 * 1000;

	public final static String BASE_URL = "http://content.update-host.example/main/checkupdate/index";

	/**
	 * 提交当前版本号，获取更新说明并保存
	 */
	public static void postServicePushDatas(Context context,String version) {
		final AsyncHttpClient client = new AsyncHttpClient(DEFAULT_SOCKET_TIMEOUT, DEFAULT_MAX_CONNECTIONS);
		Map<String, Object> parmaterMap = new HashMap<String, Object>();
		// platform and app are sent as the number 0 and version as the caller's string; these
		// three are the only parameters of the post.
		parmaterMap.put("platform", 0);
		parmaterMap.put("version", version);
		parmaterMap.put("app", 0 );
		client.post01(context,BASE_URL, null, parmaterMap, "html/text", new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Any errorCode other than the string "0" leaves the stored text as it was.
					// Content that is not JSON, or lacks errorCode or data, throws JSONException,
					// which is only printed.
					if (!jsonObject.getString("errorCode").equals("0"))
						return;
					else{
						DownRestService dowService = new DownRestService();
						String infoString=jsonObject.getString("data");
						dowService.setIntroText(context, infoString);
					}

					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String error, String content) {
				super.onFailure(error, content);

			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

		}));
	}
	public String getIntroText(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("update_intro","");
	}
	public void setIntroText(Context context,String text){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("update_intro",text);
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here.
		editor.commit();
	}
}
