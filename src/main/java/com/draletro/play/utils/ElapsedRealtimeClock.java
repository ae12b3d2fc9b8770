/*
 * Supplies Clock time from SystemClock.elapsedRealtime(), in milliseconds since boot including
 * deep sleep.
 */
package com.draletro.play.utils;

import android.os.SystemClock;

final class ElapsedRealtimeClock implements Clock {
    public ElapsedRealtimeClock() {
    }

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
