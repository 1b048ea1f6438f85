/*
 * Public entry point of the payment SDK. Constructing it runs InitCyberPay with the Application,
 * and registerCallback keeps a single listener in the shared Parameters.mCyberPayListener. pay
 * opens MainPayActivity with the order data.
 */
package com.lanvelix.cyberpay.assist.main;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.ui.MainPayActivity;

/**
 * CyberPay，提供界面和接口进行支付，使用时注意以下几点：
 * 
 * 1、在application中实例化CyberPay
 * 
 * 2、在主界面中实现CyberPayListener
 * 
 * 3、在主界面中调用registerCallback对实现的callback进行注册
 * 
 * 4、在主界面调用pay(Context context, String data)进行支付
 * 
 * 5、onDestory中unregisterCallback对注册的callback进行反注册，并将mCyberPayListener置为null
 *
 */
public class CyberPay {

	public static Application mApplication = null;
	
	public CyberPay(Application application){
		new InitCyberPay(application);
	}
	/**
	 * 跳转到SDK的入口Activity，发起支付流程
	 * @param context 上下文环境
	 * @param data 支付数据
	 */
	public void pay(Context context, String data){
		try{
			// Empty or null data starts nothing and reports nothing to the caller.
			if(!TextUtils.isEmpty(data)){
				startPay(context, data);					
			}
		}catch(Exception e){
		}
			
	}
	

	/**
	 * 注册回调引用对象
	 * @param cyberPayListener
	 */
	public void registerCallback(CyberPayListener cyberPayListener){
		// Only one listener is kept; registering again replaces the previous one.
		Parameters.mCyberPayListener = cyberPayListener;
	}
	
	/**
	 * 取消注册对象
	 * @param cyberPayListener
	 */
	public void unregisterCallback(CyberPayListener cyberPayListener){
		// Clears the stored listener whatever argument is passed.
		Parameters.mCyberPayListener = null;
	}
	
	private void startPay(Context context, String data) {

		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Both extras travel in the Intent to MainPayActivity, under the keys resource and
			// data.
			bundle.putString("resource", "otherclient");
			bundle.putString("data", data);
			intent.setClass(context, MainPayActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
		}
		
	}
	
}
