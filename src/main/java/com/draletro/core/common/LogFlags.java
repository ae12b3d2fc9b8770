package com.draletro.core.common;

/**
 * CommonLog的一些参数
 */
public class LogFlags {
    /**
     * Log开关设置，默认为false
     */
    public static boolean logEnabled = false;
    public static boolean debugMode = false;
    /** Tool switches (adb broadcasts): keep logs in a local file, print the exit log. */
    public static boolean writeToLocalLog = false;
    public static boolean showOnTerminate = false;
}
