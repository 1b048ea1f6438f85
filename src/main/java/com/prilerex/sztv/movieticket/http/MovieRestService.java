/*
 * Sends blocking POST requests about one order to the payment endpoints. Every request carries the
 * order number and the current Constant.userId. The list calls turn the JSON into typed models,
 * while the bind call returns the raw body. Any IOException is passed on to the caller.
 */
package com.prilerex.sztv.movieticket.http;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.movieticket.model.PayActionModel;
import com.prilerex.sztv.movieticket.model.PayBankModel;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单支付接口（充值、汽车票共用）：支付方式列表和优惠活动，在工作线程调用
 */
public class MovieRestService {

	public static BaseDataModel<PayBankModel> getBankList(String orderSn) throws IOException {
		// The anonymous TypeToken subclass captures the full generic type, so the nested data
		// field is parsed as PayBankModel and not as a plain map.
		return JSONUtils.fromJson(post("pay/bank/list", orderSn, null),
				new TypeToken<BaseDataModel<PayBankModel>>() {});
	}

	public static BaseDataModel<List<PayActionModel>> getPayAction(String orderSn) throws IOException {
		return JSONUtils.fromJson(post("pay/action/list", orderSn, null),
				new TypeToken<BaseDataModel<List<PayActionModel>>>() {});
	}

	/** 订单参加活动，返回原始JSON（errorCode 为0表示成功） */
	public static String bindAction(String orderSn, String actionId) throws IOException {
		return post("pay/action/bind", orderSn, actionId);
	}

	/**
	 * Shared by all three endpoints; path is appended to Constant.IP, and userId is read when the
	 * request is built, so it reflects the login state at that moment.
	 */
	private static String post(String path, String orderSn, String actionId) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_sn", orderSn);
		params.put("userId", String.valueOf(Constant.userId));
		// action_id is sent only for the bind call; the list calls pass null so the key is left
		// out.
		if (actionId != null) {
			params.put("action_id", actionId);
		}
		return HttpClientUtil.executePost(Constant.IP + path, params);
	}
}
