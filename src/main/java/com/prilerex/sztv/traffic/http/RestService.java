/*
 * Sends the traffic app's requests to two HTTP backends and returns either the raw response text
 * or a model parsed from it. Most methods fill a string map with the shared device fields plus
 * fields for that request, post it through HttpClientPost.executePost with this class's timeouts,
 * and, when a typed result is wanted, turn the text into a model through JSONUtils and a Gson
 * TypeToken. The two uploadFile overloads instead write a multipart/form-data body by hand over an
 * HttpURLConnection. Calls that identify the user add a uid and a sign that MD5HashUtil computes
 * from that id. Exceptions inside each try block are printed and become a null result, so callers
 * must check for null.
 */
package com.prilerex.sztv.traffic.http;

import android.os.Environment;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.traffic.model.AccidentHistoryModel;
import com.prilerex.sztv.traffic.model.AccidentPicUploadModel;
import com.prilerex.sztv.traffic.model.AccidentServiceModel;
import com.prilerex.sztv.traffic.model.PushCloseModel;
import com.prilerex.sztv.traffic.model.PushSettingModel;
import com.prilerex.sztv.traffic.model.RecommendStreetModel;
import com.prilerex.sztv.traffic.model.StreetDetailModel;
import com.prilerex.sztv.traffic.model.UploadRankModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.violation.util.HttpClientPost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state. Every member is static, and the only shared values are the page size,
 * the two base URLs and the timeouts that the request methods read.
 */
public class RestService {
	/**
	 * Page size sent by getAccidentHistory and getTrafficInfo. getRank and getStreetTrafficList
	 * send 10 as a literal, so changing this constant does not affect them.
	 */
	public static final int PAGESIZE = 15;
	/**
	 * Base URL for most endpoints and for both uploads. It is public and not final, so it can be
	 * reassigned, and each method concatenates whatever value it holds when the method runs. It
	 * must end with a slash because the paths appended to it have none.
	 */
	public static String TRAFFIC_IP = "http://203.0.113.10:4980/";

	/**
	 * Second base URL, used by getMyTrafficList, the push-setting methods, getTrafficInfo and
	 * TrafficComment. Like TRAFFIC_IP it needs a trailing slash.
	 */
	public static String MYTRAFFIC_IP  = "http://usercenter.example/";//用户中心
	/**
	 * Passed together with READTIMEOUT as the connect and read timeout arguments of every
	 * executePost call. The uploadFile overloads open their own connection and do not use them.
	 */
	private static final int CONNECTIMEOUT = 20000;
	private static final int READTIMEOUT =20000;




	/**
	 * 按位置获取路况列表
	 * 
	 * @param baidu_lat
	 * @param baidu_lng
	 * @param cate
	 * @param radius
	 * @param long_type
	 * @return
	 */
	public static String getTrafficList(String baidu_lat, String baidu_lng,
			String cate, String radius, String long_type) {
		// Stays null when building the map or the request throws, and that null is what the caller
		// receives.
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			// The four all_api_* fields recur in most requests of this class. userId is turned
			// into text by string concatenation.
			map_params.put("all_api_uid", Constant.userId + "");
			map_params.put("all_api_phone", Constant.deviceModel);
			map_params.put("all_api_os", "Android " + Constant.osVersion);
			map_params.put("all_api_version", Constant.appVersion);
			map_params.put("map_type", "1");// 百度地图
			map_params.put("baidu_lat", baidu_lat);
			map_params.put("baidu_lng", baidu_lng);
			map_params.put("long_type", long_type);
			// A null or empty category is left out entirely rather than sent as an empty value, so
			// the request then carries no cate key at all.
			if (cate != null && !"".equals(cate)) {// 为空时不传
				map_params.put("cate", cate);
			}
			// The radius travels under the key long, which is separate from long_type. A null
			// radius and an empty radius both leave the key out.
			if (radius != null && !"".equals(radius)) {// 半径
				map_params.put("long", radius);
			}
			// 发送请求
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/traffic/get_traffic_by_location", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getTrafficList response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取加载更多数据
	 * 
	 * @param baidu_lat
	 * @param baidu_lng
	 * @param cate
	 * @param radius
	 * @param long_type
	 * @param last_id
	 * @return
	 */
	public static String getTrafficList(String baidu_lat, String baidu_lng,
			String cate, String radius, String long_type, String last_id) {
		// Builds the same request as the five-argument overload plus last_id. The shared fields
		// and the rules for cate and radius match exactly, so a change to one overload usually
		// needs the same change in the other.
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			map_params.put("all_api_uid", Constant.userId + "");
			map_params.put("all_api_phone", Constant.deviceModel);
			map_params.put("all_api_os", "Android " + Constant.osVersion);
			map_params.put("all_api_version", Constant.appVersion);
			map_params.put("map_type", "1");// 百度地图
			map_params.put("baidu_lat", baidu_lat);
			map_params.put("baidu_lng", baidu_lng);

			map_params.put("long_type", long_type);
			if (cate != null && !"".equals(cate)) {// 为空时不传
				map_params.put("cate", cate);
			}
			if (radius != null && !"".equals(radius)) {// 半径
				map_params.put("long", radius);
			}
			// last_id is put even when it is null or empty, unlike cate and radius.
			map_params.put("last_id", last_id);
			// 发送请求
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/traffic/get_traffic_by_location", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getTrafficList response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 个人中心数据
	 * 
	 * @param page
	 * @param size
	 * @return
	 */
	public static String getMyTrafficList(String page, String size) {
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			// Sent to MYTRAFFIC_IP without the all_api_* device fields. The user is identified
			// only by uid and the sign derived from it, and both come from the same
			// Constant.userId.
			map_params.put("uid", Constant.userId + "");
			map_params.put("sign",MD5HashUtil.sign(Constant.userId+""));
			map_params.put("page", page);
			map_params.put("size", size);// 分页大小
			
			// 发送请求
			response = HttpClientPost.executePost(MYTRAFFIC_IP
					+ "api/traffic/get_my_traffic_list", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			// Logged under the getTrafficList tag, so its output cannot be told apart from the
			// list calls in the log.
			LogUtill.i("getTrafficList response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 上传文件
	 * 
	 * @param fileName
	 * @param uid
	 * @param filetype
	 * @param category
	 * @param sign
	 * @param filepath
	 */
	public static String uploadFile(String fileName, String uid,
			String filetype, String category, String sign, String filepath) {
		// 换行标志
		String end = "\r\n";
		// Each part begins with twoHyphens, the boundary and a CRLF, and the body ends with
		// twoHyphens, the boundary and twoHyphens again. With the boundary below, every part opens
		// with --***** and the body closes with --*****--.
		String twoHyphens = "--";
		// 间隔标志
		String boundary = "*****";
		// Declared outside the try so that the catch block can close the stream when any later
		// step fails.
		DataOutputStream dos = null;
		try {
			URL url = new URL(TRAFFIC_IP + "api/usercenter/file_upload");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			// The boundary named in this header must be the same string that is written between
			// the parts, or the server cannot split the body.
			con.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary);

			// Opening the output stream connects and sends the headers, so every
			// setRequestProperty call has to come before this line.
			dos = new DataOutputStream(con.getOutputStream());
			// Each text field takes the same four writes: boundary line, Content-Disposition line,
			// blank line, then the value plus CRLF. For uid 42 that gives --*****, the header
			// naming all_api_uid, an empty line and 42, each ended by CRLF. writeBytes keeps only
			// the low eight bits of each char, so values outside ASCII are not sent as written.
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"all_api_uid\""
					+ end);
			dos.writeBytes(end);
			// The uid argument is sent twice, as all_api_uid and as uid. A null uid is written as
			// the text null by string concatenation.
			dos.writeBytes(uid + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"all_api_phone\""
					+ end);
			dos.writeBytes(end);
			dos.writeBytes(Constant.deviceModel + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"all_api_os\""
					+ end);
			dos.writeBytes(end);
			dos.writeBytes("Android " + Constant.osVersion + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"all_api_version\""
					+ end);
			dos.writeBytes(end);
			dos.writeBytes(Constant.appVersion + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end);
			dos.writeBytes(end);
			dos.writeBytes(uid + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"filetype\""
					+ end);
			dos.writeBytes(end);
			dos.writeBytes(filetype + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"category\""
					+ end);
			dos.writeBytes(end);
			dos.writeBytes(category + end);

			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"sign\"" + end);
			dos.writeBytes(end);
			// sign is used exactly as the caller passes it; this overload does not compute it.
			dos.writeBytes(sign + end);

			// add file content + 2 extra hyphens//
			dos.writeBytes(twoHyphens + boundary + end);
			// The file name goes into the part header as given, while the bytes are read from
			// filepath, so the two can differ.
			dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
					+ fileName + "\"" + end);
			String type;
			// Any filetype other than exactly image, including null, is labelled video/mpeg.
			if ("image".equals(filetype)) {
				type = "image/jpeg";
			} else {
				type = "video/mpeg";
			}
			dos.writeBytes("Content-Type: " + type + end);
			dos.writeBytes(end);

			File file = new File(filepath);
			// The whole file is buffered in memory before any of it is written to the request, so
			// memory use grows with the file size.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// A missing file throws FileNotFoundException here, and the outer catch turns it into
			// a null result.
			FileInputStream fin = new FileInputStream(file);
			byte[] buffer = new byte[8192]; // 8k

			int count = 0;
			try {
				while ((count = fin.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}
			} finally {
				// Runs in a finally block, so the file is closed even when a read throws.
				fin.close();
			}
			baos.flush();

			dos.write(baos.toByteArray());

			// The CRLF after the file bytes ends the part, and the closing delimiter with trailing
			// hyphens marks that no parts follow. Without either one the body is unterminated.
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			// The body must be complete and the stream closed before getInputStream, which is
			// where the response status and body are read.
			dos.close();

			// An HTTP error status makes getInputStream throw an IOException, which also ends in
			// the catch and a null result.
			InputStream is = con.getInputStream();
			int ch;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The reply is collected byte by byte and decoded only once it is complete, so
			// multi-byte UTF-8 characters are never split.
			while ((ch = is.read()) != -1) {
				b.write(ch);
			}
			is.close();
			con.disconnect();
			return b.toString("UTF-8");

		} catch (Exception e) {
			// On any failure the stream is closed quietly and null is returned, so the caller
			// cannot tell a network error from an unreadable file.
			e.printStackTrace();
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ignored) {
				}
			}
			return null;
		}
	}

	/**
	 * 提交交通发现
	 * 
	 * @param baidu_lat
	 * @param baidu_lng
	 * @param address
	 * @param cate
	 * @param img1
	 * @param img2
	 * @param img3
	 * @param audio
	 * @param audio_second
	 * @param xf_content
	 * @param content
	 */
	public static String submitTraffic(String baidu_lat, String baidu_lng,
			String address, String cate, String img1, String img2,
			String img3, String audio,String audio_second, String xf_content, String content) {
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			map_params.put("all_api_uid", Constant.userId + "");
			map_params.put("all_api_phone", Constant.deviceModel);
			map_params.put("all_api_os", "Android " + Constant.osVersion);
			map_params.put("all_api_version", Constant.appVersion);

			// uid and sign both come from Constant.userId, as all_api_uid does, so all three
			// always name the same user.
			map_params.put("uid", Constant.userId + "");
			map_params.put("sign", MD5HashUtil.sign(Constant.userId+""));
			map_params.put("map_type", "1");
			map_params.put("baidu_lat", baidu_lat);
			map_params.put("baidu_lng", baidu_lng);
			map_params.put("address", address);
			map_params.put("cate", cate);
			// Images and audio are optional. Each is left out when it is null or empty, so a
			// report can carry any subset of them.
			if (img1 != null && !"".equals(img1)) {
				map_params.put("img1", img1);
			}
			if (img2 != null && !"".equals(img2)) {
				map_params.put("img2", img2);
			}
			if (img3 != null && !"".equals(img3)) {
				map_params.put("img3", img3);
			}
			if (audio != null && !"".equals(audio)) {
				map_params.put("audio", audio);
			}
			// audio_second is always put, even when no audio is attached, unlike the optional
			// fields around it.
			map_params.put("audio_second", audio_second);
			if (xf_content != null && !"".equals(xf_content)) {
				map_params.put("xf_content", xf_content);
			}
			if (content != null && !"".equals(content)) {
				map_params.put("content", content);
			}
			// 发送请求
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/traffic/sub_form", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("submitTraffic response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// 交警服务-意外事故-事故理赔历史
	/**
	 * 
	 * @param uid
	 * @param page
	 * @return
	 */
	public static AccidentHistoryModel getAccidentHistory(String uid, String page) {
		AccidentHistoryModel accidentHistoryModel = null;
		
		 // The map is built outside the try, so an exception from MD5HashUtil.sign reaches the
		 // caller instead of becoming a null result.
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  // Unlike most methods here, every identity field comes from the uid argument rather than
		  // from Constant.userId.
		  map_params.put("all_api_uid", uid);//用户id
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		  map_params.put("uid", uid);//用户id
		  map_params.put("sign", MD5HashUtil.sign(uid));
		  map_params.put("page", page);    	  
		  // The page size is fixed at PAGESIZE, which is 15; page is passed through as given.
		  map_params.put("size", PAGESIZE+"");
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/accident/user_history", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getAccidentHistory response:"+response);	
			 // The anonymous TypeToken subclass keeps the generic type at runtime so JSONUtils can
			 // build the model. The result stays null if either the request or the parsing throws.
			 TypeToken<AccidentHistoryModel> typeOfsrc = new TypeToken<AccidentHistoryModel>() {};
			 accidentHistoryModel = JSONUtils.fromJson(response,typeOfsrc);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return accidentHistoryModel;
	}
	
	
	// 交警服务-意外事故-理赔服务列表
	/**
	 * 
	 * @return
	 */
	public static AccidentServiceModel getAccidentService() {
		AccidentServiceModel accidentServiceModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  // Sends only the shared device fields, with no uid and no sign.
		  map_params.put("all_api_uid", Constant.userId+"");
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		 
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/accident/claims_list", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			
			 TypeToken<AccidentServiceModel> typeOfsrc = new TypeToken<AccidentServiceModel>() {};
			 accidentServiceModel = JSONUtils.fromJson(response,typeOfsrc);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return accidentServiceModel;
	}
	
	/**
	 * 发送意外事故
	 */
	public static String commitAccident(String uid,String img_fore, String img_back, String img_crash, String img_license,
			String img_license2, String img_more,String a_plate, String a_phone, String b_plate, String b_phone, 
			String lat, String lng, String address, String gps_lat, String gps_lng) {
		String response = null;
		// Built outside the try, as in getAccidentHistory, so an exception from sign propagates to
		// the caller.
		Map<String, String> map_params = new HashMap<String, String>();
		// all_api_uid comes from Constant.userId while uid and sign come from the argument, so the
		// request names two different users when these differ.
		map_params.put("all_api_uid", Constant.userId+ "");
		map_params.put("all_api_phone", Constant.deviceModel);
		map_params.put("all_api_os", "Android " + Constant.osVersion);
		map_params.put("all_api_version", Constant.appVersion);
		
		map_params.put("uid", uid);
		map_params.put("sign", MD5HashUtil.sign(uid));// MD5加密方法
		
		// Every field is put even when it is null; HashMap accepts null values, and how they are
		// encoded is left to executePost.
		map_params.put("img_fore", img_fore);
		map_params.put("img_back", img_back);
		map_params.put("img_crash", img_crash);
		map_params.put("img_license", img_license);
		map_params.put("img_license2", img_license2);
		map_params.put("img_more", img_more);
		
        map_params.put("a_plate", a_plate);//事故车A的车牌号
        map_params.put("a_phone", a_phone);//事故车A的联系电话
        map_params.put("b_plate", b_plate);//事故车B的车牌号
        map_params.put("b_phone", b_phone);//事故车B的联系电话
        
		map_params.put("map_type", "1");// 百度地图
		// lat and lng are sent as the baidu_lat and baidu_lng pair with map_type 1, and gps_lat
		// and gps_lng follow as a second, separate coordinate pair.
		map_params.put("baidu_lat", lat);
		map_params.put("baidu_lng", lng);
		map_params.put("address", address);
		map_params.put("gps_lat", gps_lat);
		map_params.put("gps_lng", gps_lng);
		try {
			// 发送请求
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/accident/user_sub", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	

	/**
	 * 排行榜
	 */
	public static UploadRankModel getRank() {
		UploadRankModel uploadRankModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  map_params.put("all_api_uid", Constant.userId + "");//uid
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		  // Always asks for the first page of ten entries; there is no parameter for further
		  // pages.
		  map_params.put("page", "1");//page
		  map_params.put("size", "10");//size
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_leaderboard", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			
			TypeToken<UploadRankModel> typeOfsrc1 = new TypeToken<UploadRankModel>() {};
			uploadRankModel = JSONUtils.fromJson(response,typeOfsrc1);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return uploadRankModel;
	}
	
	/**
	 * 搜索
	 */
	public static RecommendStreetModel getSearch(String street_name) {
		RecommendStreetModel recommendStreetModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  map_params.put("all_api_uid", Constant.userId + "");
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		  // street_name is sent as given, with no check for null or empty.
		  map_params.put("street_name", street_name);
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/search_street", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getSearch street response:"+response);	
	    
			TypeToken<RecommendStreetModel> typeOfsrc1 = new TypeToken<RecommendStreetModel>() {};
			recommendStreetModel = JSONUtils.fromJson(response,typeOfsrc1);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return recommendStreetModel;
	}
	/**
	 * 获取收藏的路段
	 */
	public static RecommendStreetModel getFavoriteStreet(String uid) {
		RecommendStreetModel recommendStreetModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  map_params.put("all_api_uid", Constant.userId + "");
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		  map_params.put("uid", Constant.userId + "");
		  map_params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
		 
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_favorite_street", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getFavoriteStreet response:"+response);	
	    
			TypeToken<RecommendStreetModel> typeOfsrc1 = new TypeToken<RecommendStreetModel>() {};
			recommendStreetModel = JSONUtils.fromJson(response,typeOfsrc1);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return recommendStreetModel;
	}
	
	
	/**
	 * 获取推荐路段
	 */
	public static RecommendStreetModel getRecommendStreet() {
		RecommendStreetModel recommendStreetModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  map_params.put("all_api_uid", Constant.userId + "");
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		 
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_recommend_street", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getRecommendStreet response:"+response);
			 TypeToken<RecommendStreetModel> typeOfsrc = new TypeToken<RecommendStreetModel>() {};
			 recommendStreetModel = JSONUtils.fromJson(response,typeOfsrc);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return recommendStreetModel;
	}
	
	
	/**
	 * 获取路段详情
	 */
	public static StreetDetailModel getStreetDetail(String traffic_id) {
		// Holds the parsed street detail, or null when the request or the parsing fails.
		StreetDetailModel accidentModel = null;
	
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  map_params.put("all_api_uid", Constant.userId + "");
		  map_params.put("all_api_phone", Constant.deviceModel);
		  map_params.put("all_api_os", "Android "+Constant.osVersion);
		  map_params.put("all_api_version", Constant.appVersion);
		  map_params.put("traffic_id", traffic_id);
		 
		  try {
			String response = HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_traffic_info", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			
			 TypeToken<StreetDetailModel> typeOfsrc = new TypeToken<StreetDetailModel>() {};
			 accidentModel = JSONUtils.fromJson(response,typeOfsrc);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return accidentModel;
	}
	
	/**
	 * 推荐路段详情
	 */
	public static String getStreetTrafficList(String streetID, String cate,String page) {
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			map_params.put("all_api_uid", Constant.userId + "");
			map_params.put("all_api_phone", Constant.deviceModel);
			map_params.put("all_api_os", "Android " + Constant.osVersion);
			map_params.put("all_api_version", Constant.appVersion);
			map_params.put("street_id", streetID);//路段id
			map_params.put("page", page);//第几页
			// Page size here is the literal 10, not PAGESIZE.
			map_params.put("size", "10");//分页
			
			if (cate != null && !"".equals(cate)) {// "",全部
				map_params.put("cate", cate);
			}
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/traffic/get_traffic_by_street", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("getStreetTrafficList response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 添加收藏
	 */
	public static String addFavoriteStreet(String streetID) {
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			map_params.put("all_api_uid", Constant.userId + "");
			map_params.put("all_api_phone", Constant.deviceModel);
			map_params.put("all_api_os", "Android " + Constant.osVersion);
			map_params.put("all_api_version", Constant.appVersion);
			// The field set matches deleteFavoriteStreet exactly; only the endpoint differs, so
			// adding and cancelling a favourite are symmetric calls keyed by street_id.
			map_params.put("street_id", streetID);
			map_params.put("uid", Constant.userId + "");
			map_params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/traffic/add_favorite_street", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("addFavoriteStreet response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 取消收藏
	 */
	public static String deleteFavoriteStreet(String streetID) {
		String response = null;
		try {
			Map<String, String> map_params = new HashMap<String, String>();
			map_params.put("all_api_uid", Constant.userId + "");
			map_params.put("all_api_phone", Constant.deviceModel);
			map_params.put("all_api_os", "Android " + Constant.osVersion);
			map_params.put("all_api_version", Constant.appVersion);
			map_params.put("street_id", streetID);
			map_params.put("uid", Constant.userId + "");
			map_params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
			response = HttpClientPost.executePost(TRAFFIC_IP
					+ "api/traffic/cancel_favorite_street", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("deleteFavoriteStreet response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 意外事故上传图片
	 * 
	 * @param fileName
	 * @param uid
	 * @param filetype
	 * @param category
	 * @param sign
	 */
	public static AccidentPicUploadModel uploadFile(String fileName, String uid, String filetype, String category, String sign) {
		// Returns the parsed AccidentPicUploadModel, or null when any step from connecting to
		// parsing fails.
		AccidentPicUploadModel picUploadModel = null;
		//换行标志
        String end = "\r\n";
        String twoHyphens = "--";
        //间隔标志
        String boundary = "*****";
        DataOutputStream dos = null;
        
		try {
			URL url = new URL(TRAFFIC_IP + "api/usercenter/file_upload");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);
            
            // The text fields are written in the same order and shape as in the other uploadFile
            // overload.
            dos = new DataOutputStream(con.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"all_api_uid\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(uid + end);
            
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"all_api_phone\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(Constant.deviceModel + end);
            
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"all_api_os\"" + end);
            dos.writeBytes(end);
            dos.writeBytes("Android "+Constant.osVersion + end);
            
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"all_api_version\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(Constant.appVersion + end);
            
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(uid + end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"filetype\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(filetype + end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"category\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(category + end);

            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"sign\"" + end);
            dos.writeBytes(end);
            dos.writeBytes(sign + end);
          
            // add file content + 2 extra hyphens//
            dos.writeBytes(twoHyphens + boundary + end);
            // The part header names the file image.jpg and types it image/jpeg whatever fileName
            // and filetype hold. filetype is still sent as its own field.
            dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"image.jpg\"" + end);
            dos.writeBytes("Content-Type: image/jpeg" + end);

            dos.writeBytes(end);
            
            // fileName is resolved under the SZTV folder of external storage rather than taken as
            // a full path, so the file must already be saved there.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SZTV", fileName);
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

			FileInputStream fin = new FileInputStream(file); 
			byte[] buffer = new byte[8192]; // 8k            	

			int count = 0;
			// 读取文件内容到缓冲区
			try {
				while ((count = fin.read(buffer)) != -1) { 
					baos.write(buffer, 0, count);
				}
			} finally {
				// 释放输入流和关闭输入流
				fin.close(); 
			}
			// 对缓冲区进行一次刷新，以防有剩余的数据
			baos.flush(); 
			
			// Logs the buffered byte count at error level before the bytes are written.
			Log.e("xy", "baos.length="+baos.toByteArray().length);
			
			dos.write(baos.toByteArray());
            
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
            dos.flush();
            dos.close();

            InputStream is = con.getInputStream();
            int ch;
            ByteArrayOutputStream b =new ByteArrayOutputStream();
            while( ( ch = is.read() ) != -1 ){
                b.write( ch );
            }
            is.close();
            con.disconnect();
            // Decoding and parsing happen inside the same try, so a malformed reply also yields
            // null.
            String response = b.toString("UTF-8");
			 TypeToken<AccidentPicUploadModel> typeOfsrc = new TypeToken<AccidentPicUploadModel>() {};
			 picUploadModel = JSONUtils.fromJson(response,typeOfsrc);
			 
		} catch (Exception e) {
			e.printStackTrace();
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ignored) {
				}
			}
		}
		return picUploadModel;
	}
	
/** 提醒设置******************/
	
	
	/**
	 * 设置是否关闭提醒
	 */
	public static PushCloseModel get_push_close(String close) {
		PushCloseModel pushCloseModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  // Only uid, sign and is_close are sent, to MYTRAFFIC_IP; the all_api_* device fields are
		  // left out.
		  map_params.put("uid",Constant.userId+"");//用户id
		  map_params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
		  // close is passed through as given.
		  map_params.put("is_close", close);    	  
		  
		  try {
			String response = HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/set_push_close", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			
			TypeToken<PushCloseModel> typeOfsrc = new TypeToken<PushCloseModel>() {};
			pushCloseModel = JSONUtils.fromJson(response,typeOfsrc);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return pushCloseModel;
	}
	
	/**
	 * 获取提醒的设置
	 */
	public static PushSettingModel get_push_setting() {
		PushSettingModel pushSettingModel = null;
		
		 Map<String,String> map_params = new HashMap<String,String>();
		  
		  // Sends the same uid and sign pair as get_push_close and nothing else.
		  map_params.put("uid",Constant.userId+"");//用户id
		  map_params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
		  
		  try {
			String response = HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/get_user_setting", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			
			TypeToken<PushSettingModel> typeOfsrc = new TypeToken<PushSettingModel>() {};
			
			pushSettingModel = JSONUtils.fromJson(response,typeOfsrc);
		  
			  
		} catch (Exception e) {
			  e.printStackTrace();
		}
		return pushSettingModel;
	}
	
	
	/**
	 * 获取评论列表
	 * 
	 */
	public static String getTrafficInfo(String traffic_id, String page) {
		String response = null;
		// Sends no uid or sign and targets MYTRAFFIC_IP, whereas getStreetDetail posts to a path
		// of the same name on TRAFFIC_IP and parses the reply.
		Map<String, String> map_params = new HashMap<String, String>();
		// Concatenating with an empty string turns a null page into the text null.
		map_params.put("page", page + "");// 页码
		map_params.put("size", PAGESIZE + "");// 条数
		map_params.put("traffic_id", traffic_id);// 路况id
		try {
			response = HttpClientPost.executePost(MYTRAFFIC_IP
					+ "api/traffic/get_traffic_info", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
			LogUtill.i("commentlist response:" + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 添加评论
	 */
	public static String TrafficComment(String traffic_id, String img1,
			String img2, String img3, String audio, String audio_second, String xf_content,
			String content) {
		String response = null;
		Map<String, String> map_params = new HashMap<String, String>();
		// Posted to MYTRAFFIC_IP with only uid and sign for identity and no device fields.
		map_params.put("uid", Constant.userId + "");// 用户id
		map_params.put("sign", MD5HashUtil.sign(Constant.userId + ""));
		map_params.put("traffic_id", traffic_id);// 路况id
		// Attachments follow the same rule as in submitTraffic: each optional field is dropped
		// when null or empty, but audio_second is always put.
		if (img1 != null && !"".equals(img1)) {
			map_params.put("img1", img1);
		}
		if (img2 != null && !"".equals(img2)) {
			map_params.put("img2", img2);
		}
		if (img3 != null && !"".equals(img3)) {
			map_params.put("img3", img3);
		}
		if (audio != null && !"".equals(audio)) {
			map_params.put("audio", audio);
		}
		map_params.put("audio_second", audio_second);
		if (xf_content != null && !"".equals(xf_content)) {
			map_params.put("xf_content", xf_content);
		}
		if (content != null && !"".equals(content)) {
			map_params.put("content", content);
		}
		// The response text is returned without logging or parsing, and a null result also covers
		// any exception from executePost.
		try {
			response = HttpClientPost.executePost(MYTRAFFIC_IP
					+ "api/traffic/add_comment", map_params,CONNECTIMEOUT,READTIMEOUT,"2");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
