/*
 * Stand-in for Blankj's AndroidUtilCode SPUtils (see Utils): a named SharedPreferences file.
 */
package com.blankj.utilcode.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(String name) {
        sp = Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return getInstance("spUtils");
    }

    public static SPUtils getInstance(String name) {
        // A new wrapper on every call; Blankj's SPUtils caches one instance per file name and
        // returns that.
        return new SPUtils(name);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long getLong(String key) {
        return sp.getLong(key, -1L);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }
}
