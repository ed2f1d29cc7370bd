/*
 * Static wrapper around one private SharedPreferences file named "ebike", created lazily from the
 * RxUtils context, so RxUtils.init must run before the first call. It offers typed getters and
 * setters with defaults. Objects are stored as Gson JSON under their runtime class name, so each
 * class holds at most one saved instance.
 */
package com.solrolin.reposeours.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class SPUtils {

    private static final String SP_NAME = "ebike";
    private static SharedPreferences sp;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    private static synchronized SharedPreferences getSp() {
        if (sp == null) {
            sp = RxUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static void putString(String key, String value) {
        // putString uses commit and blocks until the file is written. put and the other setters
        // use apply, which updates memory at once and writes the file later.
        getSp().edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getSp().getInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return getSp().getLong(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        getSp().edit().putFloat(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return getSp().getFloat(key, defaultValue);
    }

    public static String getString(String key) {
        // A missing key yields the empty string, not null.
        return getSp().getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getSp().getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSp().getBoolean(key, defaultValue);
    }

    public static void put(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static boolean saveObject(Object signBases) {
        SharedPreferences.Editor sp = getSp().edit();
        String json = new Gson().toJson(signBases);
        // The key is the runtime class name. A subclass instance is therefore stored under its own
        // name, and getObject with the base class will not find it.
        return sp.putString(signBases.getClass().getName(), json).commit();
    }

    public static <T> T getObject(Class<T> clazz) {
        String json = getSp().getString(clazz.getName(), "");

        // A missing or empty entry returns null rather than calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }

    public static boolean removeObject(Object signBases) {
        return getSp().edit().remove(signBases.getClass().getName()).commit();
    }
}
