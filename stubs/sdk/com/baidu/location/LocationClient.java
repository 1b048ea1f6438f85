// Stand-in for the Baidu location SDK's LocationClient: a device that reports the position in system property "baidu.location".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Repeats the fix every scan span (1000 ms or more) while started. */
	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (started) {
				locate();
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		if (!started) {
			started = true;
			locate();
		}
	}

	public void stop() {
		started = false;
		main.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix; 0 when it is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] setting = System.getProperty("baidu.location", "31.2990,120.5853").split(",");
				double lat = Double.parseDouble(setting[0].trim());
				double lng = Double.parseDouble(setting[1].trim());
				final BDLocation location = new BDLocation(lat, lng, 30f, 0f, address(lat, lng));
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!started) {
							return;
						}
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
							listener.onReceiveLocation(location);
						}
						if (option.scanSpan >= 1000) {
							main.removeCallbacks(scan);
							main.postDelayed(scan, option.scanSpan);
						}
					}
				});
			}
		}, "baidu-location").start();
	}

	/** The address of the position from the geocoder, or null when it cannot be had. */
	private static String address(double lat, double lng) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://api.map.baidu.example/geocoder?location=" + lat + "," + lng).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				JSONObject json = new JSONObject(out.toString("UTF-8"));
				return json.optInt("status", 1) == 0 ? json.optString("address", null) : null;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
