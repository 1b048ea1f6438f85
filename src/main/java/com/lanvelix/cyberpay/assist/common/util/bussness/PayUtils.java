/*
 * Builds and sends a card payment request for the current order and reports the outcome through an
 * Android Handler; two static helpers report a failed payment and close screens. requestPay posts
 * message 1000, then on a background thread fills a JSON request from shared global state in
 * Parameters, OrderInfo and CheckVercodeInfo. It logs a copy without card secrets and sends the
 * request through one of two FrameworkManager calls chosen by bank type. Success posts 1002 and
 * sets Parameters.payResponse to "01"; any other outcome posts 1003 with the ResponseInfo and sets
 * it to "02". The global state must be filled before the call, since the request is built when the
 * thread runs.
 */
package com.lanvelix.cyberpay.assist.common.util.bussness;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;
import com.lanvelix.cyberpay.assist.model.OrderInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import org.json.JSONObject;

public class PayUtils {

	/**
	 * Reports the failure through Util.payFalseCallback first, then closes every activity
	 * PayActivityManager tracks, ending the whole pay flow.
	 */
	public static void cancelPay(String msg, Context context) {
		Util.payFalseCallback(msg);
		PayActivityManager.getInstance().finishAllActivity();
	}

	/**
	 * Same failure report as cancelPay, but closes only the given activity and leaves the flow's
	 * other tracked screens open.
	 */
	public static void cancelSmallPay(String msg, Activity activity){
		Util.payFalseCallback(msg);
		PayActivityManager.getInstance().finishActivity(activity);
	}

	/**
	 * 发送支付请求
	 */
	public void requestPay(final Handler handler, final boolean smallPay) {
		// Sent on the caller's thread before the worker starts, so the handler receives 1000
		// before 1002 or 1003.
		handler.sendEmptyMessage(1000);
		ThreadUtil.run(new Runnable() {

			@Override
			public void run() {
				// Local to each call. If an exception comes before getPayResponseInfo,
				// message 1003 carries this empty ResponseInfo.
				ResponseInfo response = new ResponseInfo();
				try {
					JSONObject requestJsonData = new JSONObject();
					// Any failure while filling arrives wrapped in a RuntimeException, drops into
					// the empty catch below and ends in message 1003.
					setRequestData(requestJsonData, smallPay);
					// 日志中不输出卡密码、CVN2、有效期和卡号
					JSONObject logJsonData = new JSONObject(requestJsonData.toString());
					logJsonData.remove("ACCPWD");
					logJsonData.remove("CVN2");
					logJsonData.remove("EXPDATE");
					logJsonData.remove("ACCNO");
					LoggerUtil.warn("请求头：", "" + logJsonData.toString());
					JSONObject resultJsonData = null;
					// The same test setRequestData uses to choose its field set, so the fields
					// sent and the FrameworkManager call chosen follow the same bank type.
					if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo.getBankType()))
					{
						LoggerUtil.warn("本行卡支付", "本行卡支付");
						resultJsonData = FrameworkManager.requestAL(requestJsonData, "PECPOPAY");
					}
					else
					{
						LoggerUtil.warn("他行卡支付", "他行卡支付");
						resultJsonData = FrameworkManager.requestOtherBankCardPayAL(requestJsonData, "PECPOPAY");
					}
					// If resultJsonData is null, this throws, and the catch turns it into message
					// 1003 with the empty response.
					LoggerUtil.warn("发起支付结果",resultJsonData.toString());
					// Replaces the empty ResponseInfo, so a non-success reply reaches the handler
					// inside message 1003.
					response = FrameworkManager.getPayResponseInfo(resultJsonData);
					if (response.isSuccsess())
					{
						// Set before the message is posted, so a handler that reads
						// Parameters.payResponse on 1002 sees the success value.
						Parameters.payResponse = "01";
						handler.sendEmptyMessage(1002);
						return;
					}
				}
				catch (Exception exception) {
				}
				// Reached on a non-success response or on any exception; the return above skips
				// this block on success.
				Message msg = new Message();
				msg.what = 1003;
				msg.obj = response;
				Parameters.payResponse = "02";
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Reads the global order, card and user state. If any step throws, filling stops there and the
	 * exception is rethrown, so no request is sent.
	 */
	private static void setRequestData(JSONObject requestData, boolean smallPay) {
		LoggerUtil.warn("setRequestData", "setRequestData");
		try {
			requestData.put("MERID", Parameters.CurrentOrderMerID);
			requestData.put("ORDERNO", Parameters.CurrentOrderNo);
			requestData.put("MERJNLNO", OrderInfo.getInstance().getOrderMerjnlno());
			requestData.put("ARRIVALDATE", OrderInfo.getInstance().getOrderArrivalDate());
			requestData.put("ARRIVALTIME", OrderInfo.getInstance().getOrderArrivalTime());
			requestData.put("ORDERAMT", OrderInfo.getInstance().getOrderMoney().toString());
			requestData.put("CURRENCY", "156");
			requestData.put("RISKLEVEL", OrderInfo.getInstance().getOrderRiskLevel());
			requestData.put("PAYTYPE", "0001");
			requestData.put("BANKTYPE", Parameters.CurrentBankInfo.getBankType());
			// When Util.getCardNoTag returns a non-empty value, it is sent under ACCNO-encrypt and
			// the plain ACCNO key is left out; otherwise the raw card number goes under ACCNO.
			String encrypt_accno = Util.getCardNoTag(Parameters.CurrentBankInfo.getACCNO());
			if (TextUtils.isEmpty(encrypt_accno))
			{
				requestData.put("ACCNO", Parameters.CurrentBankInfo.getACCNO());
			}
			else
			{
				requestData.put("ACCNO-encrypt", encrypt_accno);
			}
			requestData.put("CARDTYPE", Util.getCardType(Parameters.CurrentBankInfo.getCARDTYPE()));
			requestData.put("CSTNO", Parameters.userInfo.getUserId());
			requestData.put("PAYCSTNAME", "");
			requestData.put("PAYCSTTYPE", "01");
			requestData.put("ORDERBNF", OrderInfo.getInstance().getOrderGoodToPeople());
			requestData.put("CSTMOBILE", Parameters.CurrentBankInfo.getMOBILE());
			requestData.put("NOTE", "");
			requestData.put("TERMINAL", "1234567890");
			// "1" when Parameters.isAddCommonCards is true, else "0".
			requestData.put("ISADDCARDFLG", Parameters.isAddCommonCards ? "1" : "0");
			requestData.put("CHNO", "08");
			requestData.put("TRDCSTNO", Parameters.userInfo.getTrdUserId());
			if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo.getBankType()))
			{	
				LoggerUtil.warn("setRequestCiticData", "setRequestCiticData");
				// For this bank's cards, an empty or null BANKNO or BANKNAME is replaced by an
				// empty string; the other-bank branch puts the getter values directly.
				requestData.put("BANKNO", TextUtils.isEmpty(Parameters.CurrentBankInfo.getBANKNO()) ? "": Parameters.CurrentBankInfo.getBANKNO());
				requestData.put("BANKNAME", TextUtils.isEmpty(Parameters.CurrentBankInfo.getBANKNAME()) ? "": Parameters.CurrentBankInfo.getBANKNAME());
				// smallPay sends AUTHTYPE 05 with the password, expiry, CVN2 and verification-code
				// fields all empty.
				if (smallPay)
				{
					requestData.put("AUTHTYPE", "05");
					requestData.put("VAID", "");
					requestData.put("VANO", "");
					requestData.put("EXPDATE", "");
					requestData.put("CVN2", "");
					requestData.put("ACCPWD", "");
				}
				else
				{
					requestData.put("AUTHTYPE", "01");
					String accttype = Util.getCardType(Parameters.CurrentBankInfo.getCARDTYPE());
					// Type 01 sends the card password and type 02 sends expiry and CVN2; any other
					// type puts none of ACCPWD, EXPDATE or CVN2.
					if ("01".equals(accttype))
					{
						requestData.put("ACCPWD", Parameters.CurrentBankInfo.getCardPWD());
						requestData.put("EXPDATE", "");
						requestData.put("CVN2", "");
					}
					else if ("02".equals(accttype))
					{
						requestData.put("EXPDATE", Parameters.CurrentBankInfo.getCreditCardValidDate());
						requestData.put("CVN2", Parameters.CurrentBankInfo.getCreditCardCVN());
						requestData.put("ACCPWD", "");
					}
					requestData.put("VAID", CheckVercodeInfo.getInstance().getVercodeID());
					requestData.put("VANO", CheckVercodeInfo.getInstance().getVercodeNumber());
				}
				requestData.put("ISPWDFREEFLG", Parameters.isOpenSmallPay ? "1" : "0");
			}
			else
			{
				LoggerUtil.warn("setRequestVISAData", "setRequestVISAData");
				requestData.put("BANKNO", Parameters.CurrentBankInfo.getBANKNO());
				requestData.put("BANKNAME", Parameters.CurrentBankInfo.getBANKNAME());
				requestData.put("VAID", CheckVercodeInfo.getInstance().getVercodeID());
				requestData.put("VANO", CheckVercodeInfo.getInstance().getVercodeNumber());
				requestData.put("AUTHTYPE", "01");
				// Unlike the branch above, every type other than 01 is handled like 02 and sends
				// expiry and CVN2.
				if ("01".equals(Util.getCardType(Parameters.CurrentBankInfo.getCARDTYPE())))
				{
					requestData.put("ACCPWD", Parameters.CurrentBankInfo.getCardPWD());
					requestData.put("EXPDATE", "");
					requestData.put("CVN2", "");
				}
				else
				{
					requestData.put("EXPDATE", Parameters.CurrentBankInfo.getCreditCardValidDate());
					requestData.put("CVN2", Parameters.CurrentBankInfo.getCreditCardCVN());
					requestData.put("ACCPWD", "");
				}
				requestData.put("ISPWDFREEFLG", Parameters.isOpenSmallPay ? "1" : "0");
			}
		}
		catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
	
	/**
	 * Holds this instance's lock only while requestPay posts 1000 and starts its thread; the
	 * request itself runs after the lock is released.
	 */
	synchronized public  void submit(final Handler handler, final boolean smallPay)
	{
		try
		{
			requestPay(handler,smallPay);
		}
		catch (Exception e) {
		}
	}
}
