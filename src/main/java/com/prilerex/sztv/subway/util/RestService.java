/*
 * Static client for several remote HTTP services: metro station, exit, bus and shop data; voting;
 * public bicycles; app skins; and map POI and bus-route lookups. Each method puts its arguments
 * into a string-to-string form map, posts it to a base URL plus an endpoint name through one of
 * the shared HTTP helpers, and usually parses the JSON reply with JSONUtils and a Gson TypeToken.
 * Failures are caught inside each method and turn into a null return, so callers must check for
 * null rather than catch exceptions. The only shared state is the static constants; getVoteid is
 * the only synchronized method.
 */
package com.prilerex.sztv.subway.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.bicycle.FindNearTrafficImp;
import com.prilerex.sztv.bicycle.PublicBicycleListImp;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;
import com.prilerex.sztv.bus.model.BusRouteDetailModels;
import com.prilerex.sztv.bus.model.BusRouteStationModel;
import com.prilerex.sztv.bus.model.BusRouteStationModels;
import com.prilerex.sztv.mainPage.SkinListImpl;
import com.prilerex.sztv.mainPage.SkinProgramListImpl;
import com.prilerex.sztv.subway.entity.BusStopMessageImp;
import com.prilerex.sztv.subway.entity.ExitMessageImp;
import com.prilerex.sztv.subway.entity.ListVoteidImp;
import com.prilerex.sztv.subway.entity.LogImage;
import com.prilerex.sztv.subway.entity.MobileVoteImp;
import com.prilerex.sztv.subway.entity.NewMetroLineImpl;
import com.prilerex.sztv.subway.entity.ShopMessageImp;
import com.prilerex.sztv.subway.entity.StationImpData;
import com.prilerex.sztv.util.BaiduMapUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MapBarHttpClientPost;
import com.prilerex.sztv.violation.util.HttpClientPost;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Has no instance state, so every call is independent and can be made without creating an object.
 */
public class RestService {
	private static final String TAG = "RestService";

	// 设置连接超时20秒
	private static final int connectTimeout = 20000;
	// 设置读取超时20秒
	private static final int readTimeout = 20000;

	// 地铁rest接口base路径
	private static final String url = "http://webservice.wisesz.com:80/service/gettraininfo.asmx/";

	private static final String logimage = "http://webservice.wisesz.com/service/GetLoadingImg.asmx/";

	/**
	 * Base path for the three voting calls (getListVoteid, getVoteid, mobileVote), all posted
	 * through HttpClientContext with the shared timeouts.
	 */
	private static final String voitedUrl = "http://webservice.wisesz.com/service/getvotesinfo.asmx/";
	
	/**
	 * Built from Constant.IP when the class is initialised, so a later change to Constant.IP does
	 * not affect this URL; it is used by the two bicycle methods.
	 */
	private static final String BicycleUrl = Constant.IP + "api/bike/bike/";
	
	/**
	 * Sent as appVersion, with BicycleAppName as appName, in every bicycle request alongside the
	 * device id.
	 */
	private static final String BicycleAppVersion = "1.0";
	
	private static final String BicycleAppName = "android";
	
	/**
	 * Base path for the skin endpoints getSkinList, checkSkinStatus and getSkinProgram, each of
	 * which also sends Constant.appVersion.
	 */
	private static final String changeImagUrl = Constant.IP + "api/bike/skin/";
	
	/**
	 * Base path for the map service, which is always called through MapBarHttpClientPost with the
	 * shared timeouts.
	 */
	private static final String MAPBARURL = Constant.IP + "api/map/map/";

	/**
	 * 万能接口
	 */
	public static void mapBarGetPoiByKeyword(String lat, String lng) {
		// Every form value is fixed, including keyword, city, paging (pn, cn, nlimit) and image
		// size; the lat and lng arguments are not placed in the map. The response string is not
		// kept or returned, and any exception is dropped silently.
		try {
			HashMap<String, String> PostData = new HashMap<String, String>();
			String city = "苏州";
			String keyword = "东吴塔";
			PostData.put("keyword", keyword);
			PostData.put("city", city);
			PostData.put("type", "公交车站");
			PostData.put("width", "600");
			PostData.put("height", "400");
			PostData.put("nlimit", "10");
			PostData.put("pn", "2");
			PostData.put("cn", "1");
			PostData.put("customer", "2");
			PostData.put("encode", "UTF-8");
			MapBarHttpClientPost.executePost(MAPBARURL
					+ "getPoiNameByKeyword", PostData, connectTimeout,
					readTimeout);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取闪屏图
	 * 
	 * @return
	 */
	public static LogImage getLoadingImage() {
		LogImage logImage = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("appName", "1");
		try {
			// Posts appName to the getIndexImg endpoint under Constant.sztvURL; a network or parse
			// failure leaves logImage null.
			String result = HttpClientUtil.executeGzipPost(Constant.sztvURL
					+ "getIndexImg", PostData);
			logImage = JSONUtils.fromJson(result,
					new TypeToken<LogImage>() {
					});
		} catch (Exception e) {
		}
		return logImage;
	}
	
	/**
	 * 获取皮肤列表
	 * @param hvga
	 * @return
	 */
	public static SkinListImpl getSkinList(String hvga) {
		String result;
		SkinListImpl skinListImpl = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("hvga", hvga);
		PostData.put("version", Constant.appVersion);
		try {
			// The reply is parsed into a SkinListImpl; if the post or the JSON parse throws, the
			// catch logs it and null is returned.
			result = HttpClientUtil.executeGzipPost(changeImagUrl
					+ "getSkinList", PostData);
			skinListImpl = JSONUtils.fromJson(result,
					new TypeToken<SkinListImpl>() {
					});
		} catch (Exception e) {
			// e.getMessage() can be null, and appending "" turns it into the text "null", so Log.v
			// always receives a non-null message; this tag is the literal "TAG", not the TAG
			// constant.
			Log.v("TAG", e.getMessage() + "");
		}

		return skinListImpl;
	}
	
	/**
	 * 判断皮肤状态
	 * @param hvga
	 * @return
	 */
	public static String checkSkinStatus(String hvga) {
		String result = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("hvga", hvga);
		PostData.put("version", Constant.appVersion);
		try {
			// Unlike the other skin calls, the raw response body is returned unparsed, leaving its
			// interpretation to the caller; it is null on failure.
			result = HttpClientUtil.executeGzipPost(changeImagUrl
					+ "checkSkinStatus", PostData);
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return result;
	}
	
	/**
	 * 获取列表节目名称
	 * @param pid,hvga
	 * @return
	 */
	public static SkinProgramListImpl getSkinProgram(String pid,String hvga) {
		String result;
		SkinProgramListImpl skinProgramListImpl = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("pid", pid);
		PostData.put("hvga", hvga);
		PostData.put("version", Constant.appVersion);
		try {
			result = HttpClientUtil.executeGzipPost(changeImagUrl
					+ "getSkinProgram", PostData);
			// Same skin request as getSkinList plus pid, parsed into a SkinProgramListImpl.
			skinProgramListImpl = JSONUtils.fromJson(result,
					new TypeToken<SkinProgramListImpl>() {
					});
 		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return skinProgramListImpl;
	}
	


	/**
	 * 获取突发事件
	 * @return
	 */
	public static NewMetroLineImpl getNewMetroLine() {
		String result;
		NewMetroLineImpl newMetroLineImpl = null;
		try {
			// No form parameters are sent for this endpoint; a null map is handed to
			// executeGzipPost as is.
			result = HttpClientUtil.executeGzipPost(Constant.sztvURL
					+ "getTrainNews", null);
			newMetroLineImpl = JSONUtils.fromJson(result,
					new TypeToken<NewMetroLineImpl>() {
					});
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return newMetroLineImpl;
	}
	
	/**
	 * 根据经纬度获取本地化公共自行车接口
	 * @param cityId 城市ID
	 * @param localeName 城市名称
	 * @param distance 距离范围筛选，大于该距离的场馆过滤掉
	 * @param Lat 纬度
	 * @param Lng 经度
	 * @param startNumber 开始页
	 * @param endNumber 结束页
	 * @return
	 */
	public static PublicBicycleListImp selectPubicBicycleList(String cityId,String localeName,String distance,String Lat,String Lng, String startNumber, String endNumber,Context context) {
		String result;
		PublicBicycleListImp publicBicycleListImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("cityId", cityId);
		PostData.put("localeName", localeName);
		PostData.put("distance", distance);
		PostData.put("Lat", Lat);
		PostData.put("Lng", Lng);
		PostData.put("startNumber", startNumber);
		PostData.put("endNumber", endNumber);
		PostData.put("appVersion", BicycleAppVersion);
		PostData.put("appName", BicycleAppName);
		// The device identifier from AppUtils.getImei is sent under the key "divecId"; the same
		// key and value appear in findNearTraffic.
		PostData.put("divecId", AppUtils.getImei(context));

		try {
			// The request carries the paging bounds startNumber and endNumber exactly as the
			// caller passed them, with no checks here.
			result = HttpClientUtil.executeGzipPost(BicycleUrl
					+ "selectPubicBicycleList", PostData);
			publicBicycleListImp = JSONUtils.fromJson(result,
					new TypeToken<PublicBicycleListImp>() {
					});
 		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return publicBicycleListImp;
	}
	
	/**
	 * 获取附件公交、自行车地铁设施
	 * @param fLat 纬度
	 * @param fLng 经度
	 * @param type 设施类型
	 * @return
	 */
	public static FindNearTrafficImp findNearTraffic(String fLat,String fLng,String type,Context context) {
		String result;
		FindNearTrafficImp findNearTrafficImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("Lat", fLat);
		PostData.put("Lng", fLng);
		PostData.put("type", type);
		PostData.put("appVersion", BicycleAppVersion);
		PostData.put("appName", BicycleAppName);
		PostData.put("divecId", AppUtils.getImei(context));

		try {
			// Same bicycle base URL and app fields as selectPubicBicycleList, but filtered only by
			// position and facility type.
			result = HttpClientUtil.executeGzipPost(BicycleUrl
					+ "findNearTraffic", PostData);
			findNearTrafficImp = JSONUtils.fromJson(result,
					new TypeToken<FindNearTrafficImp>() {
					});
 		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return findNearTrafficImp;
	}
	
	/**
	 * 站点信息接口
	 * @param Line_id
	 * @return
	 */
	public static StationImpData getStation(String Line_id, String Lat, String Lng, String reverOrder) {
		StationImpData stationImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("line_id", Line_id);
		// When the latitude is "0.0" or blank, both coordinates are replaced with a fixed pair, so
		// the conversion below always gets a latitude and longitude that belong together.
		if(Lat.equals("0.0") || AppUtils.isBlank(Lat)) {
			Lat = "31.2988611";
			Lng = "120.5853194";
		}
		// BaiduMapUtil.changeToGps returns a two-element array with latitude at index 0 and
		// longitude at index 1, which are then turned back into strings for the form.
		double[] destPoints = BaiduMapUtil.changeToGps(Lat, Lng);
		PostData.put("lat", destPoints[0] + "");
		PostData.put("lng", destPoints[1] + "");
		PostData.put("order", reverOrder);
		try {
			// Goes through HttpClientPost rather than HttpClientUtil, with explicit timeouts and
			// an extra "2" argument passed straight to that helper.
			String result = HttpClientPost.executePost(Constant.IP
					+ "subway/station/getstation", PostData, connectTimeout,
					readTimeout, "2");
			stationImp = JSONUtils.fromJson(result,
					new TypeToken<StationImpData>() {
					});

			// The raw reply is logged only after the parse succeeds; if fromJson throws, control
			// jumps to the catch and nothing is logged here.
			Log.v(TAG, "StationImp:" + result);

		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return stationImp;
	}



	/**
	 * 出口接口方法
	 * 
	 * @param stationId
	 * @return
	 */
	public static List<ExitMessageImp> getExitMessage(String stationId) {
		List<ExitMessageImp> listExitMessageImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("F_StationID", stationId);

		try {
			String result = HttpClientContext
					.executePost(url + "getExits", PostData, connectTimeout,
							readTimeout);
			// The endpoint replies with a JSON array, so the TypeToken targets
			// List<ExitMessageImp> and not a wrapper object.
			listExitMessageImp = JSONUtils.fromJson(result,
					new TypeToken<List<ExitMessageImp>>() {
					});

			Log.v(TAG, "StationImp:" + result);

		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return listExitMessageImp;
	}
	
	/**
	 * 到站时间接口
	 * @param line_id
	 * @param station_id
	 * @param direct
	 * @return
	 */
	public static String getArriveTime(String line_id , String station_id , String direct) {
		String timeString = null;
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("line_id", line_id);
			p.put("station_id", station_id);
			p.put("direct", direct);
		
		try {
			// Sent with plain HttpClientUtil.executePost (no gzip variant) and returned as the raw
			// response string; timeString stays null if either catch branch runs.
			timeString= HttpClientUtil.executePost(Constant.IP
					+ "subway/timecard/index", p);
		} catch (IOException e1) {
			// Both catch branches only print the stack trace, so an IOException and any other
			// failure look the same to the caller: a null result.
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeString;
	}

	
	/**
	 * 票价比较
	 * @param start
	 * @param end
	 * @return
	 */
	public static String getTicketPrice(String start , String end) {  
		String timeString = null;
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("start_id", start);
			p.put("end_id", end);
		
		try {
			// Same pattern as getArriveTime; the start and end station ids are posted as start_id
			// and end_id, and the unparsed reply is returned.
			timeString= HttpClientUtil.executePost(Constant.IP
					+ "subway/price/index", p);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return timeString;
	}
	
	/**
	 * 获取公交接口方法
	 * 
	 * @param stationId
	 * @return
	 */
	public static List<BusStopMessageImp> getBusStopMessage(String stationId) {

		List<BusStopMessageImp> listBusStopMessageImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("F_StationID", stationId);

		try {
			// Uses the metro base url and the F_StationID key like getExitMessage, and parses a
			// JSON array of bus stop entries.
			String result = HttpClientContext.executePost(url+ "getBusStopMessage", PostData, connectTimeout,readTimeout);
			listBusStopMessageImp = JSONUtils.fromJson(result,new TypeToken<List<BusStopMessageImp>>() {});
			Log.v(TAG, "StationImp:" + result);
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return listBusStopMessageImp;
	}
	
	/**
	 * 获取商店接口方法
	 * @param stationId
	 * @return
	 */
	public static List<ShopMessageImp> getShopMessage(String stationId) {

		List<ShopMessageImp> listShopMessageImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("F_StationID", stationId);

		try {
			// Identical flow to getBusStopMessage, but against the getShopMessage endpoint.
			String result = HttpClientContext.executePost(url + "getShopMessage", PostData, connectTimeout,readTimeout);
			listShopMessageImp = JSONUtils.fromJson(result,new TypeToken<List<ShopMessageImp>>() {});
			Log.v(TAG, "StationImp:" + result);
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}

		return listShopMessageImp;
	}
	
	/**
	 * 问卷答题列表
	 * 
	 * @param deviceid
	 * @param density
	 * @return
	 */
	public static ListVoteidImp getListVoteid(String deviceid, String density) {
		String result;
		ListVoteidImp listVoteidImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("deviceid", deviceid);
		PostData.put("density", density);
		try {
			// Sends deviceid and density to the voting service and parses the reply into a
			// ListVoteidImp.
			result = HttpClientContext.executePost(voitedUrl+ "getListVoteid", PostData, connectTimeout,readTimeout);
			listVoteidImp = JSONUtils.fromJson(result,new TypeToken<ListVoteidImp>() {});
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return listVoteidImp;
	}
	
	/**
	 * 获取投票详情
	 * 
	 * @param deviceid
	 * @param density
	 * @param voteid
	 * @return
	 */
	public synchronized static ListVoteidImp getVoteid(String deviceid,
			String density, String voteid) {
		// The method is static synchronized, so concurrent calls lock on RestService.class and run
		// one at a time; the other methods are not synchronized and are not blocked by it.
		String result;
		ListVoteidImp listVoteidImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("deviceid", deviceid);
		PostData.put("density", density);
		PostData.put("voteid", voteid);
		try {
			result = HttpClientContext.executePost(
					voitedUrl + "getVoteid", PostData,
					connectTimeout, readTimeout);
			listVoteidImp = JSONUtils.fromJson(result,
					new TypeToken<ListVoteidImp>() {
					});
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return listVoteidImp;
	}
	
	/**
	 * 提交投票
	 * 
	 * @param voteid
	 * @param voteitemid
	 * @param deviceid
	 * @return
	 */
	public static MobileVoteImp getmobileVote(String voteid,
			String voteitemid, String deviceid) {
		String result;
		MobileVoteImp mobileVoteImp = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		PostData.put("voteid", voteid);
		PostData.put("voteitemid", voteitemid);
		PostData.put("deviceid", deviceid);
		try {
			// Submits the chosen voteitemid for voteid together with the device id; the parsed
			// MobileVoteImp is the only result the caller gets.
			result = HttpClientContext.executePost(voitedUrl
					+ "mobileVote", PostData, connectTimeout,
					readTimeout);
			mobileVoteImp = JSONUtils.fromJson(result,
					new TypeToken<MobileVoteImp>() {
					});
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return mobileVoteImp;
	}
	
	/**
	 * 获取地图POI信息
	 * 
	 * @param keyword
	 * @return
	 */
	public static List<BusRouteStationModel> getPoiNameByKeyword(
			String keyword) {
		List<BusRouteStationModel> routeStations = null;
		BusRouteStationModels busRouteStationModels = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		// The city is fixed, so every POI search runs in that single city whatever the keyword.
		String city = "苏州市";
		PostData.put("city", city);
		PostData.put("keyword", keyword);
		PostData.put("customer", "2");
		PostData.put("encode", "UTF-8");

		try {
			String result = MapBarHttpClientPost.executePost(MAPBARURL
					+ "getPoiNameByKeyword", PostData, connectTimeout,
					readTimeout);
			busRouteStationModels = JSONUtils.fromJson(result,
					new TypeToken<BusRouteStationModels>() {
					});
			// The list is returned only when both the parsed wrapper and its result are non-null;
			// an empty or malformed reply, or one without a result field, yields null.
			if (busRouteStationModels != null
					&& busRouteStationModels.getResult() != null) {
				Log.v(TAG, "StationImp:" + result);
				routeStations = busRouteStationModels.getResult();
				return routeStations;
			}
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return routeStations;
	}
	
	/**
	 * 获取地图公交路线
	 * 
	 * @param startAdd
	 * @param endAdd
	 * @return
	 */
	public static List<BusRouteDetailModel> getBusBigCity(String startAdd,
			String endAdd) {
		List<BusRouteDetailModel> routeDetails = null;
		BusRouteDetailModels detailModels = null;
		HashMap<String, String> PostData = new HashMap<String, String>();
		String city = "苏州市";
		PostData.put("city", city);
		PostData.put("orig", startAdd);
		PostData.put("dest", endAdd);
		// The "all" flag and the customer and encode values are fixed and passed unchanged to the
		// map service with the fixed city and the origin and destination.
		PostData.put("all", "1");
		PostData.put("customer", "2");
		PostData.put("encode", "UTF-8");
		try {
			String result = MapBarHttpClientPost.executePost(MAPBARURL
					+ "getBusBigCity", PostData, connectTimeout,
					readTimeout);
			detailModels = JSONUtils.fromJson(result,
					new TypeToken<BusRouteDetailModels>() {
					});
			// As in getPoiNameByKeyword, the early return and the final return give the same
			// value; the check only decides whether the list is taken from the wrapper and logged.
			if (detailModels != null
					&& detailModels.getResult() != null) {
				Log.v(TAG, "StationImp:" + result);
				routeDetails = detailModels.getResult();
				return routeDetails;
			}
		} catch (Exception e) {
			Log.v("TAG", e.getMessage() + "");
		}
		return routeDetails;
	}
	
}
