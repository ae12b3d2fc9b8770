/*
 * Writes debug and error lines to logcat under one fixed tag, and only while debugEnabled is true.
 * Each line carries the module tag as a prefix and the caller's source file and line as a suffix.
 */
package com.telderex.micro.util;

import android.util.Log;

import java.util.Formatter;

/**
 * @description 通过自定义TAG与统一开关控制日志打印
 */
public class YikeLog {
    private static final String TAG = "YIKE_SDK";
    public static boolean debugEnabled = false;

    public static void error(String tag, String message) {
        if (debugEnabled) Log.e(TAG, formatMessage(tag, message));
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) Log.d(TAG, formatMessage(tag, message));
    }

    /**
     * 格式化要打印的内容并附加当前日志打印的代码行地址位置信息，使其能够方便定位进行快速跳转
     *
     * @param tag     模块标签
     * @param message 要打印的内容
     */
    public static String formatMessage(String tag, String message) {
        String location = "";
        try {
            // The frame index is fixed for calls that come through debug or error; calling
            // formatMessage directly reports a different frame, and a too-short stack leaves
            // location empty.
            final StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
            String clazz = trace.getClassName();
            String[] className = clazz.split("\\.");
            if (className.length > 0) clazz = className[className.length - 1];
            // com.x.Foo$1 becomes Foo, so inner and anonymous classes point to their outer source
            // file.
            if (clazz.contains("$")) clazz = clazz.split("\\$")[0];

            Formatter formatter = new Formatter();
            try {
                location = formatter.format("(%s.java:%d)", clazz, trace.getLineNumber()).toString();
            } finally {
                formatter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, tag Net, message up and location (Foo.java:42) give "[Net]
        // up(Foo.java:42)".
        return "[" + tag + "] " + message + location;
    }
}
