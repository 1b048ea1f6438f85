/*
 * Wraps the user-center HTTP endpoints. Each method starts from the userParams map and posts it to
 * a path under UCENTER with HttpClientUtil.executePost; the response body is then parsed by
 * JSONUtils into the type named by a Gson TypeToken. The calls are synchronous and declare
 * IOException, except getBusTicketOrderDetail, which returns the raw body or "". Each request
 * carries whatever Constant.userId holds at call time, which is 0 after logout.
 */
package com.prilerex.sztv.personal.http;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.common.model.BaseModel;
import com.prilerex.sztv.personal.model.CenterCreatedRechargeOrderModel;
import com.prilerex.sztv.personal.model.NewCollectedNewsModel;
import com.prilerex.sztv.personal.model.PersonalOrderStatementModel;
import com.prilerex.sztv.personal.model.UserInfo;
import com.prilerex.sztv.personal.model.UserMoneyModel;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心接口：请求都带当前用户的 userId 和签名 sign，在工作线程调用
 */
public class RestService {

	/**
	 * post appends paths to this prefix with no separator, so "user/info" becomes UCENTER +
	 * "user/info".
	 */
	private static final String UCENTER = Constant.IP + "ucenter/";

	public static BaseDataModel<UserInfo> getUserInfo() throws IOException {
		// The anonymous TypeToken subclass keeps the generic argument, so Gson builds
		// BaseDataModel<UserInfo> and not an untyped map.
		return JSONUtils.fromJson(post("user/info", userParams()),
				new TypeToken<BaseDataModel<UserInfo>>() {});
	}

	public static BaseDataModel<UserMoneyModel> getUCenterdePosit() throws IOException {
		return JSONUtils.fromJson(post("user/deposit", userParams()),
				new TypeToken<BaseDataModel<UserMoneyModel>>() {});
	}

	/**
	 * The data is a list with one statement model per month.
	 */
	public static BaseDataModel<ArrayList<PersonalOrderStatementModel>> getStatement() throws IOException {
		return JSONUtils.fromJson(post("user/statement", userParams()),
				new TypeToken<BaseDataModel<ArrayList<PersonalOrderStatementModel>>>() {});
	}

	public static BaseDataModel<NewCollectedNewsModel> getCollectedNews() throws IOException {
		return JSONUtils.fromJson(post("favorite/list", userParams()),
				new TypeToken<BaseDataModel<NewCollectedNewsModel>>() {});
	}

	/** 取消收藏，group 为 normal、image 或 video */
	public static BaseModel deleteCollectedNews(String newsId, String group) throws IOException {
		Map<String, String> params = userParams();
		// newsid and group are added next to userId and sign, and the sign covers only the user
		// id.
		params.put("newsid", newsId);
		params.put("group", group);
		return JSONUtils.fromJson(post("favorite/delete", params), new TypeToken<BaseModel>() {});
	}

	/** 生成充值订单，money 为充值金额（元） */
	public static BaseDataModel<CenterCreatedRechargeOrderModel> getUCenterCreatedRechargeOrder(String money)
			throws IOException {
		Map<String, String> params = userParams();
		// The amount goes out exactly as typed, for example "10.5".
		params.put("money", money);
		return JSONUtils.fromJson(post("recharge/create", params),
				new TypeToken<BaseDataModel<CenterCreatedRechargeOrderModel>>() {});
	}

	public static BaseModel bindMobile(String mobile) throws IOException {
		Map<String, String> params = userParams();
		params.put("mobile", mobile);
		return JSONUtils.fromJson(post("user/bindmobile", params), new TypeToken<BaseModel>() {});
	}

	/** 设置余额支付密码 */
	public static BaseModel setPayPassword(String password) throws IOException {
		Map<String, String> params = userParams();
		params.put("paypassword", password);
		return JSONUtils.fromJson(post("user/paypassword", params), new TypeToken<BaseModel>() {});
	}

	/** 汽车票订单详情的原始JSON，失败返回"" */
	public static String getBusTicketOrderDetail(String ticketNumber) {
		Map<String, String> params = userParams();
		params.put("order_id", ticketNumber);
		try {
			// A transport failure is logged and turned into "", so callers get an empty string
			// instead of an exception.
			return post("busticket/detail", params);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A fresh map on every call, so one method's put calls never reach another request. sign is
	 * MD5HashUtil.sign applied to the decimal user id; for userId 42 it signs "42".
	 */
	private static Map<String, String> userParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(Constant.userId));
		params.put("sign", MD5HashUtil.sign(String.valueOf(Constant.userId)));
		return params;
	}

	private static String post(String path, Map<String, String> params) throws IOException {
		// Every endpoint uses POST, and the body goes straight to the parser.
		return HttpClientUtil.executePost(UCENTER + path, params);
	}
}
