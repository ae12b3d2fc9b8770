package com.telderex.utils;

/**
 * Process-wide flags shared by the game screen and the downloader.
 */
public class YiKeUtil {
    /** Set when the user chose to clear the downloaded data; the resource downloader consumes it. */
    public static boolean isGoClear;
    /** Set when the game screen went to the background. */
    public static boolean isBackstage;
}
