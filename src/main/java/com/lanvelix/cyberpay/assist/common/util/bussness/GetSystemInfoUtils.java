/*
 * Fetches system limit parameters for a given risk level on a background thread and stores them in
 * the SystemParametersInfo singleton. The request carries the risk level along with a fixed
 * channel and transaction type. On a successful ResponseInfo, the code copies the single and daily
 * limits, the SMS code settings and the two card-limit lists, then sends
 * WHAT_MSG_SYSTEM_PARAMETERS_OK. Any other outcome sends WHAT_MSG_SYSTEM_PARAMETERS_NG with the
 * ResponseInfo as msg.obj.
 */
package com.lanvelix.cyberpay.assist.common.util.bussness;

import android.os.Handler;
import android.os.Message;

import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.SystemCardInfo;
import com.lanvelix.cyberpay.assist.model.SystemParametersInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取系统参数信息
 */
public class GetSystemInfoUtils {
	
	public static final int WHAT_MSG_SYSTEM_PARAMETERS_OK = 10000;
	public static final int WHAT_MSG_SYSTEM_PARAMETERS_NG = 10001;

	/**
	 * Written by the worker thread and handed to the handler in the failure message. It is set to
	 * a new empty ResponseInfo at the start of each run, so a failure before any response still
	 * delivers a non-null object.
	 */
	ResponseInfo responseInfo;
	
	public synchronized void requestSystemParameters(final Handler handler,final String riskLevel){
		ThreadUtil.run(new Runnable() {
			
			@Override
			public void run() {
				try {
					responseInfo = new ResponseInfo();
					  
					JSONObject jsonObject = new JSONObject();
					// The risk level sent here is the same value stamped on every parsed card
					// entry, so the stored lists always match the level that was requested.
					jsonObject.put("RISKLEVEL", riskLevel); //上送风险级别
					jsonObject.put("PAYCHANNEL", "08");//渠道类型
					jsonObject.put("PAYTYPE", "0001"); //交易类型
					LoggerUtil.warn("", ""+jsonObject.toString());
					JSONObject json = FrameworkManager.requestBL(jsonObject, "");
					// A null response throws here, and the outer catch swallows it, which leads to
					// the NG message carrying the empty ResponseInfo.
					LoggerUtil.warn("", json.toString());
					responseInfo = FrameworkManager.getResponseInfo(json);
					
	                if(responseInfo.isSuccsess()){
	                	  	
	                	// Parsing errors in this block are swallowed, so OK is still sent even
	                	// when only some of the parameters were stored.
	                	try {
	                		SystemParametersInfo.getInstance().setSystem_Taxi_SingleLimitMoney(Util.getjsonObj(json, "TEXISINGLELMTAMT"));//乘车业务单笔限额
	                	    SystemParametersInfo.getInstance().setSystem_C2C_SingleLimitMoney(Util.getjsonObj(json,""));//余额交易单笔限额
	                	    SystemParametersInfo.getInstance().setSystem_PWD_SingleLimitMoney(Util.getjsonObj(json,""));//免密业务单笔限额
	                	    SystemParametersInfo.getInstance().setSystem_Taxi_DayLimitMoney(Util.getjsonObj(json, "TEXIDAYLMTAMT"));//乘车业务单日累计限额
	                	    SystemParametersInfo.getInstance().setSystem_C2C_DayLimitMoney(Util.getjsonObj(json,""));//余额交易单日累计限额
	                	    SystemParametersInfo.getInstance().setSystem_PWD_DayLimitMoney(Util.getjsonObj(json,""));//免密业务单日累计限额
	                	    SystemParametersInfo.getInstance().setSystem_DYPWD_length(Util.getjsonObj(json, "DYPWDLEN"));//动态短信位数 
	                	    SystemParametersInfo.getInstance().setSystem_DYPWD_ValiTime(Util.getjsonObj(json, "DYPWDVALITIME"));//动态短信验证码有效时间 
	                	    SystemParametersInfo.getInstance().setSystem_Taxi_RiskLevel(Util.getjsonObj(json, "TAXIRISKLEVEL"));//乘车业务风险级别
	                	    
	                	    //卡限额信息
							if(json.has("resultList")){
								JSONArray jsonArray = json.getJSONArray("resultList");
								// A missing or empty array leaves the previously stored list
								// unchanged.
								if(jsonArray != null && jsonArray.length() > 0){
									SystemParametersInfo.getInstance().setSystem_ResultList(parseCardInfos(jsonArray, riskLevel));
								}
								LoggerUtil.warn("ResultList", SystemParametersInfo.getInstance().getSystem_ResultList().size()+"");
							}
							if(json.has("defaultList")){
								JSONArray jsonArray = json.getJSONArray("defaultList");
								if(jsonArray != null && jsonArray.length() > 0){
									SystemParametersInfo.getInstance().setSystem_DefaultList(parseCardInfos(jsonArray, riskLevel));
								}
								LoggerUtil.warn("defaultList", SystemParametersInfo.getInstance().getSystem_DefaultList().size()+"");
							}
							
						}catch (Exception e) {
						}	
	                	if(handler != null){
							handler.sendEmptyMessage(WHAT_MSG_SYSTEM_PARAMETERS_OK);
							// Returning here keeps the NG message below from also being sent; with
							// a null handler, both sends are skipped.
							return;
	                	}
					}
				} catch (Exception e) {
					
				}
				if(handler != null){
    				Message msg = handler.obtainMessage();
    				msg.what = WHAT_MSG_SYSTEM_PARAMETERS_NG;
    				msg.obj = responseInfo;
    				handler.sendMessage(msg);
    			}
			}
		});
	}
	
    /**
     * 解析卡信息
     */
    static List parseCardInfos(JSONArray jsonArray, String riskLevel)  {
        List list = new ArrayList();
        try {
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SystemCardInfo systemCardInfo = new SystemCardInfo();
                systemCardInfo.setRiskLevel(riskLevel);
                systemCardInfo.setCardType(Util.getjsonObj(jsonObject, "CARDTYPE"));
                systemCardInfo.setAuthType(Util.getjsonObj(jsonObject, "AUTHTYPE"));
                systemCardInfo.setSingleLmtamt(Util.getjsonObj(jsonObject, "SINGLELMTAMT"));
                systemCardInfo.setDayLmtamt(Util.getjsonObj(jsonObject, ""));
                systemCardInfo.setIsOverride(Util.getjsonObj(jsonObject, "ISOVERRIDE"));
                list.add(systemCardInfo);
            }
        } catch (Exception e) {
            LoggerUtil.exception(e);
        }
        return list;
    }

    
}
