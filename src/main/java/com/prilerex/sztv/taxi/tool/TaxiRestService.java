/*
 * Builds and sends the taxi-service requests (nearby search, answer query, outbound order record,
 * cancel, verification code, confirm, location query) and a set of blocking calls to the app's own
 * backend at Constant.IP. Each taxi-service method fills a request entity, turns it into XML, cuts
 * off the leading header and posts it through TaxiRestClient with the fixed USERID and TASKGUID;
 * the response goes to the caller's handler. Most of them then log a usage count through
 * statApiRequest. Customer name, sex, phone and the current order UUID live in the
 * ExchangDealModify singleton. externalTaxiRecord writes that UUID and cancelTaxiOrder reads it
 * back, so a cancel refers to the last outbound order record. The backend methods call
 * HttpClientUtil.executePost directly and return the raw response text or a parsed entity.
 */
package com.prilerex.sztv.taxi.tool;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.taxi.taxientiy.CancleTaxiOrder;
import com.prilerex.sztv.taxi.taxientiy.ConfimTaxiOrder;
import com.prilerex.sztv.taxi.taxientiy.ExternalTaxiRecord;
import com.prilerex.sztv.taxi.taxientiy.OrderTaxisEntity;
import com.prilerex.sztv.taxi.taxientiy.QueryAnswerTaxi;
import com.prilerex.sztv.taxi.taxientiy.QueryDetailTaxiStatus;
import com.prilerex.sztv.taxi.taxientiy.QueryTaxiLocation;
import com.prilerex.sztv.taxi.taxientiy.QueryVerificationCode;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.widget.baidupush.BaiduPushUtil;
import com.prilerex.sztv.violation.util.Constants;
import com.wxsz.http.AsyncHttpResponseHandler;
import com.wxsz.http.RequestParams;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TaxiRestService {
	/**
	 * Sent as the TaskGuid parameter on every TaxiRestClient.post call and written into most of
	 * the XML bodies as well.
	 */
	private final static String TASKGUID ="YOUR_TASK_GUID";
	
	/**
	 * Sent as UserID on every TaxiRestClient.post call; login goes through wxpost and does not
	 * send it.
	 */
	private final static String  USERID = "YOUR_USER_ID";

    /**
     * These codes match the api_type literals passed to statApiRequest: nearby search 2,
     * verification 3, outbound record 4, cancel 5, confirm 6, location 8.
     */
    private static final int QueryDetailTaxiStatus = 2;

    private static  final  int ExternalTaxiRecord = 4;

    private static final int QueryVerificationCode = 3;
    private  static final int ConfirmTaxiOrder = 6;
    private static final int CancelTaxiOrder = 5;
    private static final int QueryTaxiLocation = 8;
    
    
    /**
     * 1、查找附近的出租车
     *  GPS请求
     * @param context   上下文
     * @param handle  AsyncHttpResponseHandler对象
     */
    public static void getNearByTaxi(Context context,double lat, double lon, final AsyncHttpResponseHandler handle){
    	String phone;
    	final String[] phoneHead = new String[]{
    		"134","135","136","137","138","139","147","186","189"
    	};
    	 // Gives an 8-digit suffix between 10000000 and 99999998; for example, a random value of
    	 // 0.5 gives 10000000 + 44999999.5, which the int cast makes 54999999.
    	 String phoneTag = String.valueOf((int)(10000000+ Math.random()*(99999999-10000000)));
    	 String[] names = new String[]{"陈可", "薛丽", "宝田", "薛宝", "王佳佳","张科", "韩梅", "李磊", "陈佳"};
    	 // Math.random() is below 1, so the cast gives an index from 0 to 8, which matches the
    	 // nine prefixes.
    	 int phontTag = (int)(Math.random()*9);
    	 // With prefix index 4 and the suffix above, the result is the 11-digit string
    	 // "13854999999".
    	 phone = phoneHead[phontTag]+phoneTag;
		QueryDetailTaxiStatus  querytaxi = new QueryDetailTaxiStatus();
		querytaxi.setTaskGuid(TASKGUID);
		// Chooses one of the nine names in the same 0 to 8 way; the name and phone are not saved
		// in ExchangDealModify.
		querytaxi.setCustomerName(names[(int)(Math.random()*9)]);
		querytaxi.setCustomerTel(phone);
		// Coordinates go in as integer micro-degrees, so 22.54 becomes 22540000 before the GCJ to
		// Baidu shift.
		GeoPoint mGeoPoint = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6)));
		// Subtracts the shift instead of adding it: if the conversion moves 22.5400 to 22.5460,
		// the value sent is 22.5400*2 - 22.5460 = 22.5340, which is the input moved by the same
		// amount in the other direction.
		double latitude = lat*2 - mGeoPoint.getLatitudeE6()/1E6;
		double longitude = lon*2 - mGeoPoint.getLongitudeE6()/1E6;
		querytaxi.setLAT(latitude);
		querytaxi.setLON(longitude);
		// With three y letters, SimpleDateFormat still prints the full four-digit year, so the
		// time looks like "2024-05-01 08:30:00".
		SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		Date date = new Date();
        String orderTime = sdf.format(date);
		querytaxi.setRequestTime(orderTime);
		 querytaxi.setSex("1");
		 querytaxi.setTaxiAddress(" ");
	     RequestParams params = new RequestParams();
		 params.put("UserID", USERID);
		 params.put("TaskGuid",TASKGUID);
		 // 去掉XML头部(56个字符)
		 params.put("XmlTransform", querytaxi.writeXml().substring(56));
		 // TransformData requests send their XML as XmlTransform; SetData requests (outbound
		 // record and cancel) send XmlData together with DataGuid and DataType.
		 TaxiRestClient.post("TransformData", params, handle);
		 // Platform is 2 in every statApiRequest call here; this one sends no user mobile because
		 // the phone above is randomly made.
		 statApiRequest(context, 2, 2, Constant.baidu_userid, "", "", "","");
    }
    
    /**
     * 2、查询应答出租车
     * @param context             上下文
     * @param handle              AsyncHttpResponseHandler对象
     */
    public static void queryAnswerTaxi(Context context,final AsyncHttpResponseHandler handle){
    	QueryAnswerTaxi  queryanswer = new QueryAnswerTaxi();
		// The phone comes from the singleton, so the customer profile must be filled in before
		// this call; a null or stale value goes straight into the XML.
		queryanswer.setCutsomTel(ExchangDealModify.getInstance().getCustomerTel());
		queryanswer.setTaskGuid(TASKGUID);
    	RequestParams params = new RequestParams();
		params.put("UserID", USERID);
		params.put("TaskGuid",TASKGUID);
		params.put("XmlTransform", queryanswer.writeXml().substring(56));
    	TaxiRestClient.post("TransformData", params, handle);
    }
    
    
	/**
	 * 3、外呼记录请求
	 * 
	 * @param context
	 *            上下文
	 * @param taxiType
	 *            叫车类型 0表示普通 1表示豪华
	 * @param taxiAdress
	 *            叫车地址
	 * @param latitude
	 *            百度坐标纬度
	 * @param longitude
	 *            百度坐标经度
	 * @param orderTime
	 *            叫车时间(yyy-MM-dd HH:mm:ss)
	 * @param handle
	 *            AsyncHttpResponseHandler对象
	 */
    public static void externalTaxiRecord(Context context,String taxiType,
    		String taxiAdress,double latitude,double longitude,String orderTime, final AsyncHttpResponseHandler handle) {
    	ExternalTaxiRecord exttaxirecord=new ExternalTaxiRecord();
    	exttaxirecord.setTaskGuid(TASKGUID);
		// One UUID serves as the DataGuid and Guid in the XML, the DataGuid parameter, and the
		// singleton's stored order id.
		UUID uuid = UUID.randomUUID();
		Log.e("cancelTaxiOrder", "cancelTaxiOrder uuidset>>>"+uuid);
		Log.e("cancelTaxiOrder", "cancelTaxiOrder orderTimeset>>>"+orderTime);
    	exttaxirecord.setDataGuid(""+uuid);
    	exttaxirecord.setGuid(""+uuid);
    	// cancelTaxiOrder reads this stored value, and a later call here replaces it, so only the
    	// latest record can be cancelled.
    	ExchangDealModify.getInstance().setUUID(""+uuid);
    	exttaxirecord.setCustomerName(ExchangDealModify.getInstance().getCustomerName());
    	exttaxirecord.setSex(ExchangDealModify.getInstance().getCustomerSex());
    	exttaxirecord.setTaxiAddress(taxiAdress);
    	exttaxirecord.setRequestTime(orderTime);
    	exttaxirecord.setCustomerTel(ExchangDealModify.getInstance().getCustomerTel());
    	GeoPoint mGeoPoint = CoordinateConvert.fromGcjToBaidu(new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6)));
		double lat = latitude*2 - mGeoPoint.getLatitudeE6()/1E6;
		double lon = longitude*2 - mGeoPoint.getLongitudeE6()/1E6;
    	exttaxirecord.setLAT(lat);
    	exttaxirecord.setLON(lon);
		exttaxirecord.setState("0");
		SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		Date date = new Date();
        String time = sdf.format(date);
		// CreateTime is the send time, while RequestTime keeps the caller's orderTime, which may
		// differ.
		exttaxirecord.setCreateTime(time);
		exttaxirecord.setDirection("0");
		exttaxirecord.setTaxiType(taxiType);
		exttaxirecord.setDestination(" ");
		exttaxirecord.setFlowType("1");
		RequestParams params = new RequestParams();
		params.put("UserID", USERID);
		params.put("TaskGuid",TASKGUID);
		params.put("DataGuid",""+uuid);
		// The DataType string tells the SetData endpoint which record kind XmlData holds;
		// cancelTaxiOrder uses "CancelTaxiOrder" on the same endpoint.
		params.put("DataType", "ExternalTaxiRecord");
		// substring(56) throws StringIndexOutOfBoundsException if writeXml returns fewer than 56
		// characters.
		params.put("XmlData", exttaxirecord.writeXml().substring(56));
		TaxiRestClient.post("SetData", params, handle);
		statApiRequest(context,  4, 2,Constant.baidu_userid, ExchangDealModify.getInstance()
				.getCustomerTel(), "", "", "");
    }
    //8、查询车辆实时坐标
    public static void queryTaxiLocation(Context context,
    		String customertel, String taxucard,final AsyncHttpResponseHandler handle) {
    	QueryTaxiLocation queryTaxiLocation = new QueryTaxiLocation();
    	queryTaxiLocation.setCustomerTel(customertel);
    	// The same card value is also reported to statApiRequest as taxi_card.
    	queryTaxiLocation.setTaxuCard(taxucard);
    	RequestParams params = new RequestParams();
		 params.put("UserID", USERID);
		 params.put("TaskGuid",TASKGUID);
		 params.put("XmlTransform", queryTaxiLocation.writeXml().substring(56));
		 TaxiRestClient.post("TransformData", params, handle);
		 statApiRequest(context,  8, 2,Constant.baidu_userid, customertel, "", "", taxucard);	
    }
    //登陆用户
    public static void login(Context context,final AsyncHttpResponseHandler handle){
		RequestParams params = new RequestParams();
		params.put("deviceID", Constant.deviceId);
		params.put("userTel", ExchangDealModify.getInstance().getCustomerTel());
		params.put("userSex",  ExchangDealModify.getInstance().getCustomerSex());
		params.put("userFirstName",  ExchangDealModify.getInstance().getCustomerName());
		// wxpost sends a plain form of device id and profile fields with no XML, UserID or
		// TaskGuid; the profile must already be in the singleton.
		TaxiRestClient.wxpost("postUserMessage", params, handle);
    }
	/**
	 * 4、 取消叫车请求
	 * @param context
	 * 				上下文
	 * @param customerName
	 * 				 联系人名称
	 * @param customerTel
	 * 				联系电话号码
	 * @param orderTime
	 * 				叫车时间(yyy-MM-dd HH:mm:ss)
	 * @param taxiAdress
	 * 				叫车地址
	 * @param sex
	 * 				0表示女 1表示男
	 * @param taxiType
	 * 				车型的id
	 * @param handle
	 * 				AsyncHttpResponseHandler对象
	 */
	public static void cancelTaxiOrder(Context context,String customerName,
			String customerTel,String orderTime,String taxiAdress, String sex, String taxiType,
			final AsyncHttpResponseHandler handle) {
		CancleTaxiOrder cancelTaxiOrder = new CancleTaxiOrder();
		cancelTaxiOrder.setCustomerName(customerName);
		cancelTaxiOrder.setCustomerTel(customerTel);
		// The DataGuid must equal the one sent by externalTaxiRecord for the server to match the
		// cancel to that record, so this call only makes sense after one.
		cancelTaxiOrder.setDataGuid(""+ExchangDealModify.getInstance().getUUID());
		String ss = ""+ExchangDealModify.getInstance().getUUID();
		Log.e("cancelTaxiOrder", "cancelTaxiOrder -- getUUID>>>>"+ss);
		Log.e("cancelTaxiOrder", "cancelTaxiOrder orderTimegetuuid>>>"+orderTime);
		// The Guid also reuses the stored UUID, as externalTaxiRecord set both fields to the same
		// value.
		cancelTaxiOrder.setGuid(""+ExchangDealModify.getInstance().getUUID());
		cancelTaxiOrder.setTaskGuid(TASKGUID);
		cancelTaxiOrder.setRequestTime(orderTime);
		cancelTaxiOrder.setTaxiAddress(taxiAdress);
		cancelTaxiOrder.setSex(sex);
		cancelTaxiOrder.setTaxiType(taxiType);
		RequestParams params = new RequestParams();
		params.put("UserID", USERID);
		params.put("TaskGuid", TASKGUID);
		params.put("DataGuid",""+ExchangDealModify.getInstance().getUUID());
		params.put("DataType","CancelTaxiOrder");
		// The parameters are logged just before sending, so the logcat line shows the exact body.
		params.put("XmlData", cancelTaxiOrder.writeXml().substring(56));
		Log.e("cancelTaxiOrder", "cancelTaxiOrder----params>>>"+params);
		TaxiRestClient.post("SetData", params, handle);
		statApiRequest(context, 5, 2, Constant.baidu_userid, customerTel, "", "", "");
	}
	/**
	 * 5、 查询验证码请求
	 * @param context
	 * @param customerName 手机联系人姓名
	 * @param customerTel
	 * @param phoneModel
	 * @param orderTime
	 * @param sex
	 * @param handle
	 */
	public static void queryVerificationCode(Context context,String customerName,
			String customerTel,String phoneModel,String orderTime,String sex, final AsyncHttpResponseHandler handle) {
		QueryVerificationCode queryverificationcode = new QueryVerificationCode();
		queryverificationcode.setCustomerName(customerName);
		queryverificationcode.setCustomerTel(customerTel);
		queryverificationcode.setPhoneModel(phoneModel);
		queryverificationcode.setRequestTime(orderTime);
		queryverificationcode.setSex(sex);
		queryverificationcode.setTaskGuid(TASKGUID);
		
		RequestParams params = new RequestParams();
		params.put("UserID", USERID);
		params.put("TaskGuid",TASKGUID);
		params.put("XmlTransform", queryverificationcode.writeXml().substring(56));
		TaxiRestClient.post("TransformData", params, handle);
		statApiRequest(context, 3, 2, Constant.baidu_userid, customerTel, "", "", "");
	}

	/**
	 * 6、确认叫车
	 * @param context
	 * 			上下文
	 * @param customerTel
	 * 			联系人电话号码
	 * @param customerName
	 * 			联系人姓名
	 * @param sex 
	 * 		0表示女 1表示男
	 * @param taxiAddress
	 * 			接乘客地址
	 * @param requestTime
	 * 			叫车时间(yyy-MM-dd HH:mm:ss)
	 * @param taxiType
	 * 			车型的id
	 * @param handle
	 * 			AsyncHttpResponseHandler对象
	 */
	public static void confirmTaxiOrder(Context context,String customerTel,
			String customerName,String sex,String taxiAddress, String requestTime,String taxiType,
			final AsyncHttpResponseHandler handle) {
		ConfimTaxiOrder  mConfimTaxiOrder = new ConfimTaxiOrder();
		mConfimTaxiOrder.setCustomerTel(customerTel);
		mConfimTaxiOrder.setCustomerName(customerName);
		mConfimTaxiOrder.setSex(sex);
		mConfimTaxiOrder.setTaxiAddress(taxiAddress);
		mConfimTaxiOrder.setRequestTime(requestTime);
		mConfimTaxiOrder.setTaxiType(taxiType);
		// A fresh UUID used only as the XML Guid; it is not stored, so a later cancel still points
		// at the externalTaxiRecord UUID.
		UUID uuid  = UUID.randomUUID();
		mConfimTaxiOrder.setGuid(""+uuid);
		mConfimTaxiOrder.setTaskGuid(TASKGUID);
		RequestParams params = new RequestParams();
		params.put("UserID", USERID);
		params.put("TaskGuid", TASKGUID);
		params.put("XmlTransform", mConfimTaxiOrder.writeXml().substring(56));
		TaxiRestClient.post("TransformData", params, handle);
		statApiRequest(context, 6, 2, Constant.baidu_userid, customerTel, "", "", "");	
	}


	// 统计所有API调用次数
	private static void statApiRequest(final Context context,
			final int api_type, final int platform, final String user_id,
			final String user_mobile, final String driver_name,
			final String driver_mobile, final String taxi_card) {
		
		// getData does the blocking POST inside TaxiBaseTask; onBackData and onStateError are
		// empty, so the count result and any failure are dropped.
		TaxiBaseTask mTaxiBaseTask = new TaxiBaseTask(context) {

			@Override
			public String getData() throws Exception {
				// Starts Baidu push registration when no push user id is known yet; the map below
				// still sends the user_id argument passed by the caller.
				if (TextUtils.isEmpty(Constant.baidu_userid)) {
					BaiduPushUtil.startWork(mContext);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("api_type", api_type + "");
				map.put("platform", platform + "");
				map.put("user_id", user_id);
				// Adding "" turns a null argument into the text "null" instead of a null map
				// value; user_id is put without this, so it can stay null.
				map.put("user_mobile", user_mobile + "");
				map.put("driver_name", driver_name + "");
				map.put("driver_mobile", driver_mobile + "");
				map.put("taxi_card", taxi_card + "");
				String backData = HttpClientUtil.executePost(Constant.IP
						+ "taxi/main/statapirequest", map);
				return backData;
			}

			@Override
			public void onStateError(String errorResult) {
				
			}

			@Override
			public void onBackData(String successResult) {
				
			}
		};
		// An empty array fills execute's varargs, because all inputs are held by the anonymous
		// task's final captures.
		mTaxiBaseTask.execute(new Constants.Params[0]);
	}

	/**
	 * 绑定 user_id mobile 以及平台信息
	 * 
	 * @param user_id
	 * @param mobile
	 * @param platform
	 * @return
	 */
	public static String bandUser(String user_id, String mobile, final int platform) {
		// Runs on the calling thread and returns only when executePost finishes, unlike the
		// handler-based methods above.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("mobile", mobile);
		map.put("platform", platform + "");
		String backData = "";
		// On IOException the trace is printed and backData stays "", so callers get an empty
		// string for a network failure.
		try {
			backData = HttpClientUtil.executePost(Constant.IP
					+ "taxi/main/adduser", map);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (backData.equals("")) {
			backData = "";
		}
		return backData;
	}

	/**
	 * 删除订单信息
	 * 
	 * @param user_mobile
	 * @return
	 */
	public static String deleteOrder(String user_mobile) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", user_mobile);
		// Returns "" when the request throws IOException, so an empty result means a failure or an
		// empty reply.
		String backData = "";
		try {
			backData = HttpClientUtil.executePost(Constant.IP
					+ "taxi/main/deleteorder", map);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return backData;
	}

	/**
	 * 获取当前用户叫车信息 是否已经被接单
	 * 
	 * @param user_mobile
	 * @return
	 */
	public static String getTaxiOrderInfo(String user_mobile) {
		// Sends only the mobile number; the caller must parse the returned text to learn whether a
		// driver took the order.
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", user_mobile);
		String backData = "";
		try {
			backData = HttpClientUtil.executePost(Constant.IP
					+ "taxi/main/getorderinfo", map);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return backData;
	}
	
	/**
	 * 查询叫车记录
	 * @return
	 */
	public static OrderTaxisEntity selectCarURecord() {
		OrderTaxisEntity mOrderTaxisEntity = null;
		// Skips the request and returns null when the user id text is empty.
		if (!TextUtils.isEmpty(String.valueOf(Constant.userId))) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", String.valueOf(Constant.userId));
			// The sign is made from the uid alone, not from the other fields.
			map.put("sign", MD5HashUtil.sign(String.valueOf(Constant.userId)));
			String backData = "";
			try {
				backData = HttpClientUtil.executePost(Constant.IP
						+ "urecord/taxi/selectcar", map);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any parse failure is caught and printed, so the method returns null on a parse
			// failure as well as when skipped.
			try {				
				mOrderTaxisEntity = JSONUtils.fromJson(backData,
						new TypeToken<OrderTaxisEntity>() {
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("selectCarURecord --> ", "" + backData);
		}
		return mOrderTaxisEntity;
	}

	/**
	 * 新建 叫车记录详细信息
	 * 
	 * @param driver_name
	 * @param taxi_card
	 * @param time
	 */
	public static void createCarURecord(String driver_name, String taxi_card,String time) {
		// Same uid guard as selectCarURecord; the response is only logged and nothing reaches the
		// caller.
		if (!TextUtils.isEmpty(String.valueOf(Constant.userId))) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", String.valueOf(Constant.userId));
			map.put("driver", driver_name);
			map.put("taxi_card", taxi_card);
			map.put("time", time);
			// As in selectCarURecord, driver, taxi_card and time are not part of the sign.
			map.put("sign", MD5HashUtil.sign(String.valueOf(Constant.userId)));
			String backData = "";
			try {
				backData = HttpClientUtil.executePost(Constant.IP
						+ "urecord/taxi/createcar", map);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e("createCarURecord --> ", "" + backData);
		}
	}

	/**
	 * 删除 叫车记录详细信息
	 * 
	 * @param id
	 */
	public static void deleteCarURecord(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// Here the sign is made from the record id, not the user id, and there is no guard, so an
		// empty id is still sent.
		map.put("sign", MD5HashUtil.sign(id));
		try {
			HttpClientUtil.executePost(Constant.IP
					+ "urecord/taxi/deletecar", map);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户信息
	 * @param name
	 * @param gender
	 * @param mobilet
	 */
	public static void selectLineURecord( String name, String gender, String mobilet) {
		// Despite the name, this posts name, gender and mobile to the createuser endpoint and
		// ignores the response.
		if (!TextUtils.isEmpty(String.valueOf(Constant.userId))) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", String.valueOf(Constant.userId));
			map.put("name", name);
			map.put("gender", gender);
			map.put("mobile", mobilet);
			map.put("sign", MD5HashUtil.sign(String.valueOf(Constant.userId)));
			try {
				HttpClientUtil.executePost(Constant.IP
						+ "urecord/taxi/createuser", map);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
