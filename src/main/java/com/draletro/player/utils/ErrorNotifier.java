/*
 * Lazily created singleton that joins an error code and message into one line and writes it to
 * VIULogger's water log at priority 6, the value of Log.ERROR.
 */
package com.draletro.player.utils;

import com.draletro.core.common.log.VIULogger;

/**
 * Writes player errors to the SDK's water log, which is uploaded with the session's logs.
 */
public class ErrorNotifier {
    private static ErrorNotifier instance;

    public static synchronized ErrorNotifier getInstance() {
        if (instance == null) {
            instance = new ErrorNotifier();
        }
        return instance;
    }

    public void report(String msg, int code) {
        VIULogger.water(6, "ErrorNotifier", "error " + code + ": " + msg);
    }
}
