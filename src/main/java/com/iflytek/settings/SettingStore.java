/*
 * Process-wide wrapper over one SharedPreferences file. init must run before getInstance, which
 * returns null until then. Every getter and setter catches exceptions and logs them, and a getter
 * then falls back to its default. Setters share one editor and commit synchronously after each
 * put.
 */
package com.iflytek.settings;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.Logger;

final public class SettingStore {
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    private static SettingStore instance;

    private SettingStore(Context context) {
        this.prefs = context.getSharedPreferences(
                "com.iflytek.cmccFLYSETTING", 0);
        this.editor = this.prefs.edit();
    }

    public static SettingStore getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        // Calling init again replaces the instance, which then reads the same preferences file.
        instance = new SettingStore(context.getApplicationContext());
    }

    public int getInt(String key, int defValue) {
        // An absent key returns defValue without a read, and a stored non-int value throws inside
        // getInt and also yields defValue.
        int ret = defValue;
        if (this.prefs.contains(key))
            try {
                ret = this.prefs.getInt(key, defValue);
            } catch (Exception e) {
                Logger.error("Setting", "getSetting()", e);
            }
        return ret;
    }

    public long getLong(String key) {
        // A missing key and a failed read both give 0, so they look the same as a stored 0.
        long result = 0;
        try {
            result = this.prefs.getLong(key, 0L);
        } catch (Exception e) {
            Logger.error("Setting", "getLongSetting()", e);
        }
        return result;
    }

    public void setLong(String key, long value) {
        try {
            this.editor.putLong(key, value);
            this.editor.commit();
        } catch (Exception e) {
            Logger.error("Setting", "setSetting(" + key + ", " + value + ")",
                    e);
        }
    }

    public void setString(String key, String value) {
        // strip NUL characters before storing
        if (value != null)
            value = value.replace("\000", "");
        // A null value is stored as null, which SharedPreferences treats as removing the key.
        try {
            this.editor.putString(key, value);
            this.editor.commit();
        } catch (Exception e) {
            Logger.error("Setting", "setSetting(" + key + ", " + value + ")",
                    e);
        }
    }

    public String getString2(String key) {
        // Returns null both for a missing key and when the stored value is not a String.
        String result = null;
        try {
            result = this.prefs.getString(key, null);
        } catch (Exception e) {
            Logger.error("Setting", "getString()", e);
        }
        return result;
    }

    public void setInt(String key, int value) {
        try {
            this.editor.putInt(key, value);
            this.editor.commit();
        } catch (Exception e) {
            Logger.error("Setting", "setSetting(" + key + ", " + value + ")",
                    e);
        }
    }
}
