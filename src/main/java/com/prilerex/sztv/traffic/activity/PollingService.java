/*
 * Follows the device location and fetches nearby traffic items to hand to PlayerService. The
 * location client reports a fix about every five minutes; each fix broadcasts the map position.
 * The first fix after onStartCommand, and after that every seventh fix, builds a category filter
 * from shared preferences and starts GetTrafficListTask with the latitude, longitude and filter.
 * The task's JSON reply is parsed, items already in the static playedList are dropped, and the
 * rest are broadcast to PlayerService as a polling list. PlayerService appends finished items to
 * playedList, so the two services share it to keep from replaying items.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.StaticMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PollingService extends Service {

	public static final String ACTION = "com.pollingdemo.service.PollingService";

	/**
	 * Sent with every list request.
	 */
	public static String last_id = "";
	public static List<TrafficModel> playedList = new ArrayList<TrafficModel>();

	private Notification mNotification;
	private LocationClient mLocClient;

	private SharedPreferences share;
	private Double lat = 31.325608;
	private Double lng = 120.722526;
	private String address = "";
	/**
	 * Cleared and refilled on each successful parse; this same list object is what gets broadcast.
	 */
	private List<TrafficModel> mTrafficModelList = new ArrayList<TrafficModel>();
	private int mErrorCode;
	private String cate="";

	/**
	 * counter counts fixes since the last fetch; isFirstPlay forces a fetch on the next fix.
	 */
	private int counter=0;
	private boolean isFirstPlay=true;
	
	int count = 0;
	private boolean isRun = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		share = StaticMethod.getSharedPreferences(this);
		initNotifiManager();
		initLoc();
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtill.i("polling Service:onStartCommand");
		// Setting isFirstPlay means the next fix fetches at once, whatever the counter holds.
		this.isFirstPlay = true;
		if (mLocClient != null && !mLocClient.isStarted()) {
			mLocClient.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initNotifiManager() {
		int icon = R.drawable.ic_launcher;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "New Message";
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	private void showNotification() {
	}
	
	/** 地图定位功能 */
	protected void initLoc() {
		counter=0;
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		// The scan span is in milliseconds: 5 * 60 * 1000 = 300000, five minutes.
		option.setScanSpan(5 * 60 * 1000);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// Null fixes, and fixes whose latitude is exactly zero, are ignored.
				if (location != null && location.getLatitude() != 0.0) {
					LogUtill.i("counter = "+counter);
					// After the first fetch, fixes with counter 0 to 5 only send the map
					// broadcast; the seventh fix finds counter at 6, fetches and resets it.
					if(counter<6 && !isFirstPlay){
						counter++;
						initMapLocationData(location);
					}else if(isFirstPlay){
						counter=0;
						isFirstPlay = false;
						initMapLocationData(location);
						initCate();
						lat = location.getLatitude();
						lng = location.getLongitude();
						new GetTrafficListTask().execute(lat + "", lng + "",
								cate);
					}else{
						counter=0;
						initMapLocationData(location);
						initCate();
						lat = location.getLatitude();
						lng = location.getLongitude();
						new GetTrafficListTask().execute(lat + "", lng + "",
								cate);
					}
					
				}
			}

			public void onReceivePoi(BDLocation poiLocation) {
			}

		});
	}

	// 百度定位功能
	private void initMapLocationData(BDLocation location) {
		// These locals hide the fields, so the fields change only where a fetch is started.
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		String address = location.getAddrStr();
		LogUtill.i("traffic arg0.mAddr:" + address);
		// An empty or missing address keeps the last known one, so the broadcast repeats it.
		if (address != null && !"".equals(address)) {
			this.address = address;
		}

		Intent intent = new Intent("com.prilerex.sztv.ACTION_POLLING_MAP");
		intent.putExtra("lat", lat);
		intent.putExtra("lng", lng);
		intent.putExtra("address", this.address);
		sendBroadcast(intent);
	}

	private void initCate() {
		cate = "";
		// Each preference is on by default; with all seven on, the filter is "1,2,3,4,5,6,7".
		boolean selectChangtong = share.getBoolean("changtong", true);
		if (selectChangtong) {
			cate += "1,";
		}
		boolean selectShigu = share.getBoolean("shigu", true);
		if (selectShigu) {
			cate += "2,";
		}
		boolean selectYongdu = share.getBoolean("yongdu", true);
		if (selectYongdu) {
			cate += "3,";
		}
		boolean selectGuanzhi = share.getBoolean("guanzhi", true);
		if (selectGuanzhi) {
			cate += "4,";
		}
		boolean selectShigong = share.getBoolean("shigong", true);
		if (selectShigong) {
			cate += "5,";
		}
		boolean selectZhangai = share.getBoolean("zhangai", true);
		if (selectZhangai) {
			cate += "6,";
		}
		boolean selectYujing = share.getBoolean("yujing", true);
		if (selectYujing) {
			cate += "7,";
		}
		// Drops the trailing comma; with only shigu and yujing on, "2,7," becomes "2,7", and with
		// none on the filter stays empty.
		if (cate.contains(",")) {
			cate = cate.substring(0, cate.length() - 1);
		}
		LogUtill.i("PollingService cate:" + cate);
	}

	private class GetTrafficListTask extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String jsonString = null;
			try {
				// Any failure is caught here and yields null, which onPostExecute treats as a
				// network failure.
				jsonString = RestService.getTrafficList(params[0] + "",
						params[1] + "", params[2] + "", null, "1",
						last_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					// Parsing also sends the data broadcast, so playback may begin before this
					// result is classified.
					parseTrafficData(result);

					// Error code 0 with an empty list means no data; code 4 keeps SUCCESS; any
					// other code is a data error.
					if (mErrorCode == 0) {
						if (mTrafficModelList != null
								&& mTrafficModelList.size() == 0) {
							backCode = Constant.NetworkFeedback.NO_DATA;
						}
					} else if (mErrorCode == 4) {
						// error code 4 is not treated as a data error
					} else {
						backCode = Constant.NetworkFeedback.DATA_ERROR;
					}
				}

				switch (backCode) {
				case SUCCESS:
					break;
				case DATA_ERROR:
					break;
				case NO_DATA:
					break;
				case NETWORK_FAILED:
					break;
				default:
					break;
				}

			}

		}
	}

	private void parseTrafficData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// The reply must carry an errorCode, and on 0 a data object whose list field holds a
			// JSON array for Gson to read.
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				mTrafficModelList.clear();

				JSONObject subJsonObject = jsonObject
						.getJSONObject("data");
				String listString = subJsonObject.getString("list");
				Gson gson = new Gson();
				List<TrafficModel> list = gson.fromJson(listString,
						new TypeToken<List<TrafficModel>>() {
						}.getType());
				LogUtill.i("parseRoadData list " + jsonString);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						TrafficModel item = list.get(i);
						// Items already played are skipped, so a reply holding only played items
						// sends no broadcast and the current playback goes on.
						if (!isContain(item)) {
							mTrafficModelList.add(item);
						}
					}
					if (mTrafficModelList != null
							&& mTrafficModelList.size() > 0) {
						Intent intent = new Intent(
								PlayerService.ACTION_UPDATE_DATA_LIST);
						intent.putExtra("PLAY_TYPE",
								PlayerService.PLAY_TYPE_POLLING);
						intent.putExtra("data",
								(ArrayList<TrafficModel>) mTrafficModelList);
						sendBroadcast(intent);
					}
				}
			}
		} catch (Exception e) {
			// Any parse failure is logged and nothing is broadcast.
			e.printStackTrace();
		}
	}

	private boolean isContain(TrafficModel item){
		String id = item.getId();
		// An item with a missing or empty id is never treated as played, so it is always kept.
		if(id!=null && !"".equals(id)){
			for (int i = 0; i < playedList.size(); i++) {
				if(id.equals(playedList.get(i).getId())){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}
	
	/**
	 * Our Thread Class
	 *
	 */
	class PollingThread extends Thread {

		@Override
		public void run() {
			System.out.println("Polling...");
			count++;
			// Every fifth run calls showNotification.
			if ((count % 5) == 0) {
				showNotification();
				System.out.println("New message!");
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocClient != null) {
			// Stopping the client ends the fixes and so ends any further fetches.
			mLocClient.stop();
		}
		isRun = false;
		LogUtill.i("Service:onDestroy");
	}

}
