/*
 * Keeps the state for download-speed sampling: the last byte count and time seen, an adjusting
 * flag and a Timer built from this adjuster.
 */
package com.telderex.speed;

import android.content.Context;

import com.telderex.micro.timer.Timer;

public class SpeedAdjuster {

    public long lastDownloaded;
    public long lastTimeMillis;
    public boolean adjusting;
    public Context context;
    public Timer timer;

    public SpeedAdjuster(Context context) {
        this.context = context;
        timer = new Timer(this);


    }

    /**
     * Sets the flag and returns the value passed in, so the call can be used as an expression.
     */
    public static boolean setAdjusting(SpeedAdjuster adjuster, boolean adjusting) {
        adjuster.adjusting = adjusting;
        return adjusting;
    }

}
