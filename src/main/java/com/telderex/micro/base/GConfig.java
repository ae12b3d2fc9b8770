/*
 * Holds module-wide settings in static fields that callers write through setters and read back
 * through getters, with no checks and Java defaults until set: null strings, false flags, and
 * install mode 0, which equals MicroType.NOTHING. Values last as long as the class stays loaded,
 * and any caller sees the most recent write. So settings must be written before code that depends
 * on them runs, such as the install-mode checks that MicroAppUtils uses to pick its start-state
 * logic. The install mode is a plain int compared against MicroType constants.
 */
package com.telderex.micro.base;

import com.telderex.micro.config.MicroType;

/**
 * 模块的相关配置在这里
 *
 */
public class GConfig {

    private static String GID;
    private static String APP_ID;
    private static String CONFIG_PATH;
    private static String CONFIG_CONTENT;
    private static String ACCESS_KEY;
    private static String ACCESS_KEY_SECRET;
    private static String APP_CONFIG_URL;
    private static String CUSTOMER;
    private static String BIZ_ID;
    private static String BIZ_TYPE;
    private static boolean mDebug;
    private static boolean sGrayEnable;
    private static boolean sEventTrackDebug;
    /*
     * 安装方式，取值见 MicroType
     * */
    private static int MICRO_TYPE;

    /**
     * No method here clears this flag, so once it is switched on it stays true for the life of the
     * process.
     */
    public static void eventTrackDebug() {
        sEventTrackDebug = true;
    }

    public static String getAccessKey() {
        return ACCESS_KEY;
    }

    public static void setAccessKey(String accessKey) {
        ACCESS_KEY = accessKey;
    }

    public static String getAccessKeySecret() {
        return ACCESS_KEY_SECRET;
    }

    public static void setAccessKeySecret(String accessKeySecret) {
        ACCESS_KEY_SECRET = accessKeySecret;
    }

    public static String getAppConfigUrl() {
        return APP_CONFIG_URL;
    }

    public static void setAppConfigUrl(String appConfigUrl) {
        APP_CONFIG_URL = appConfigUrl;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static void setAppId(String appId) {
        APP_ID = appId;
    }

    public static String getBizId() {
        return BIZ_ID;
    }

    public static void setBizId(String bizId) {
        BIZ_ID = bizId;
    }

    public static String getBizType() {
        return BIZ_TYPE;
    }

    public static void setBizType(String bizType) {
        BIZ_TYPE = bizType;
    }

    public static String getConfigContent() {
        return CONFIG_CONTENT;
    }

    public static void setConfigContent(String configContent) {
        CONFIG_CONTENT = configContent;
    }

    public static String getConfigPath() {
        return CONFIG_PATH;
    }

    public static void setConfigPath(String configPath) {
        CONFIG_PATH = configPath;
    }

    public static String getCustomer() {
        return CUSTOMER;
    }

    public static void setCustomer(String customer) {
        CUSTOMER = customer;
    }

    public static String getGID() {
        return GID;
    }

    public static void setGID(String GID) {
        GConfig.GID = GID;
    }

    public static boolean isDebug() {
        return mDebug;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public static boolean isGray() {
        return sGrayEnable;
    }

    public static void setGrayEnable(boolean grayEnable) {
        sGrayEnable = grayEnable;
    }

    public static boolean isEventTrackDebug() {
        return sEventTrackDebug;
    }

    /**
     * Returns whatever int was last set, without checking that it is one of the MicroType codes.
     */
    public static int getMicroType() {
        return MICRO_TYPE;
    }

    public static void setMicroType(int microType) {
        MICRO_TYPE = microType;
    }

    /**
     * True only when the stored type is exactly ONE_INSTALL. With the default 0, or ONLY_CLOUD,
     * both this check and isSupportTwoInstall return false.
     */
    public static boolean isSupportOneInstall() {
        return MicroType.ONE_INSTALL == getMicroType();
    }

    /**
     * True only for TWO_INSTALL. In MicroAppUtils, every mode other than ONE_INSTALL takes the
     * download-state branch.
     */
    public static boolean isSupportTwoInstall() {
        return MicroType.TWO_INSTALL == getMicroType();
    }

}
