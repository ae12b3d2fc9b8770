/*
 * Static wrapper over android.util.Log that writes only after enable(true), under one shared tag
 * (default "MC_APP", changeable through setTag). Each message is built from a fixed prefix, the
 * caller's label in brackets, the detail text and the calling class and line, for example
 * "[2.40][Net] done(Foo.java:42)".
 */
package com.telderex.micro.tools;

import android.util.Log;

import java.util.Formatter;

public class LogUtil {
    /**
     * Off by default, so nothing is logged and no message is built until enable(true).
     */
    private static boolean sEnable;

    private static String TAG_APP = "MC_APP";

    private static boolean logEnable() {
        return sEnable;
    }

    private static String getTag() {
        return TAG_APP;
    }

    public static void setTag(String tag) {
        TAG_APP = tag;
    }

    public static void enable(boolean enable) {
        sEnable = enable;
    }

    private static String buildLogMsg(String vender, String detail) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[2.40]");

        stringBuilder.append("[")
                .append(vender)
                .append("] ")
                .append(detail);

        String log = "";
        try {
            // Index 4 skips the stack-walking frames, buildLogMsg and the public log method to
            // reach the code that called LogUtil. buildLogMsg must therefore be called directly
            // from those public methods and no deeper.
            StackTraceElement element = Thread.currentThread().getStackTrace()[4];
            String position = element.getClassName();
            String[] split = position.split("\\.");
            String name;
            if (split.length > 1) {
                name = split[split.length - 1];
            } else {
                name = position;
            }

            // Inner and anonymous classes such as "Foo$1" are reduced to the outer class "Foo",
            // matching its source file name.
            if (name.contains("$")) {
                String[] split1 = name.split("\\$");
                name = split1[0];
            }

            Formatter formatter = new Formatter();
            try {
                log = formatter
                        .format("(%s.java:%d)", name, element.getLineNumber())
                        .toString();
            } finally {
                formatter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.append(log).toString();
    }

    public static void v(String vender, String detail) {
        if (logEnable()) Log.v(getTag(), buildLogMsg(vender, detail));
    }

    public static void d(String vender, String detail) {
        if (logEnable()) Log.d(getTag(), buildLogMsg(vender, detail));
    }

    public static void i(String vender, String detail) {
        if (logEnable()) Log.i(getTag(), buildLogMsg(vender, detail));
    }

    public static void w(String vender, String detail) {
        if (logEnable()) Log.w(getTag(), buildLogMsg(vender, detail));
    }

    public static void e(String vender, String detail) {
        if (logEnable()) Log.e(getTag(), buildLogMsg(vender, detail));
    }

    public static void e(String vender, String detail, Throwable throwable) {
        if (logEnable()) Log.e(getTag(), buildLogMsg(vender, detail), throwable);
    }

    public static void wtf(String vender, String detail) {
        if (logEnable()) Log.wtf(getTag(), buildLogMsg(vender, detail));
    }
}
