/*
 * Builds the JSON object a handshake sends to describe the device and app. It holds the assembled
 * equipment id, device type, app version name with a fixed suffix, manufacturer, model, OS
 * version, browser core version, network type and carrier. It also holds several fixed flag,
 * version and screen-size strings.
 */
package com.lanvelix.cyberpay.assist.ui.custom;

import com.lanvelix.cbframework.common.util.CBAppUtil;
import com.lanvelix.cbframework.common.util.CBDeviceUtil;
import com.lanvelix.cbframework.device.CBDeviceIdentification;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.security.CBHandshakeDataProvider;

import org.json.JSONObject;

public class CyberHandshakeDataProvider implements CBHandshakeDataProvider {

	public JSONObject getHandshakeData() {
		JSONObject jso = new JSONObject();
		try {
			jso.put("sys-serial", CBDeviceIdentification.getAssembleEquipmentId() );
			jso.put("ser-version", "1.3");
			jso.put("sys-version", "1.3");
			jso.put("sys-client", CBDeviceUtil.getDeviceType());
			jso.put("client-version", CBAppUtil.getAppVersionName() +"-CJ1.0.0");
			// Screen width and height are fixed strings, not read from the device.
			jso.put("sys-screenw", "320");
			jso.put("sys-screenh", "480");
			jso.put("var-city", "");
			jso.put("shake-flag", "0");
			jso.put("user-guide", "0");
			// Pipe-separated values in which the OS name is a literal rather than queried.
			jso.put("LOGREVINF1", CBDeviceUtil.getPhonePhoneManuFacturer() + "|" + CBDeviceUtil.getPhoneModel()
					+ "|" + "Android" + "|" + CBDeviceUtil.getPhoneOSVersion());
			jso.put("LOGREVINF2", CBDeviceUtil.getBrowserCoreVersion() + "|" + CBDeviceUtil.getBrowserCoreVersion()
					+ "|" + CBDeviceUtil.getNetworkType() + "|" + CBDeviceUtil.getPhoneISP());
			
		} catch (Exception e) {
			// A failure is only logged, and any keys put before it stay in the returned object.
			CBLogger.t(e);
		}
		return jso;
	}

}
