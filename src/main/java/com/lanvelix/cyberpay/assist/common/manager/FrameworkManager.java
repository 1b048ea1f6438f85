/*
 * Sends business requests through the CBFramework communication layer and turns the framework's
 * handshake, session and response states into simple results for the payment screens. Each request
 * method differs only in the endpoint path it prepends, and all of them pass through postRequest,
 * which adds client identification fields and parses the reply body as JSON. A null reply stands
 * for any failure. getErrMsg and the two ResponseInfo builders then read RETCODE, RETMSG and
 * RESPCODE from that reply. requestSmsValid chains these steps on a ThreadUtil runnable and
 * reports back to the caller through a Handler.
 */
package com.lanvelix.cyberpay.assist.common.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.common.util.CBAppUtil;
import com.lanvelix.cbframework.communication.CBCommunicationHelper;
import com.lanvelix.cbframework.security.CBComPackage;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.main.InitCyberPay;
import com.lanvelix.cyberpay.assist.model.OrderInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：向Framework调用请求管理类
 */
public class FrameworkManager {

	/***
	 * Framework请求内部方法
	 * @param act
	 * @param jsonObj
	 * @return
	 */
	private static JSONObject postRequest(String act,JSONObject jsonObj){
		// Both client fields are put into the caller's own jsonObj, so the object is changed by
		// the call. A null package, an empty body or any exception, including bad JSON, all end in
		// null, which getErrMsg then reports as a network timeout.
		try{
			//每次请求都加上此信息
			jsonObj.put("_CLIENT_PACKAGENAME", CBFramework.getApplication().getPackageName()); //客户端包名
			jsonObj.put("_CLIENT_PACKAGEVERSION ", CBAppUtil.getAppVersionName()+"-CJ1.0.0");//客户端（内部）版本号

			CBComPackage pkg=CBCommunicationHelper.businessRequest(act, jsonObj);
			if(pkg != null){
				// The business payload is raw bytes; decoding it as UTF-8 before parsing keeps
				// Chinese text in RETMSG intact.
				String result = new String(pkg.getDataPackage().getBusiness(),"UTF-8");
				
				if(!Util.isEmpty(result)){
					return new JSONObject(result);
				}
			}
		}catch(Exception e){}
		return null;
	}
	
	/***
	 * 判断Framework是否已经握手成功。
	 *  0：成功
	 *  -2：等待中
	 * @return
	 */
	private static boolean waitForHandshake() {
		boolean handshake = false;
		// 等待握手结束
		LoggerUtil.warn("getHandShakeOk()", getHandShakeOk() + "");
		// Polls once a second while the state is -2, at most 20 times, so the calling thread can
		// block for about 20 seconds. An interrupt stops the wait early. Only a final state of 0
		// gives true; a state still at -2, or any other value, gives false.
		int i = 0;
		while (getHandShakeOk() == -2 && i < 20) {//依然在等待中 and 小于20
			LoggerUtil.warn("getHandShakeOk()", getHandShakeOk() + "");
			try {
				Thread.sleep(1000);
				i++;
			} catch (InterruptedException e) {
				break;
			}
		}
		if ((getHandShakeOk() == 0)) {
			handshake = true;
		}
		
		return handshake;
	}
	
	/***
	 * 检查Framework是否初始化成功
	 * @return
	 */
	public static boolean frameworkInitOK(){
		// Success here depends only on the handshake state, not on frameworkInitState.
		return waitForHandshake();
	}
	
	/***
	 * 判断Framework状态是否已经初始化成功(是未初始化、正在初始化、初始化完成)
	 * @return
	 */
	public static int frameworkInitState(){
		return CBFramework.getInitState();
	}
	
	/***
	 * 获取返回的错误信息
	 * @param result
	 * @return
	 */
	public static String getErrMsg(JSONObject result){
		String errMsg=""; //错误信息
		LoggerUtil.debug("服务端响应信息="+result);
        // An empty return string means no error. For example, RETCODE "AAAAAAA" with no RESPCODE
        // gives "", and RETCODE "X1" with RETMSG "fail" gives "fail(X1)".
        if(result==null){ //返回对象为空，就是网络超时，提示用户查询流水，动账类需要此步骤
        	errMsg = "网络超时。若动账类交易，请查询余额或明细确认交易是否成功";
        }else if(!"AAAAAAA".equals(Util.getjsonObj(result,"RETCODE"))){ //框架返回码不是成功、判断交易失败
        	errMsg = String.format("%s(%s)", 
					Util.getjsonObj(result,"RETMSG"),
					Util.getjsonObj(result,"RETCODE"));
        }else{ //请求成功
        	//后台业务是否成功
        	String respCode=Util.getjsonObj(result,"RESPCODE");
        	// When RETCODE reports success, a missing RESPCODE also counts as success. Only a
        	// non-empty code other than AAAAAAA builds a message, and that message pairs RETMSG
        	// with RESPCODE, not RETCODE.
        	if(!Util.isEmpty(respCode) && !"AAAAAAA".equals(respCode)){
        		errMsg = String.format("%s(%s)", 
        				Util.getjsonObj(result,"RETMSG"),
        				Util.getjsonObj(result,"RESPCODE"));
        	}
        	
        }
        
		return errMsg;
	}

	/***
	 * 判断Framework是否已经握手成功
	 * @return
	 */
	public static int getHandShakeOk() {
		return CBFramework.getHandshakeState();
	}
	
	/***
	 * 支付类服务端响应处理
	 * @param result
	 * @return
	 */
	public static ResponseInfo getPayResponseInfo(JSONObject result){
		ResponseInfo responseInfo =new ResponseInfo();
		// A null result returns a ResponseInfo with every field left unset rather than null, so
		// callers can always read it.
		if(result != null){
			LoggerUtil.warn("服务端响应信息=",result.toString());
			responseInfo.setRetCode(Util.getjsonObj(result, "RETCODE"));
			responseInfo.setRetMsg(Util.getjsonObj(result, "RETMSG"));
			responseInfo.setRespCode(Util.getjsonObj(result, "RESPCODE"));
			// Unlike getResponseInfo, the pay variant also copies the failure count and its
			// maximum from the reply.
			responseInfo.setResponse_Failno(Util.getjsonObj(result, "FAILNO"));
			responseInfo.setResponse_MaxFailno(Util.getjsonObj(result, "MAXFAILNO"));
		}
		return responseInfo;
	}
	
	/***
	 * 服务端响应处理
	 * @param result
	 * @return
	 */
	public static ResponseInfo getResponseInfo(JSONObject result){
		ResponseInfo responseInfo =new ResponseInfo();
		LoggerUtil.debug("服务端响应信息="+result);
		if(result != null){
			responseInfo.setRetCode(Util.getjsonObj(result, "RETCODE"));
			responseInfo.setRetMsg(Util.getjsonObj(result, "RETMSG"));
			responseInfo.setRespCode(Util.getjsonObj(result, "RESPCODE"));
		}
		return responseInfo;
	}
	
	/***
	 * 重启Framework，接收请求
	 */
	public static void reStartInitFramework(){
		CBFramework.initialization(InitCyberPay.getApplication());
	}
	
	/***
	 * 与服务端交互请求
	 * @param map
	 * @param act
	 * @return
	 */
	public static JSONObject request(HashMap map,String act) {
		JSONObject jsonObject = null;
		if(map==null) return null;
		
		try {
			jsonObject = new JSONObject();
			Set<String> s = map.keySet();
			// The map is raw, so a key that is not a String throws ClassCastException. That
			// exception, or a JSON error, is caught here and the method returns null, the same
			// result as a network failure.
			for(String key:s){
				jsonObject.put(key, map.get(key));
			}
			
			return request(jsonObject, act);
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/***
	 * 与服务端交互请求
	 * @param jsonObject
	 * @param act
	 * @return
	 */
	public static JSONObject request(JSONObject jsonObject,String act){
		return postRequest("cbframework.do?act="+act, jsonObject);
	}
	
	
	/***
	 * 与AL服务端交互请求
	 * @param jsonObject
	 * @param serviceId
	 * @return
	 */
	public static JSONObject requestAL(JSONObject jsonObject,String serviceId){
		return postRequest("commAfLgRequest.do?serviceId="+serviceId, jsonObject);
	}


	/***
	 * 与BF服务端交互请求，找回密码业务转至找回密码请求
	 * @param jsonObject
	 * @param serviceId
	 * @return
	 */
	public static JSONObject requestBL(JSONObject jsonObject,String serviceId){
		// Label 0002 is sent to the password-reset endpoint instead; every other label, such as
		// the 0006 used by requestSmsValid, goes to commBfLgRequest.
		if("0002".equals(Util.getjsonObj(jsonObject, "LABLENO"))){
			return requestFindPWd(jsonObject, serviceId);
		}else{
			return postRequest("commBfLgRequest.do?serviceId="+serviceId, jsonObject);
		}
	}
	
	public static JSONObject requestCiticCTOCAL(JSONObject jsonObject, String serviceId) {
		return postRequest("citicCTC.do?serviceId=" + serviceId, jsonObject);
	}
	
	public static JSONObject requestOtherBankCardPayAL(JSONObject jsonObject, String serviceId) {
		return postRequest("nonCiticCardPay.do?serviceId=" + serviceId, jsonObject);
	}
	
	/***
	 * 找回密码请求
	 * @param jsonObject
	 * @param serviceId
	 * @return
	 */
	public static JSONObject requestFindPWd(JSONObject jsonObject,String serviceId){
		return postRequest("forgetPwdReset.do?serviceId="+serviceId, jsonObject);
	}
	
	
	/***
	 * 与服务端交互获取Bitmap对象请求
	 * @param param
	 * @param act
	 * @return
	 */
	public static Bitmap requestBitmap(Map param, String act){
		String params ="";
		
		// Each entry becomes "&key=value" after the act. For example, act "img" with {w:"80"}
		// requests "cbframework.do?act=img&w=80". The order of the parameters follows the map's
		// own iteration order.
		if(param!=null && param.size()>0){
			 
			Set<String> key = param.keySet();
			
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
			    String s = it.next();
			    // Values must be Strings, or the cast throws; they are trimmed and then appended
			    // as they are, without encoding.
			    String value = Util.trim((String) param.get(s));
			    params +="&"+s+"="+value;
			}
		}
		LoggerUtil.debug("getValidate="+params);
		// All parameters travel in the URL; the JSON body is always empty.
		Bitmap bitmap=CBCommunicationHelper.bitmapRequest("cbframework.do?act="+act +params , new JSONObject());
		if(null==bitmap){
			return null;
		}
		
		return bitmap;
	}
	
	
	
	/***
	 * 用户是否已经登录
	 * @return
	 */
	public static boolean userIsLogin(){
		// Only session state 6 counts as logged in; every other state returns false.
		if(CBFramework.getSessionState() == 6){ 
			return true;
		}
		return false; 
	}
	
	/***
	 * 异步请求--获取验证码
	 * @param handler
	 * @param mobile
	 */
	public static void requestSmsValid(final Handler handler,final String mobile){
		ThreadUtil.run(new Runnable() {
			public void run() {
				JSONObject json = new JSONObject(), result = null;
				ResponseInfo info = new ResponseInfo();
				try {
					//无用户号时以手机号去掉首位代替
					if(Util.isEmpty(Parameters.userInfo.getUserId())){
						json.put("CSTNO", mobile.substring(1));
					}else{
						json.put("CSTNO", Parameters.userInfo.getUserId());
					}
					json.put("MOBILE", mobile);//手机号码
					json.put("NAME",mobile);//姓名手机号码代替
					json.put("SEX", "A");//性别
					json.put("LABLENO","0006");//业务标签号
					json.put("SHOP", OrderInfo.getInstance().getOrderMerShortName());//商户简称
					json.put("AMT", OrderInfo.getInstance().getOrderMoney());//消费金额--订单信息
					LoggerUtil.warn("获取验证码接口请求:",""+json);
					result = FrameworkManager.requestBL(json, "PECPGDYN");
					LoggerUtil.warn("获取验证码接口响应:",""+result);
					info = FrameworkManager.getResponseInfo(result);
					// On success, the VAID is stored globally for the later verification step and
					// message 99999 is sent. If VAID is missing, getString throws JSONException,
					// which falls through to the failure message below.
					if(info.isSuccsess()){
						Parameters.CurrentSmsValidID = result.getString("VAID");//验证码ID
				        handler.sendEmptyMessage(99999);
				        return;
					}
				} catch (JSONException e) {
				}
				
				//请求失败或解析异常时通知错误
				Message msg = handler.obtainMessage();
				msg.what = 99998;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		});//获发送验证码--异步
	}
}
