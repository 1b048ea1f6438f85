/*
 * Sets up shared services when the process starts and serves as an in-memory holder that screens
 * use to pass data to each other. onCreate registers with the WeChat API and logs in to the speech
 * service. It then starts the map engine, copies device details and saved user settings into
 * static Constant fields, and fetches a version number on a background thread. Last, it takes a
 * single location fix, which the search object reverse-geocodes into a city id stored in
 * preferences. The getter/setter fields are never persisted here, so they are empty again after a
 * process restart.
 */
package com.prilerex.sztv.util.widget;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilerex.sztv.electricity.entity.SiteImp;
import com.prilerex.sztv.electricity.entity.getPowerFailMessage;
import com.prilerex.sztv.movieticket.util.CCBPay_Interface_Tool;
import com.prilerex.sztv.subway.entity.StationImpData;
import com.prilerex.sztv.subway.entity.voteitemImp;
import com.prilerex.sztv.util.BaiduMapUtil;
import com.prilerex.sztv.util.BaiduVideoUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.SharedprefUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.weather.database.CityData;
import com.prilerex.tplayer.PlayerControlAPI;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application{
	
	private Context mcontext = null;
	/**
	 * Static handle to this Application, assigned in onCreate; the speech listener and the version
	 * thread use it as their Context.
	 */
	static MyApplication mDemoApp;
	
	protected LocationClient mLocClient;
	private MKSearch mMkSearch;
	/**
	 * Becomes true once the first usable fix has been sent for reverse geocoding, so later
	 * callbacks are ignored.
	 */
	private boolean isGetLocal;
	
	private IWXAPI api = null;  		//微信
	
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Only onCompleted reacts: a non-null error shows a short toast, and a successful login does
	 * nothing.
	 */
	private SpeechListener listener = new SpeechListener() {
		
		@Override
		public void onEvent(int arg0, Bundle arg1) {
			
		}
		
		@Override
		public void onData(byte[] arg0) {
			
		}
		
		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				Toast.makeText(mDemoApp, "ifly login failed", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	@Override
	public void onCreate() {
		regToWx();//注册微信
		// Both context fields must be set before the calls below, because getDeviceInfos reads
		// mcontext and the speech login passes mDemoApp.
		mDemoApp = this;
		mcontext = this;
		super.onCreate();
		
		//讯飞登录
		SpeechUser.getUser().login(mDemoApp, null, null,  "appid=YOUR_IFLYTEK_APP_ID", listener);
		
		//百度地图
		BaiduMapUtil.initEngineManager(this);
		//百度播放器
		PlayerControlAPI.mContext=this;
		//获取手机信息
		getDeviceInfos();
		//检查播放器版本
		BaiduVideoUtil.getInstance(this).checkVersion();
		//更新讯飞文件版本
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The response must have a "result" value that itself
				// parses as a JSON object with an integer "version", which is saved under
				// "xfsk_version". An empty response leaves the stored value untouched, and network
				// or parse errors are only printed.
				try {
					String response = HttpClientUtil.executeGet("http://api.example/book/index.php/bookApi/getBookVersion", null);
					if (!TextUtils.isEmpty(response)) {
						String result = new JSONObject(response).getString("result");
						int version = new JSONObject(result).getInt("version");
						SharedprefUtil.save(mDemoApp, "xfsk_version", version);
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	    //创建MKSearch对象
        initMkSearch();
        //定位
        mLocClient = BaiduMapUtil.getLocationClient(new BDLocationListener() {
			
			@Override
			public void onReceivePoi(BDLocation arg0) {
			}
			
			@Override
			public void onReceiveLocation(BDLocation arg0) {
				// A latitude of exactly 0 counts as no fix. Coordinates are turned into integer
				// microdegrees, so 22.5431 becomes 22543100. Stopping the client after the first
				// accepted fix ends location updates.
				if (arg0 != null && arg0.getLatitude() != 0 && !isGetLocal) {
					Constant.lat = arg0.getLatitude();
					Constant.lng = arg0.getLongitude();
					//反编码为地址信息
					mMkSearch.reverseGeocode(new GeoPoint((int)(arg0.getLatitude() * 1E6),
							  (int) (arg0.getLongitude() * 1E6)));
					isGetLocal = true;
					//停止定位
					mLocClient.stop();
				}
			}
		});
        // Starts only after initMkSearch, because the location callback calls mMkSearch.
        mLocClient.start();
	}
	
	/**
	 * Binds a search object to the map manager, so it must run after
	 * BaiduMapUtil.initEngineManager. Of all its callbacks, only the address result does any work.
	 */
	protected void initMkSearch() {
        mMkSearch = new MKSearch();
        mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				CityData cityData = new CityData(mcontext);
				
				// type 1: 反编码结果
				if (arg1 == 0 &&arg0.type == 1) {
					//反编码的地址信息
					String strInfo = arg0.strAddr;
					if (TextUtils.isEmpty(strInfo)) {
						return;
					}
					//获取城市名称
					String[] provinceParts = strInfo.split("省|自治区");
					String cityPart = provinceParts.length > 1 ? provinceParts[1] : provinceParts[0];
					String[] cityParts = cityPart.split("市");
					if (cityParts.length > 0 && !TextUtils.isEmpty(cityParts[0])) {
						SharedprefUtil.save(mcontext, "location_city", cityData.getCityId(cityParts[0]));
					}
				}
			}
		});
    }
	
	/**
	 * Payment helper that one screen stores here for another to fetch later; nothing is set by
	 * this class itself.
	 */
	private CCBPay_Interface_Tool payTool;
	
	public CCBPay_Interface_Tool getPayTool() {
		return payTool;
	}
	public void setPayTool(CCBPay_Interface_Tool payTool) {
		this.payTool = payTool;
	}
/**
 * Creates the WeChat API handle with signature checking turned on and registers the app id; this
 * runs before super.onCreate.
 */
private void regToWx(){
		
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		
		api.registerApp(APP_ID);
	}

	/**
	 * Fills Constant from the telephony service, Build and package info, then loads stored
	 * preferences and sets up the image cache.
	 */
	private void getDeviceInfos(){
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		Constant.deviceId = tm.getDeviceId();
		Constant.deviceModel = Build.MODEL;
		Constant.osVersion = Build.VERSION.RELEASE;
		Constant.appVersion = getVersionName(mcontext);
		//获取本地属性值
		this.getLocalPropteis();
		//初始化文件系统
		this.initLocalFileSystem();
	}
	
	/**
	 *[获取应用程序版本名称信息]
	 * @param context
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionName = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	private SharedPreferences userInfo;
	private SharedPreferences.Editor editor;
	
	/**
	 * Creates each handle lazily, at most once; the editor is derived from userInfo, so userInfo
	 * has to exist first.
	 */
	private void initSharedPreferences(){
		if(userInfo == null){
			userInfo = StaticMethod.getSharedPreferences(mcontext);
		}
		if(editor == null){
			editor = userInfo.edit();
		}
	}
	
	/**
	 * Copies saved values into Constant, using defaults when a key is absent: login type -1, user
	 * id 0 and empty strings.
	 */
	private void getLocalPropteis(){
		this.initSharedPreferences();
		Constant.loginType = userInfo.getInt("login_type", -1);
		
		Constant.userId = userInfo.getInt("userId", 0);
		Constant.userName = userInfo.getString("userName", "");
		Constant.password = userInfo.getString("password", "");
		Constant.userPhoneNum = userInfo.getString("userPhoneNum", "");
		
		Constant.sinaToken = userInfo.getString("sinaToken", "");
		Constant.sinaTokenSecret = userInfo.getString("sinaTokenSecret", "");
		Constant.sinaUserId = userInfo.getString("sinaUserId", "");
		// The name key has the current token appended, so each token has its own stored name; with
		// no token the key is plain "sinaUserName".
		Constant.sinaUserName = userInfo.getString("sinaUserName" + Constant.sinaToken, "");
		// The boundWeibo flags at indexes 1, 2 and 3 are only ever set to true here for non-empty
		// tokens, never cleared.
		if(!Constant.sinaToken.equals("")){
			Constant.boundWeibo[1] = true;
		}
		
		Constant.qqToken = userInfo.getString("qqToken", "");
		if(!Constant.qqToken.equals("")){
			Constant.boundWeibo[2] = true;
		}
		
		Constant.renrenToken = userInfo.getString("renrenToken", "");
		if(!Constant.renrenToken.equals("")){
			Constant.boundWeibo[3] = true;
		}
		
		// Default 1 is an index into Constant.FONT_SIZE, which MyWebViewClient reads after each
		// page load.
		Constant.NEWS_CONTENT_FONT_SIZE = userInfo.getInt("newsContentFontSize", 1);
		Constant.NEWS_LIST_SORT_ORDER = userInfo.getInt("newsListSortOrder", 3);
		Constant.NEWS_LIST_SORT_ORDER_POSITION = userInfo.getInt("newsListSortOrderPosition", 0);
		
		Constant.ELECTRICITY_USERID = userInfo.getString("electricity_userid", "");
	}
	
	private void initLocalFileSystem(){
		//初始化图片缓存
		FileUtil.initImageCache(mcontext);
	}
	
	private String carNum = null;
	private String carJiaNum = null;
	
	
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public String getCarJiaNum() {
		return carJiaNum;
	}
	public void setCarJiaNum(String carJiaNum) {
		this.carJiaNum = carJiaNum;
	}
	
	 private StationImpData stationMessage = null;
	 public StationImpData getStationMessage() {
		 return stationMessage;
	 }


	 public void setStationMessage(StationImpData stationMessage) {
		 this.stationMessage = stationMessage;
	 }
	 
	 /**
	  * Android calls onTerminate only in emulated processes, so the map engine is not released
	  * this way on real devices.
	  */
	 @Override
	public void onTerminate() {
		BaiduMapUtil.destroy();
		super.onTerminate();
	}
	
	//地铁详细投票相关信息
	 private List<voteitemImp> mvoteitem = null;
	 public List<voteitemImp> getMvoteitem() {
		 return mvoteitem;
	 }
	 public void setMvoteitem(List<voteitemImp> mvoteitem) {
		 this.mvoteitem = mvoteitem;
	 }
	 
	 //附近限电相关信息
	 List<SiteImp> mSiteimp = null;
	public List<SiteImp> getmSiteimp() {
		return mSiteimp;
	}
	public void setmSiteimp(List<SiteImp> mSiteimp) {
		this.mSiteimp = mSiteimp;
	}
	
	//用电停电相关信息
	List<getPowerFailMessage> mapPowerList = null;
	public List<getPowerFailMessage> getMapPowerList() {
		return mapPowerList;
	}
	public void setMapPowerList(List<getPowerFailMessage> mapPowerList) {
		this.mapPowerList = mapPowerList;
	}
	
	//附件停水信息
	List<com.prilerex.sztv.water.model.SiteImp> mWaterSiteimp = null;
	public List<com.prilerex.sztv.water.model.SiteImp> getWaterSiteimp() {
		return mWaterSiteimp;
	}
	public void setWaterSiteimp(List<com.prilerex.sztv.water.model.SiteImp> imp) {
		this.mWaterSiteimp = imp;
	}
	
	//支付订单信息
	private String payOrderInfo;
	public String getPayOrderInfo() {
		return payOrderInfo;
	}
	public void setPayOrderInfo(String payOrderInfo) {
		this.payOrderInfo = payOrderInfo;
	}
}
