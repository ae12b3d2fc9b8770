/*
 * Builds a Bundle for each kind of error and passes it to EventTrack.event under the same event
 * name "app_error". The two kinds differ only in their keys: the network case carries a fixed code
 * and message, and the engine case adds report_code.
 */
package com.telderex.utils;

import android.os.Bundle;

import com.telderex.sdk.EventTrack;

/**
 * Errors reported as "app_error" events through {@link EventTrack}, with the code and message the
 * SDK gives the host.
 */
public class EventReportUtils {

    /** Init found no network: code 101, as the init callback gets. */
    public static void errorNetworkUnavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt("code", 101);
        bundle.putString("message", "network unavailable");
        EventTrack.event("app_error", bundle);
    }

    /** The engine ended the session with an error code, its report code and message. */
    public static void errorLightPlay(int code, int reportCode, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putInt("report_code", reportCode);
        bundle.putString("message", msg);
        EventTrack.event("app_error", bundle);
    }
}
