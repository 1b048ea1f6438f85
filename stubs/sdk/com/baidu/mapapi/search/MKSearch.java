// Stand-in for the Baidu search SDK's MKSearch: geocoding and place search ask the map server stand-in; routes are the straight line between the two points.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.function.Function;

public class MKSearch {

	private static final String SERVER = "http://api.map.baidu.example/";
	/** Error code of a request that found nothing or failed. */
	private static final int ERROR_NOT_FOUND = 100;
	/** Speeds in metres per second for the travel times. */
	private static final double WALK_SPEED = 5000 / 3600.0, BUS_SPEED = 20000 / 3600.0, DRIVE_SPEED = 30000 / 3600.0;
	/** Metres between two bus stops. */
	private static final int STOP_SPACING = 800;

	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private volatile boolean destroyed;
	int transitPolicy;
	int drivingPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
		destroyed = true;
	}

	public int setTransitPolicy(int policy) {
		transitPolicy = policy;
		return 0;
	}

	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	public int reverseGeocode(final GeoPoint pt) {
		ask("geocoder?location=" + pt.getLatitudeE6() / 1E6 + "," + pt.getLongitudeE6() / 1E6, json -> {
			MKAddrInfo info = null;
			if (json != null && json.optInt("status", 1) == 0) {
				info = new MKAddrInfo();
				info.type = 1;
				info.strAddr = json.optString("address");
				info.geoPt = pt;
				info.addressComponents.city = json.optString("city");
				info.poiList = pois(json.optJSONArray("poi"));
			}
			MKAddrInfo result = info;
			return () -> listener.onGetAddrResult(result, result == null ? ERROR_NOT_FOUND : 0);
		});
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		ask("place?region=" + encode(city) + "&query=" + encode(key), json -> {
			ArrayList<MKPoiInfo> pois = json == null || json.optInt("status", 1) != 0 ? null : pois(json.optJSONArray("results"));
			MKPoiResult result = pois == null ? null : new MKPoiResult(pois);
			int error = pois == null || pois.isEmpty() ? ERROR_NOT_FOUND : 0;
			return () -> listener.onGetPoiResult(result, 0, error);
		});
		return 0;
	}

	/** The route of the bus line with this uid: the line's place in the place table. */
	public int busLineSearch(String city, final String uid) {
		// The SDK returns the line's stops and path, but here the route starts and ends at the
		// point of the line's place and has distance 0.
		ask("place?region=" + encode(city) + "&query=" + encode(uid), json -> {
			MKBusLineResult line = null;
			ArrayList<MKPoiInfo> pois = json == null ? null : pois(json.optJSONArray("results"));
			for (int i = 0; pois != null && i < pois.size() && line == null; i++) {
				MKPoiInfo poi = pois.get(i);
				if (poi.ePoiType == 2 && uid.equals(poi.uid)) {
					line = new MKBusLineResult(new MKRoute(poi.pt, poi.pt, 0, poi.name));
				}
			}
			MKBusLineResult result = line;
			return () -> listener.onGetBusDetailResult(result, result == null ? ERROR_NOT_FOUND : 0);
		});
		return 0;
	}

	/**
	 * The SDK plans along roads, but this stub makes one straight leg at crow-flies distance and
	 * ignores drivingPolicy and the cities; the time assumes 30 km/h.
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		int distance = distance(start, end);
		MKDrivingRouteResult result = distance < 0 ? null : new MKDrivingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt, distance, "驾车" + distance + "米，约" + minutes(distance, DRIVE_SPEED) + "分钟")));
		post(() -> listener.onGetDrivingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0));
		return 0;
	}

	/**
	 * This is the same straight leg as driving, at 5 km/h, so 1000 m gives 720 s, shown as 12
	 * minutes.
	 */
	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		int distance = distance(start, end);
		MKWalkingRouteResult result = distance < 0 ? null : new MKWalkingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt, distance, "步行" + distance + "米，约" + minutes(distance, WALK_SPEED) + "分钟")));
		post(() -> listener.onGetWalkingRouteResult(result, result == null ? ERROR_NOT_FOUND : 0));
		return 0;
	}

	/** One plan: a walk of 0 m to the stop at the start, one direct ride along the line, a walk of 0 m from the stop at the end. */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		// This stub ignores transitPolicy and the city; stops come out as distance / 800 but at
		// least 1, so 4000 m gives 5 stops and 720 s at 20 km/h.
		int distance = distance(start, end);
		MKTransitRouteResult result = null;
		if (distance >= 0) {
			int stops = Math.max(1, distance / STOP_SPACING);
			MKLine line = new MKLine("乘坐公交，经过" + stops + "站，到达终点站", stops);
			MKRoute[] walks = { new MKRoute(start.pt, start.pt, 0, "从起点步行0米到达上车站"), new MKRoute(end.pt, end.pt, 0, "下车后步行0米到达终点") };
			result = new MKTransitRouteResult(start, new MKTransitRoutePlan("公交直达" + distance + "米", distance,
					(int) (distance / BUS_SPEED), new MKLine[] { line }, walks));
		}
		MKTransitRouteResult answer = result;
		post(() -> listener.onGetTransitRouteResult(answer, answer == null ? ERROR_NOT_FOUND : 0));
		return 0;
	}

	/** The straight-line distance in metres, or -1 when an end has no point. */
	private static int distance(MKPlanNode start, MKPlanNode end) {
		return start == null || end == null || start.pt == null || end.pt == null ? -1 : (int) DistanceUtil.getDistance(start.pt, end.pt);
	}

	private static int minutes(int distance, double speed) {
		return (int) Math.ceil(distance / speed / 60);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static ArrayList<MKPoiInfo> pois(JSONArray array) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = o.optString("name");
			poi.address = o.optString("address");
			poi.uid = o.optString("uid");
			poi.pt = new GeoPoint((int) (o.optDouble("lat") * 1E6), (int) (o.optDouble("lng") * 1E6));
			poi.ePoiType = o.optInt("type");
			pois.add(poi);
		}
		return pois;
	}

	/** Asks the server on a background thread; the callback it builds from the answer (null on failure) runs on the main thread. */
	private void ask(final String pathAndQuery, final Function<JSONObject, Runnable> callback) {
		new Thread(() -> {
			JSONObject json = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + pathAndQuery).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				try (InputStream in = conn.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					json = new JSONObject(out.toString("UTF-8"));
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				json = null;
			}
			post(callback.apply(json));
		}, "baidu-search").start();
	}

	private void post(final Runnable callback) {
		main.post(() -> {
			if (!destroyed && listener != null) {
				callback.run();
			}
		});
	}
}
