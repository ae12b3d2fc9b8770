/*
 * Routes the library's log calls to an optional EventListener sink, and falls back to VIULogger
 * under the "X-RTC" tag when no sink is set. Each public level method checks LogSwitch, then
 * prefixes the message with its tag before logging.
 */
package com.draletro.adapter.xrtc.base.util;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.telderex.micro.callback2.EventListener;

public class XrtcLog {
    private static EventListener sink;

    private static String formatMessage(String tag, String msg) {
        // Tag "Dec" and message "ok" become "[Dec]  ok", with two spaces after the bracket.
        return "[" + tag + "]  " + msg;
    }

    private static void log(int level, String tag, String msg) {
        // Copying the static field once means the null check and the call use the same listener.
        EventListener localSink = sink;
        String realMsg = formatMessage(tag, msg);
        if (localSink != null) {
            localSink.onEvent(level, realMsg);
        } else {
            VIULogger.water(level, "X-RTC", realMsg);
        }
    }

    public static void debug(String tag, String msg) {
        if (LogSwitch.isEnabled()) {
            log(Log.DEBUG, tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (LogSwitch.isEnabled()) {
            log(Log.ERROR, tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (LogSwitch.isEnabled()) {
            log(Log.WARN, tag, msg);
        }
    }

    public static void fatal(String tag, String msg) {
        if (LogSwitch.isEnabled()) {
            // Passes level 9 as a plain int rather than an android.util.Log constant.
            log(9, tag, msg);
        }
    }

    public static class LogSwitch {
        public static boolean isEnabled() {
            // Always true, so every level is logged.
            return true;
        }
    }
}
