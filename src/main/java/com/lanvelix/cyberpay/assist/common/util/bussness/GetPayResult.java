/*
 * Polls the backend for the result of the current order and reports it once through
 * PayResultListener. The constructor starts a 60-second CountDownTimer and a background loop that
 * sends the customer, merchant and order numbers every 5 seconds. A success RETCODE stops the
 * loop, cancels the timer and passes the response JSON to the listener. If the timer runs out
 * first, it clears polling and passes an empty string when no success was seen. The polling flag
 * and payResult are shared between the loop thread and the timer callback.
 */
package com.lanvelix.cyberpay.assist.common.util.bussness;

import android.os.CountDownTimer;

import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.model.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能快付交易及认证结果轮询
 *
 */
public class GetPayResult {
	
	public static interface PayResultListener{
		void onPayResult(String json);
	}
	
	PayResultListener listener;	//回调
	
	/**
	 * Cleared either by the timer's onFinish or by a successful response; the loop checks it only
	 * between requests.
	 */
	boolean polling = true;		//轮询标志
	int retryCount = 0;	//轮询次数
	CountDownTimer timer = null;	//定时器
	JSONObject payResult = null;
	
	public GetPayResult(){
		startPolling();
	}
	
	public void setOnPayResultListener(PayResultListener listener){
		this.listener = listener;
	}
	
	private synchronized void startPolling(){
		//定时器计时60s
		LoggerUtil.warn("", "启动计时器轮询");
		timer = new CountDownTimer(60000, 1000){

			@Override
			public void onFinish() {
				LoggerUtil.warn("", "");
				polling = false;
				if((payResult == null || !"AAAAAAA".equals(payResult.optString("RETCODE"))) && listener != null){
					listener.onPayResult("");
				}
			}

			@Override
			public void onTick(long arg0) {
				
			}
		};
		timer.start();
		
		ThreadUtil.run(new Runnable(){

			@Override
			public void run() {
				try{
					LoggerUtil.warn("", "启动轮询联网线程 ");
					while(polling){
						retryCount ++;
						LoggerUtil.warn("", ""+retryCount+"");
						JSONObject jsonObject  = new JSONObject();
						jsonObject.put("CSTNO", Parameters.userInfo.getUserId());
						jsonObject.put("MERID", Parameters.CurrentOrderMerID);
						jsonObject.put("", OrderInfo.getInstance().getOrderMerjnlno());
						jsonObject.put("ORDERNO", Parameters.CurrentOrderNo);
						payResult = FrameworkManager.requestBL(jsonObject, "");
						LoggerUtil.warn("", ""+payResult);
						if(payResult != null && "AAAAAAA".equals(payResult.getString("RETCODE"))){
							polling = false;
							timer.cancel();
							try{
								// The listener runs before the field reads below, so a
								// JSONException from a missing field cannot stop the callback.
								if(listener != null){
									listener.onPayResult(payResult.toString());
								}
								String retCode = payResult.getString("RETCODE");
								String orderno = payResult.getString("ORDERNO");
								String payDetailCode = payResult.getString("");
								String tranDate = payResult.getString("TRANDATE");
								String tranTime = payResult.getString("TRANTIME");
								String tranAmt = payResult.getString("TRANAMT");
								String payType = payResult.getString("");
								String isAddCard = payResult.getString("ISADDCARDFLG");//是否绑卡标志
								String riskLevel = payResult.getString("");
							}
							catch(JSONException e){
							}
							break;
						}
						else{
							LoggerUtil.warn("", "");
						}
						// With a 5-second pause inside a 60-second window, at most about twelve
						// requests are made before the timer ends polling.
						Thread.sleep(5*1000);
					}
				}
				catch(Exception e){
				}
			}
		});
	}

}
