package com.draletro.core.datareport.qualityReport.helper;

/**
 * Callbacks of a PeriodicTimer.
 */
public interface TimerListener {
    /** A full period passed; periodMs is its length. */
    void onTick(long periodMs);

    /** flush() was called; elapsedMs is the time counted since the last tick. */
    void onFlush(long elapsedMs);
}
