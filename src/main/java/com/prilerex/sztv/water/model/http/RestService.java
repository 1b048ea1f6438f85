/*
 * Wraps each server endpoint in a static method that does the same steps: build a form map, POST
 * it through HttpClientUtil, and parse the reply with JSONUtils using a Gson TypeToken for the
 * generic target type. Every method catches all exceptions and swallows them. The query methods
 * then return null, so callers must treat null as any failure, whether network or parse. The
 * account methods read the shared Constant.userId and do nothing when it is 0. They also add a
 * sign computed from that userId.
 */
package com.prilerex.sztv.water.model.http;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.electricity.entity.AreaImp;
import com.prilerex.sztv.electricity.model.AccountModel;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.water.model.AdressModel;
import com.prilerex.sztv.water.model.ArrearModel;
import com.prilerex.sztv.water.model.NoticeListModel;
import com.prilerex.sztv.water.model.NoticePaiModel;
import com.prilerex.sztv.water.model.PayRecordModel;
import com.prilerex.sztv.water.model.SiteImp;
import com.prilerex.sztv.water.model.WaterPriceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: RestService
 * @Description: 接口 请求类
 */
public class RestService {

	private final static String TAG = "RestService";

	/**
	 * Base URL for the electronic account endpoints only. Every other method builds its URL from
	 * Constant.WARTER_NEWS_IP instead.
	 */
	private final static String SOURCEURL = Constant.IP + "urecord/waterAffair/";

	/**
	 * Coordinates and distance are passed through as strings, unchanged. The raw reply is logged
	 * only after a successful parse, so a failed parse leaves no log of the body.
	 */
	public static List<SiteImp> GetPowerpoint(String P_Lat, String P_Lng, String distance) {
		HashMap<String, String> PostData = new HashMap<String, String>();
		List<SiteImp> mMSiteImpRespones = null;
		PostData.put("P_Lat", P_Lat);
		PostData.put("P_Lng", P_Lng);
		PostData.put("distance", distance);
		// A fixed platform value is sent with every site query.
		PostData.put("platform", "2");
		try {
			String resString = HttpClientUtil.executePost(
			        Constant.WARTER_NEWS_IP + "waterQuery/wangdian", PostData);
			// 返回值处理
			mMSiteImpRespones = JSONUtils.fromJson(resString, new TypeToken<List<SiteImp>>() {
			});
			Log.v(TAG, "SiteImp:" + resString);
		} catch (Exception e) {
			// The exception is logged under the literal tag "TAG" rather than the TAG constant.
			// The null set at the start is then returned.
			Log.v("TAG", e.getMessage() + "");
		}
		return mMSiteImpRespones;
	}

	/**
	 * Sends an empty form. The price list depends on nothing but the endpoint.
	 */
	public static BaseDataModel<List<WaterPriceModel>> getWaterprice() {
		HashMap<String, String> PostData = new HashMap<String, String>();
		BaseDataModel<List<WaterPriceModel>> result = null;
		try {
			String resString = HttpClientUtil.executePost(
			        Constant.WARTER_NEWS_IP + "waterQuery/waterprice", PostData);
			// 返回值处理
			result = JSONUtils.fromJson(resString,
			        new TypeToken<BaseDataModel<List<WaterPriceModel>>>() {
			        });
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return result;
	}

	public static List<AreaImp> getAreaImp(String city) {
		HashMap<String, String> PostData = new HashMap<String, String>();

		PostData.put("city", city);

		List<AreaImp> mareaImpRespones = null;
		try {
			// This path has no "waterQuery/" prefix, unlike the other query endpoints.
			String resString = HttpClientUtil.executePost(Constant.WARTER_NEWS_IP + "getArea",
			        PostData);
			// 返回值处理
			mareaImpRespones = JSONUtils.fromJson(resString, new TypeToken<List<AreaImp>>() {
			});
			// The "SiteImp:" label is reused here even though the body holds area data.
			Log.v(TAG, "SiteImp:" + resString);
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return mareaImpRespones;
	}

	/**
	 * The type string is forwarded as-is to select which notice list the server returns.
	 */
	public static NoticeListModel getNoticList(String type) {
		NoticeListModel Respones = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("type", type);
		try {
			String resString = HttpClientUtil.executePost(
			        Constant.WARTER_NEWS_IP + "waterQuery/shuizhilist", PostData);
			// 返回值处理
			Respones = JSONUtils.fromJson(resString, new TypeToken<NoticeListModel>() {
			});
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return Respones;
	}

	public static NoticePaiModel getNoticPs() {
		NoticePaiModel Respones = null;
		HashMap<String, String> PostData = new HashMap<String, String>();

		try {
			String resString = HttpClientUtil.executePost(
			        Constant.WARTER_NEWS_IP + "waterQuery/paishui", PostData);
			// 返回值处理
			Respones = JSONUtils.fromJson(resString, new TypeToken<NoticePaiModel>() {
			});
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return Respones;
	}

	public static BaseDataModel<List<PayRecordModel>> getPayRecord(String uid) {
		BaseDataModel<List<PayRecordModel>> Respones = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("uid", uid);
		try {
			// The path segment is written "waterquery" in lowercase here. It is kept exactly as
			// written.
			String resString = HttpClientUtil.executePost(
			        Constant.WARTER_NEWS_IP + "waterquery/payRecord", PostData);
			// 返回值处理
			Respones = JSONUtils.fromJson(resString,
			        new TypeToken<BaseDataModel<List<PayRecordModel>>>() {
			        });
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return Respones;
	}

	public static BaseDataModel<List<ArrearModel>> getArrearList(String uid) {
		BaseDataModel<List<ArrearModel>> Respones = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("uid", uid);
		try {
			String resString = HttpClientUtil.executePost(Constant.WARTER_NEWS_IP
			        + "waterQuery/arrearagerecord", PostData);
			// 返回值处理
			Respones = JSONUtils.fromJson(resString,
			        new TypeToken<BaseDataModel<List<ArrearModel>>>() {
			        });
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return Respones;
	}

	/**
	 * Despite its name, this posts the given uid to the address endpoint and returns the parsed
	 * address. No sign is sent, unlike the account calls.
	 */
	public static BaseDataModel<AdressModel> Login(String uid) {
		BaseDataModel<AdressModel> Respones = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("uid", uid);
		try {
			String resString = HttpClientUtil.executePost(
			        Constant.WARTER_NEWS_IP + "waterQuery/getaddress", PostData);
			// 返回值处理
			Respones = JSONUtils.fromJson(resString,
			        new TypeToken<BaseDataModel<AdressModel>>() {
			        });
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return Respones;
	}

	/**
	 * @Description:创建电子账号
	 */
	public static void createaccount(String account) {
		// When userId is 0, no request is sent and no error is raised. The caller gets no signal
		// either way, since the method returns nothing.
		if (!(Constant.userId == 0)) {
			HashMap<String, String> PostData = new HashMap<String, String>();
			PostData.put("account", account);
			PostData.put("uid", Constant.userId + "");
			// The sign is computed from the userId alone, so the account value is not covered by
			// it.
			PostData.put("sign", MD5HashUtil.sign(Constant.userId + ""));
			try {
				// The response body is discarded. Success and server-side rejection look the same
				// to the caller.
				HttpClientUtil.executePost(SOURCEURL + "createaccount", PostData);
			} catch (Exception e) {
				Log.e(TAG, "createaccount failed", e);
			}
		}
	}

	/**
	 * @Description:删除电子账号
	 */
	public static void deleteAccount(String account) {
		if (!(Constant.userId == 0)) {
			HashMap<String, String> PostData = new HashMap<String, String>();
			PostData.put("uid", Constant.userId + "");
			PostData.put("account", account);
			PostData.put("sign", MD5HashUtil.sign(Constant.userId + ""));
			try {
				HttpClientUtil.executePost(SOURCEURL + "deleteaccount", PostData);
			} catch (Exception e) {
				Log.e(TAG, "deleteaccount failed", e);
			}
		}
	}

	/**
	 * @Description:查询电子账号
	 */
	public static BaseDataModel<ArrayList<AccountModel>> selectaccount() {
		BaseDataModel<ArrayList<AccountModel>> mBaseDataModel = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		String resString = null;
		// Returns null without any request when userId is 0. Callers see the same null on a
		// network or parse failure.
		if (Constant.userId == 0)
			return mBaseDataModel;
		else {
			PostData.put("uid", Constant.userId + "");
			PostData.put("sign", MD5HashUtil.sign(Constant.userId + ""));
			try {
				resString = HttpClientUtil.executePost(SOURCEURL + "selectaccount", PostData);
				mBaseDataModel = JSONUtils.fromJson(resString,
				        new TypeToken<BaseDataModel<ArrayList<AccountModel>>>() {
				        });
			} catch (Exception e) {
				// Failures here go to printStackTrace instead of Log, so they appear on standard
				// error rather than under this class's tag.
				e.printStackTrace();
			}
			return mBaseDataModel;
		}
	}
}
