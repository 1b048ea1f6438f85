/*
 * Holds one process-wide set of core SDK settings: device info built from the application context,
 * and a proxy configuration whose host and credentials it hands out on request. getInstance
 * creates it lazily under a lock, so every caller shares the same DeviceInfo and ProxyConfig.
 * setAppId writes into that shared DeviceInfo.
 */
package com.iflytek.net.config;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

import unnamed.DeviceInfo;

/**
 * The SDK core settings, one per process: the device info sent with requests and the proxy.
 */
public class ConfigManager {
	private static ConfigManager instance;
	private final DeviceInfo deviceInfo;
	private final ProxyConfig proxyConfig = new ProxyConfig();

	private ConfigManager(Context context) {
		deviceInfo = new DeviceInfo(context);
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context.getApplicationContext());
		}
		return instance;
	}

	public ConfigManager getSdkCore() {
		return this;
	}

	public void setAppId(String appId) {
		deviceInfo.setAid(appId);
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public HttpHost getProxyHost() {
		return proxyConfig.getHost();
	}

	public UsernamePasswordCredentials getCredentials() {
		return proxyConfig.getCredentials();
	}
}
