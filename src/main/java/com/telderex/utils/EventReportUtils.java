package com.telderex.utils;

import android.os.Bundle;

import com.telderex.sdk.EventTrack;

/**
 * Error events sent through {@link EventTrack}.
 */
public class EventReportUtils {

    public static void errorNetworkUnavailable() {
        EventTrack.event("error_network_unavailable");
    }

    public static void errorLightPlay(int code, int reportCode, String msg) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putInt("reportCode", reportCode);
        bundle.putString("msg", msg);
        EventTrack.event("error_lightplay", bundle);
    }
}
