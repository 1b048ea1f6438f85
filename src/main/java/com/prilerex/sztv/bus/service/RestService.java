/*
 * Static wrappers around the bus backends. Each method builds a fresh parameter map, sends one
 * synchronous HTTP request, and then either parses the body with JSONUtils and a Gson TypeToken or
 * returns the raw text. No state is kept between calls; the calls tied to a user read the shared
 * Constant.userId and sign it with MD5HashUtil. The request and the parse run inside a try block,
 * so on an exception a method returns its initial value instead: null for parsed results, an empty
 * string for raw ones. Callers must check for both.
 */
package com.prilerex.sztv.bus.service;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.bus.model.BusAdModel;
import com.prilerex.sztv.bus.model.BusNearbyStationModel;
import com.prilerex.sztv.bus.model.BusRecordModel;
import com.prilerex.sztv.bus.model.BusRouteStationModel;
import com.prilerex.sztv.bus.model.BusRouteStationModels;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.MapBarHttpClientPost;
import com.prilerex.sztv.violation.util.HttpClientPost;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestService {
	/**
	 * Both timeouts are 20000 and are passed only to the two POST helpers; the GET calls through
	 * HttpClientUtil take no timeout here.
	 */
	private static final int CONNECTIMEOUT = 20000;
	private static final int READTIMEOUT = 20000;
	/**
	 * URL and MAPBARURL share the Constant.IP base. URL serves getRecord, MAPBARURL serves the two
	 * map POSTs, and BUS_URL serves most of the remaining GET calls.
	 */
	private static final String URL = Constant.IP + "urecord/bus/";
	private static final String MAPBARURL = Constant.IP + "api/map/map/";
	private static final String BUS_URL = "http://api.transit-host.example/";

	/**
	 * 
	 * method desc：获取最近乘车记录
	 * 
	 * @return BaseDataModel<BusRecordModel>
	 */
	public static BaseDataModel<BusRecordModel> getRecord() {
		// A userId of 0 means no user, so the method returns null without a request. A failed
		// request also returns null, so callers cannot tell the two cases apart.
		if (Constant.userId == 0) {
			return null;
		}
		String url = URL + "getrecord";
		Map<String, String> params = new HashMap<String, String>();
		BaseDataModel<BusRecordModel> model = null;
		params.put("uid", Constant.userId + "");
		// The signature is computed over the decimal user id, the same string sent as uid. This
		// line runs before the try, so an exception from MD5HashUtil.sign leaves the method.
		params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
		try {
			String result = HttpClientPost.executePost(url, params,CONNECTIMEOUT,READTIMEOUT,"2");
			// The anonymous TypeToken subclass keeps the generic argument BusRecordModel at
			// runtime, which a plain class literal would lose. If parsing throws, model stays
			// null.
			model = JSONUtils.fromJson(result,
					new TypeToken<BaseDataModel<BusRecordModel>>() {
					});
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * 
	 * method desc：获取广告
	 * 
	 * @return BusAdModel
	 */
	public static BusAdModel getAd(String Position,String Add) {
		// The ad endpoint is a fixed address on its own port, separate from the three base
		// constants.
		String url = "http://api.transit-host.example:8001/api/default";
		Map<String, String> params = new HashMap<String, String>();
		BusAdModel model = null;
		try{
			params.put("method", "QueryAd");
			params.put("Position", Position);
			// The second argument is sent under the key App.
			params.put("App", Add);
			String result = HttpClientUtil.executeGet(url,params);
			model = JSONUtils.fromJson(result,
					new TypeToken<BusAdModel>() {
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * 
	 * method desc：获取附近公交站

	 * @return BaseDataModel<List<BusNearbyStationModel>>
	 */
	public static BaseDataModel<List<BusNearbyStationModel>> getNearbyStation(double lat,double lon) {
		String url = BUS_URL + "json/";
		Map<String, String> params = new HashMap<String, String>();
		BaseDataModel<List<BusNearbyStationModel>> model = null;
		try{
			// Coordinates are sent in Java's default double-to-string form: 31.3 becomes "31.3"
			// and 120.6 becomes "120.6". The key here is lon, while getNearbyInfo sends the same
			// value as lng.
			params.put("lat", lat+"");
			params.put("lon", lon+"");
			params.put("platform", "2");
			params.put("method", "GetNearByStation");
			String result = HttpClientUtil.executeGet(url,params);
			model = JSONUtils.fromJson(result,
					new TypeToken<BaseDataModel<List<BusNearbyStationModel>>>() {
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return model;
	}
	
	/**
	 * 
	 * method desc：获取附近站点&线路

	 * @return String
	 */
	public static String getNearbyInfo(double lat,double lon,String isNeedMore) {
		String url = BUS_URL + "api18/bus/getVicinity";
		Map<String, String> params = new HashMap<String, String>();
		// Starting from an empty string means a failed request returns "" rather than null.
		String response = "";
		try{
			params.put("lat", lat+"");
			params.put("lng", lon+"");
			// isNeedMore is sent unchanged as more. HashMap accepts null here; how a null is
			// encoded depends on HttpClientUtil.
			params.put("more", isNeedMore);			
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("getNearbyInfo response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：地图位置
	 * 
	 * @return List<BusRouteStationModel>
	 */
	public static List<BusRouteStationModel> getPoiNameByKeyword(String keyword) {
		String url = MAPBARURL + "getPoiNameByKeyword";
		BusRouteStationModels models;
		HashMap<String, String> PostData = new HashMap<String, String>();
		List<BusRouteStationModel> results = null;
		// The city parameter is fixed for every keyword. The customer and encode values match
		// those in getBusBigCity.
		PostData.put("city", "苏州市");
		PostData.put("keyword", keyword);
		PostData.put("customer", "2");
		PostData.put("encode", "UTF-8");
		try {
			String returnValues = MapBarHttpClientPost.executePost(url,
					PostData,CONNECTIMEOUT,READTIMEOUT);
			LogUtill.i("getPoiNameByKeyword response:"+returnValues);
			models = JSONUtils.fromJson(returnValues,
					new TypeToken<BusRouteStationModels>() {
					});
			// results stays null when the body parses to null or has no result list. Callers
			// therefore see the same null for a missing list as for a failure.
			if (models != null && models.getResult() != null) {
				results = models.getResult();
			}
		} catch (Exception e) {
			// Only the exception message is logged, at verbose level. Appending "" turns a null
			// message into the text "null", so Log.v always gets a string.
			Log.v("TAG", e.getMessage() + "");
		}
		return results;
	}
	
	/**
	 * 
	 * method desc：公交大三国线
	 * 
	 * @return String
	 */
	public static String getBusBigCity(String orig, String dest) {
		// Returns the raw response text for the orig and dest pair. all=1 is sent on every call,
		// and a failure returns the empty string set below.
		String url = MAPBARURL + "getBusBigCity";
		HashMap<String, String> PostData = new HashMap<String, String>();
		String returnValues = "";
		PostData.put("city", "苏州市");
		PostData.put("orig", orig);
		PostData.put("dest", dest);
		PostData.put("all","1");
		PostData.put("customer", "2");
		PostData.put("encode", "UTF-8");
		try {
			returnValues = MapBarHttpClientPost.executePost(url,
					PostData,CONNECTIMEOUT,READTIMEOUT);
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return returnValues;
	}
	
	/**
	 * 
	 * method desc：获取收藏的站点和线路信息
	 * 
	 * @return String
	 */
	public static String getFavoriteInfo(String uid) {
		String response = "";
		try{
			String url = BUS_URL + "api18/bus/getFavoriteList";
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("sign", MD5HashUtil.sign(uid));
			// The current time in milliseconds makes the parameters differ between calls; two
			// calls one second apart differ by about 1000.
			params.put("random", System.currentTimeMillis() + "");
			response = HttpClientUtil.executeGet(url,params);
			// This log line rebuilds the URL with uid only; the sign and random values that are
			// actually sent do not appear in it.
			LogUtill.i("getFavoriteInfo BUS_URL:"+url+"?uid="+uid);
			LogUtill.i("getFavoriteInfo response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：输入关键字模糊搜索线路列表
	 * 
	 * @return String
	 */
	public static String getBusLineByKey(String name) {
		String response = "";
		try{
			String url = BUS_URL + "api18/bus/searchLine";
			Map<String, String> params = new HashMap<String, String>();
			// The keyword goes out without uid or sign, unlike the detail and favorite calls.
			params.put("name", name);
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("getBusLineByKey response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：取得公交详细信息
	 * 
	 * @return String
	 */
	public static String getBusLineDetail(String Guid,String lat,String lng) {
		String response = "";
		try{
			String url = BUS_URL + "api18/bus/getLineInfo";
			Map<String, String> params = new HashMap<String, String>();
			// uid and sign come from the shared Constant.userId rather than from a parameter, so
			// the request uses whatever id is set at call time. There is no zero check here,
			// unlike in getRecord.
			params.put("uid", Constant.userId+"");
			params.put("sign", MD5HashUtil.sign(""+Constant.userId));
			params.put("Guid", Guid);
			// DeviceID is sent as the same literal on every call, here and in getBusStationDetail.
			params.put("DeviceID", "12345678");
			params.put("lat", lat);
			params.put("lng", lng);
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("getBusLineDetail response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：输入关键字模糊搜索站点列表
	 * 
	 * @return String
	 */
	public static String getBusStationByKey(String name) {
		String response = "";
		try{
			String url = BUS_URL + "api18/bus/searchStation";
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", name);
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("getBusStationByKey response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 
	 * method desc：取得站点详细信息
	 * 
	 * @return String
	 */
	public static String getBusStationDetail(String NoteGuid,String lat,String lng) {
		String response = "";
		try{
			// Same request shape as getBusLineDetail, with the station key sent as NoteGuid
			// instead of Guid.
			String url = BUS_URL + "api18/bus/getStationInfo";
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Constant.userId+"");
			params.put("sign", MD5HashUtil.sign(""+Constant.userId));
			params.put("NoteGuid", NoteGuid);
			params.put("DeviceID", "12345678");
			params.put("lat", lat);
			params.put("lng", lng);
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("getBusStationDetail response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：收藏/取消站点
	 * 
	 * @return String
	 */
	public static String doSaveOrDeleteFavStation(String NoteGuid) {
		String response = "";
		try{
			// The request carries no add or remove flag, only uid, sign, NoteGuid and random, so
			// this one request serves both actions named in the doc comment.
			String url = BUS_URL + "api18/bus/setFavoriteStation";
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Constant.userId+"");
			params.put("sign", MD5HashUtil.sign(""+Constant.userId));
			params.put("NoteGuid", NoteGuid);
			params.put("random", System.currentTimeMillis()+"");
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("doSaveOrDeleteFavStation response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：收藏/取消线路
	 * 
	 * @return String
	 */
	public static String doSaveOrDeleteFavLine(String Guid) {
		String response = "";
		try{
			String url = BUS_URL + "api18/bus/setFavoriteLine";
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Constant.userId+"");
			params.put("sign", MD5HashUtil.sign(""+Constant.userId));
			params.put("Guid", Guid);
			params.put("random", System.currentTimeMillis()+"");
			// Logs the uid and line key before the request, so the log records the attempt even
			// when the call throws.
			LogUtill.i("doSaveOrDeleteFavLine uid:"+Constant.userId+"&Guid="+Guid);
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("doSaveOrDeleteFavLine response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 
	 * method desc：纠错
	 */
	public static String doReportError(String key,String type, String content, String tel) {
		String response = "";
		try{
			// The report is sent with its four fields as given, with no uid or sign; content and
			// tel travel as GET parameters.
			String url = BUS_URL + "api18/bus/setReport";
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", key);
			params.put("type", type);
			params.put("content", content);
			params.put("tel", tel);
			response = HttpClientUtil.executeGet(url,params);
			LogUtill.i("doReportError response:"+response);
		}catch(Exception e){
			e.printStackTrace();
		}
		return response;
	}
}
