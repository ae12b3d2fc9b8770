/*
 * Holds a global switch, set by the debugLog broadcasts, that decides whether warnIfEnabled writes
 * to Android's warning log.
 */
package com.draletro.core.receiver;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;

public class ReceiverDebugLog {
    public static boolean enabled = false;

    public static void warnIfEnabled(String tag, String msg){
        if (enabled)
            Log.w(tag,msg);
    }

    public static void setLogEnable(boolean enable) {
        VIULogger.water(9, "DebugLog", "setLogEnable" + enable);
        enabled = enable;
    }

}
