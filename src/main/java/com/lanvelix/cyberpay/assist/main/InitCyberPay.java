/*
 * Sets up the CB framework for the SDK. The constructor stores the Application and runs
 * initFramework only when CBSessionManager reports session state 0. initFramework registers a
 * mapping from business result codes to message keys, a handshake provider, storage backends per
 * key, timeouts, bug reporting, the security keyboard and an encryptor. It also adds a listener
 * that, after a framework sync success, may send the bind key to the server. init runs last,
 * handing PhoneUtil the Application and reading the stored timeout.
 */
package com.lanvelix.cyberpay.assist.main;

import android.app.Application;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.bugreporter.CBBugReporter;
import com.lanvelix.cbframework.common.util.CBJSONBusinessProvider;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultInputEncryptor;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;
import com.lanvelix.cbframework.storage.CBPrivateStorage;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cbframework.storage.CBSystemStorage;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.CyberpayInputStatistician;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.PhoneUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.ui.custom.CyberHandshakeDataProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK初始化使用
 * 
 *
 */
public class InitCyberPay {

	/**
	 * Static so getApplication serves every caller; each constructor call replaces it, even when
	 * the framework is not set up again.
	 */
	private static Application mApplication = null;
	
	public InitCyberPay(Application application){
		mApplication = application;
		// 会话状态为0时初始化框架
		if (CBSessionManager.getSessionState() == 0) {
			initFramework();
		}
	}
	/**
	 * 初始化存储配置
	 */
	private void configStorageManager() {
		// Maps each storage key to its backend class; every key goes to CBPrivateStorage except
		// sendlogflag, which goes to CBSystemStorage.
		Map configMap = new HashMap();
		configMap.put("lanvelix_username", CBPrivateStorage.class);
		configMap.put("lanvelix_logintype", CBPrivateStorage.class);
		configMap.put("lanvelix_rememberUserName_flag", CBPrivateStorage.class);
		configMap.put("lanvelix_smsCheckFlag", CBPrivateStorage.class);
		configMap.put("lanvelix_sms_time", CBPrivateStorage.class);
		// 配置个人网银
		configMap.put("personalbank_username", CBPrivateStorage.class);
		configMap.put("personalbank_logintype", CBPrivateStorage.class);
		configMap.put("personal_rememberUserName_flag", CBPrivateStorage.class);
		configMap.put("personalbank_way", CBPrivateStorage.class);
		configMap.put("personalSmsCheckFlag", CBPrivateStorage.class);
		configMap.put("personalbank_msm_time", CBPrivateStorage.class);
		// 配置手机银行
		configMap.put("mobilebank_username", CBPrivateStorage.class);
		configMap.put("mobilebank_logintype", CBPrivateStorage.class);
		configMap.put("mobile_rememberUserName_flag", CBPrivateStorage.class);
		configMap.put("mobilebank_way", CBPrivateStorage.class);
		configMap.put("mobileSmsCheckFlag", CBPrivateStorage.class);
		configMap.put("mobilebank_msm_time", CBPrivateStorage.class);
		configMap.put("sendlogflag", CBSystemStorage.class);
		configMap.put("Login_show_page", CBPrivateStorage.class);
		
		// Called from initFramework before CBFramework.initialization, so the mapping is set when
		// the framework starts.
		CBStorageManager.config(configMap);
	}

	/**
	 * 获取Application
	 * @return
	 *      Application
	 */
	public static Application getApplication() {
		// Null until an InitCyberPay has been constructed.
		return mApplication;
	}
	/**
	 * 初始化
	 */
	private void init(){
		// 设置Context
		PhoneUtil.setContext(mApplication);
		// 设置超时时间
		Parameters.timeout = PhoneUtil.getValueFromSharedPreferences("keeptime", "10");
		// 设置框架输入方式记录者
		CBFramework.getSecurityKeyboard().setInputStatistician(new CyberpayInputStatistician());
	}
	/**
	 * 初始化框架
	 */
	private void initFramework() {
		
		// The provider returns null for any business code that is not in the table below.
		CBJSONBusinessUtil.INSTANCE.setJSONBusinessProvider(new CBJSONBusinessProvider() {

			// Double-brace initialisation builds an anonymous HashMap subclass. Codes ending in
			// 101 map to success keys, codes ending in 102 map to fail keys, and 199999 maps to
			// the general failure key.
			private Map<String, String> businessResultCodeMapping = new HashMap<String, String>() {
				{
					put("101101", CyberpayConstants_ExceptionKeys.BIND_BANKCARD_SUCCESS);
					put("101102", CyberpayConstants_ExceptionKeys.BIND_BANKCARD_FAIL);
					put("103101", CyberpayConstants_ExceptionKeys.ACCOUNT_APPLY_SUCCESS);
					put("103102", CyberpayConstants_ExceptionKeys.ACCOUNT_APPLY_FAIL);
					put("411101", CyberpayConstants_ExceptionKeys.CHANGEPWD_SUCCESS);
					put("411102", CyberpayConstants_ExceptionKeys.CHANGEPWD_FAIL);
					put("199999", CyberpayConstants_ExceptionKeys.GLOBAL_APP_OP_FAIL);
				}
			};

			@Override
			public String getBusinessResultString(String businessResultCode) {
				return businessResultCodeMapping.get(businessResultCode);
			}
		});

		// 设置握手类
		CBSessionManager.INSTANCE.setCBHandshakeDataProvider(new CyberHandshakeDataProvider());

		// 配置存储
		configStorageManager();

		// 初始化框架
		CBFramework
				.initialization(mApplication);

		// 设置通信模块网络连接及请求查询超时时间（毫秒）
		CBCommunicationHelper.setTimeout(60000);

		// 设置自动提交BUG信息
		CBBugReporter.setAutoReport(true);

		// Text the bug reporter shows as its crash message.
		CBBugReporter.setCrashMsg("很抱歉，程序异常，即将关闭当前窗口！");
		
		// 设置使用的安全键盘
		CBFramework.setSecurityKeyboard(CBDefaultSecurityKeyboard.INSTANCE);
		// 注册默认的加密组件
		CBInputEncryptorManager.registEncryptor("default", CBDefaultInputEncryptor.INSTANCE);
		// 配置CBFramework事件监听
		CBFramework.addListener(new CBFramework.Listener() {

			@Override
			public void onCBFrameworkEvent(CBFramework.Event event, Object data) {
				// Only ON_CB_SYNC_SUCCESS is handled; every other event is ignored.
				switch (event) {
				case ON_CB_SYNC_SUCCESS:
					// A new Config is built for each event, and sendLogFlag runs only when its
					// isSendLogFlag returns true.
					if(new Config(mApplication).isSendLogFlag()){
						sendLogFlag();
					}
					break;

				default:
					break;
				}
			}

		});

		// Must come after setSecurityKeyboard, because init calls
		// CBFramework.getSecurityKeyboard() to attach the input statistician.
		init();
	}
	/**
	 * 向服务端发送绑定地址
	 */
	final void sendLogFlag() {
		// Runs on a ThreadUtil background thread, so the request does not block the framework's
		// event callback.
		ThreadUtil.run(new Runnable() {
			
			@Override
			public void run() {
				try{
					// 组装请求数据
					JSONObject jsonField = new JSONObject();
					// The request carries a single field, WEBADDR, set to the framework's bind
					// key.
					jsonField.put("WEBADDR", CBFramework.getBindKey());
					FrameworkManager.requestBL(jsonField, "PECPMINF");
					// 记录已发送标志
					CBStorageManager.INSTANCE.put("sendlogflag", true);
					// Persists the put above, so the flag survives a restart of the app.
					CBStorageManager.commit();
				}catch(Exception e){
					LoggerUtil.debug("        异常处理     " + e);
				}
			}
		});
		
	}
}
