// Stand-in for the payment framework's storage manager: each configured key lives in private or system storage (preferences files); puts wait for commit.
package com.lanvelix.cbframework.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvelix.cbframework.CBFramework;

import java.util.HashMap;
import java.util.Map;

public enum CBStorageManager {
	INSTANCE;

	private static final Map<String, Class> config = new HashMap<String, Class>();
	private static final Map<String, Object> pending = new HashMap<String, Object>();

	public static synchronized void config(Map<String, Class> map) {
		config.putAll(map);
	}

	private static SharedPreferences prefs(String key) {
		String file = config.get(key) == CBSystemStorage.class ? CBSystemStorage.FILE : CBPrivateStorage.FILE;
		return CBFramework.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void put(String key, String value) {
		synchronized (CBStorageManager.class) {
			pending.put(key, value);
		}
	}

	public void put(String key, boolean value) {
		synchronized (CBStorageManager.class) {
			pending.put(key, value);
		}
	}

	public static synchronized void commit() {
		for (Map.Entry<String, Object> e : pending.entrySet()) {
			SharedPreferences.Editor editor = prefs(e.getKey()).edit();
			if (e.getValue() instanceof Boolean) {
				editor.putBoolean(e.getKey(), (Boolean) e.getValue());
			} else {
				editor.putString(e.getKey(), (String) e.getValue());
			}
			editor.commit();
		}
		pending.clear();
	}

	public static synchronized Object get(String key) {
		if (pending.containsKey(key)) {
			return pending.get(key);
		}
		return prefs(key).getAll().get(key);
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String def) {
		Object value = get(key);
		return value instanceof String ? (String) value : def;
	}

	public static boolean getBoolean(String key, boolean def) {
		Object value = get(key);
		return value instanceof Boolean ? (Boolean) value : def;
	}
}
