/*
 * Gathers the phone, app and network identifiers used as request and log fields. The constructor
 * reads the telephony ids and the app version once. The aid and channel come from setters, and the
 * uid is read from the shared setting store on each call. Network type and carrier are queried
 * fresh on each call.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.iflytek.netinfo.Carrier;
import com.iflytek.netinfo.NetworkType;
import com.iflytek.settings.SettingStore;

import java.util.Locale;

/** The device and app fields sent in each request's base and in each log line. */
public class DeviceInfo {
	private final Context context;
	private String aid;
	private String channel;
	private String imsi = "";
	private String imei = "";
	private String caller = "";
	private String version = "";

	public DeviceInfo(Context context) {
		this.context = context;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// If the telephony service is missing or phone-state access is refused, the exception is
		// logged and any field not yet assigned keeps ""; a call that succeeds can still store
		// null.
		try {
			imsi = tm.getSubscriberId();
			imei = tm.getDeviceId();
			caller = tm.getLine1Number();
		} catch (Exception e) {
			Logger.info("DeviceInfo", "phone state not readable: " + e);
		}
		try {
			// Uses the versionName of the installed package; on failure the field stays "".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.info("DeviceInfo", "no version: " + e);
		}
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAid() {
		return aid;
	}

	public String getImsi() {
		return imsi;
	}

	public String getImei() {
		return imei;
	}

	public String getCaller() {
		return caller;
	}

	public String getOsId() {
		return "Android" + Build.VERSION.RELEASE;
	}

	public String getUserAgent() {
		return Build.MODEL;
	}

	public String getVersion() {
		return version;
	}

	public String getSid() {
		return "";
	}

	/** The uid the config server gave, as LogConfigManager caches it; "" before the first config. */
	public String getUid() {
		SettingStore store = SettingStore.getInstance();
		String uid = store == null ? null : store.getString2("com.iflytek.cmccUID_CACHE");
		return uid == null ? "" : uid;
	}

	public String getUserId() {
		return getUid();
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * getDf and getDeviceFlag both return the channel given to setChannel, which is null before it
	 * is called.
	 */
	public String getDf() {
		return channel;
	}

	public String getDeviceFlag() {
		return channel;
	}

	/** The current network: WIFI, the mobile access point's name, or UNKNOWN. */
	public NetworkType getAccessPoint() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return NetworkType.UNKNOWN;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkType.WIFI;
		}
		try {
			// For a mobile network, the extra info (the access point's name) is upper-cased and
			// matched against NetworkType constant names; a name with no matching constant gives
			// UNKNOWN.
			return NetworkType.valueOf(String.valueOf(info.getExtraInfo()).toUpperCase(Locale.US));
		} catch (IllegalArgumentException e) {
			return NetworkType.UNKNOWN;
		}
	}

	/** The SIM's carrier by its MCC+MNC. */
	public Carrier getApCode() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// A missing or empty operator code maps to Carrier.Null; a code not in the lists below
		// maps to Carrier.Unknown.
		if (op == null || op.length() == 0) {
			return Carrier.Null;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
			return Carrier.China_Mobile;
		}
		if (op.equals("46001") || op.equals("46006")) {
			return Carrier.China_Unicom;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return Carrier.China_Telecom;
		}
		return Carrier.Unknown;
	}
}
