/*
 * Sends a logout request with an empty JSON body on a background thread and reports the outcome
 * through the handler: WHAT_MSG_LOGOUT_OK on success, otherwise WHAT_MSG_LOGOUT_NG with the
 * ResponseInfo in msg.obj. When isShowHandShake is set, message 900 is sent first, before the
 * request.
 */
package com.lanvelix.cyberpay.assist.common.util.bussness;

import android.os.Handler;
import android.os.Message;

import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import org.json.JSONObject;

/**
 * 用户登出请求
 */
public class LogoutRequestUtil {
	
	public static final int WHAT_MSG_LOGOUT_OK = 5673;
	public static final int WHAT_MSG_LOGOUT_NG = 5674;

	public static void requestLogout(final Handler handler,final boolean isShowHandShake){
		ThreadUtil.run(new Runnable() {
			
			@Override
			public void run() {
				ResponseInfo responseInfo = new ResponseInfo();
				if(isShowHandShake && handler != null){
					handler.sendEmptyMessage(900);
				}
				JSONObject jsonObject = new JSONObject();
				LoggerUtil.debug("用户登出接口请求:" +jsonObject);
				JSONObject returnObject = FrameworkManager.request(jsonObject, "logout");
				LoggerUtil.debug("用户登出接口响应:" + returnObject);
				// This replaces the placeholder created above, so the failure message always
				// carries the ResponseInfo built from the actual reply.
				responseInfo = FrameworkManager.getResponseInfo(returnObject);
				// With a null handler, the request still goes out but nothing is reported.
				if(handler != null){
					if(responseInfo.isSuccsess()){
						handler.sendEmptyMessage(WHAT_MSG_LOGOUT_OK);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = WHAT_MSG_LOGOUT_NG;
						msg.obj = responseInfo;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}

}
