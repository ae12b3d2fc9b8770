/*
 * Thin abstract subclass so callers use this package's name; subclasses still implement onTick and
 * onFinish.
 */
package com.gamesdk.baselibs.utils;

/**
 * A countdown with onTick/onFinish on the creating thread's looper; same use as
 * android.os.CountDownTimer.
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
