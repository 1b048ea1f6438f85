/*
 * Static calls for the electricity service. Each one builds a form map, posts it through post, and
 * parses the JSON reply into the type given by a Gson TypeToken. Queries (address, payments,
 * bills, sites, areas, power-cut notices) go to ELECTRICITY_NEWS_IP paths. Account binding goes to
 * Constant.IP paths, carries the signed user id, and is skipped when Constant.userId is 0. Every
 * call blocks on the network, so callers run it off the main thread.
 */
package com.prilerex.sztv.electricity.util;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.electricity.entity.AreaImp;
import com.prilerex.sztv.electricity.entity.PowerFailMessage;
import com.prilerex.sztv.electricity.entity.SiteImp;
import com.prilerex.sztv.electricity.model.AccountModel;
import com.prilerex.sztv.electricity.model.BillModel;
import com.prilerex.sztv.electricity.model.PayRecordModel;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 电力接口请求类：失败时返回null
 */
public class RestService {

	private final static String TAG = "RestService";

	/**
	 * Base path for the account-binding calls, which need a logged-in user.
	 */
	private final static String SOURCEURL = Constant.IP + "urecord/electricAffair/";

	/**
	 * Base path for the electricity queries.
	 */
	private final static String QUERYURL = Constant.ELECTRICITY_NEWS_IP + "elecQuery/";

	/**
	 * Any exception, whether network, HTTP or parse, is logged and turned into null. Callers
	 * cannot tell a failed request from one that parsed to null.
	 */
	private static <T> T post(String url, HashMap<String, String> postData, TypeToken<T> token) {
		try {
			String resString = HttpClientUtil.executePost(url, postData);
			Log.v(TAG, url + ":" + resString);
			return JSONUtils.fromJson(resString, token);
		} catch (Exception e) {
			// Appending "" keeps the log call from receiving a null message.
			Log.v(TAG, e.getMessage() + "");
		}
		return null;
	}

	/**
	 * Form for the queries keyed only by the account number.
	 */
	private static HashMap<String, String> uid(String uid) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("uid", uid);
		return postData;
	}

	/** 户号查询：data为户号及住址，errorCode为"1"时户号不存在 */
	public static BaseDataModel<AccountModel> Login(String uid) {
		return post(QUERYURL + "getaddress", uid(uid), new TypeToken<BaseDataModel<AccountModel>>() {
		});
	}

	public static BaseDataModel<List<PayRecordModel>> getPayRecord(String uid) {
		return post(QUERYURL + "payRecord", uid(uid), new TypeToken<BaseDataModel<List<PayRecordModel>>>() {
		});
	}

	public static BaseDataModel<List<BillModel>> getBill(String uid) {
		return post(QUERYURL + "bill", uid(uid), new TypeToken<BaseDataModel<List<BillModel>>>() {
		});
	}

	/**
	 * Coordinates and the radius code are sent as strings, exactly as SitelistActivity built them.
	 */
	public static List<SiteImp> GetPowerpoint(String P_Lat, String P_Lng, String distance) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("P_Lat", P_Lat);
		postData.put("P_Lng", P_Lng);
		postData.put("distance", distance);
		postData.put("platform", "2");
		return post(QUERYURL + "wangdian", postData, new TypeToken<List<SiteImp>>() {
		});
	}

	public static List<AreaImp> getAreaImp(String city) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("city", city);
		return post(Constant.ELECTRICITY_NEWS_IP + "getArea", postData, new TypeToken<List<AreaImp>>() {
		});
	}

	/** 停电公示：area为区域id（"0"为全市），start、end为从1起的行号 */
	public static PowerFailMessage getPowerFailMessage(String area, String start, String end) {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("area", area);
		postData.put("start", start);
		postData.put("end", end);
		return post(Constant.ELECTRICITY_NEWS_IP + "getPowerFailMessage", postData, new TypeToken<PowerFailMessage>() {
		});
	}

	/**
	 * Form for the binding calls: the user id plus the MD5HashUtil signature of that same id.
	 */
	private static HashMap<String, String> sign() {
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("uid", Constant.userId + "");
		postData.put("sign", MD5HashUtil.sign(Constant.userId + ""));
		return postData;
	}

	/** 绑定户号（未登录时不发送） */
	public static void createaccount(String account) {
		// A userId of 0 means no request is sent. The reply is discarded either way, so the caller
		// never learns the outcome.
		if (Constant.userId != 0) {
			HashMap<String, String> postData = sign();
			postData.put("account", account);
			post(SOURCEURL + "createaccount", postData, new TypeToken<BaseDataModel<Object>>() {
			});
		}
	}

	public static void deleteAccount(String account) {
		if (Constant.userId != 0) {
			HashMap<String, String> postData = sign();
			postData.put("account", account);
			post(SOURCEURL + "deleteaccount", postData, new TypeToken<BaseDataModel<Object>>() {
			});
		}
	}

	/** 已绑定的户号，未登录时为null */
	public static BaseDataModel<ArrayList<AccountModel>> selectaccount() {
		// Returns null both when no user is logged in and when the request fails.
		if (Constant.userId == 0) {
			return null;
		}
		return post(SOURCEURL + "selectaccount", sign(), new TypeToken<BaseDataModel<ArrayList<AccountModel>>>() {
		});
	}
}
