/*
 * Process-wide typed key/value store backed by one static Bundle. The static block puts in the SDK
 * version string when the class loads, so reading YIKE_SDK_VERSION never gives null unless it is
 * overwritten. Each getter returns Bundle's default for a missing key: false, 0 or null.
 */
package com.telderex.sdk;

import android.os.Bundle;

/** 
 * <p>属性</p> 
 * 
 */
public class YiKeProperties {
    /**
     * All value types share one key space. A put of one type replaces any value of another type
     * under the same key, and reading that key with a getter of a different type returns the
     * default.
     */
    private static final Bundle sPropertiesHashMap = new Bundle();

    /* SDK Version */
    public final static String YIKE_SDK_VERSION = "yike_sdk_version";
    public final static String LP_SDK_VERSION = "lpsdk_version";

    /* game info */
    public final static String APK_URL = "apkUrl"; //游戏apk下载地址
    public final static String APK_MD5 = "apkMd5"; //游戏apk的校验码
    public final static String RES_URL = "resUrl";
    public final static String RES_MD5 = "resMd5";
    public final static String RES_SIZE = "resSize";

    /* micro info */
    public final static String KEY_LAUNCH_COUNT = "micro_launch_count";

    static {
        YiKeProperties.putString(YiKeProperties.YIKE_SDK_VERSION, "2.40");
    }

    public static void putBoolean(String key, boolean value) {
        sPropertiesHashMap.putBoolean(key, value);
    }

    /**
     * A missing key reads false, the same as a stored false.
     */
    public static boolean getBoolean(String key) {
        return sPropertiesHashMap.getBoolean(key);
    }

    public static void putString(String key, String value) {
        sPropertiesHashMap.putString(key, value);
    }

    /**
     * A missing key gives null.
     */
    public static String getString(String key) {
        return sPropertiesHashMap.getString(key);
    }

    public static void putInt(String key, int value) {
        sPropertiesHashMap.putInt(key, value);
    }

    /**
     * A missing key reads 0, so KEY_LAUNCH_COUNT reads 0 before any putInt, the same as a stored
     * zero.
     */
    public static int getInt(String key) {
        return sPropertiesHashMap.getInt(key);
    }

    public static void putLong(String key, long value) {
        sPropertiesHashMap.putLong(key, value);
    }

    /**
     * A missing key reads 0L.
     */
    public static long getLong(String key) {
        return sPropertiesHashMap.getLong(key);
    }

    public static void putDouble(String key, double value) {
        sPropertiesHashMap.putDouble(key, value);
    }

    /**
     * A missing key reads 0.0.
     */
    public static double getDouble(String key) {
        return sPropertiesHashMap.getDouble(key);
    }

    public static void putFloat(String key, float value) {
        sPropertiesHashMap.putFloat(key, value);
    }

    /**
     * A missing key reads 0.0f.
     */
    public static float getFloat(String key) {
        return sPropertiesHashMap.getFloat(key);
    }
}
