/*
 * Builds Bundles of event parameters for download reasons, speed and progress, each stored under
 * fixed keys.
 */
package com.telderex.micro.analytics;

import android.os.Bundle;

public class BundleFactory {

    public static Bundle reasonBundle(int reason) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason_int", reason);
        // The reason goes in twice, as an int and as text. For example, reason 3 gives reason_int
        // 3 and reason_string "3", so readers of either type can use it.
        bundle.putString("reason_string", String.valueOf(reason));
        return bundle;
    }

    public static Bundle speedBundle(int speedKbps, int time) {
        Bundle bundle = new Bundle();
        bundle.putInt("speed_kbps", speedKbps);
        bundle.putInt("time_min", time);
        return bundle;
    }

    public static Bundle progressBundle(int reason, int percent, int time, int speedKbps) {
        Bundle bundle = new Bundle();
        bundle.putInt("reason_int", reason);
        bundle.putString("reason_string", String.valueOf(reason));
        bundle.putInt("percent", percent);
        bundle.putInt("time_min", time);
        bundle.putInt("speed_kbps", speedKbps);
        return bundle;
    }
}
