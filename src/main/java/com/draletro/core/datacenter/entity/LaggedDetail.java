/*
 * Holds one lag event in public fields; the four-argument constructor copies its arguments in
 * declaration order, and the empty constructor leaves every field at zero for code that fills them
 * later.
 */
package com.draletro.core.datacenter.entity;

/**
 * One lag event: time, level (0-3), its duration and the lagged frames.
 */
public class LaggedDetail {
    public long mTimeStamp;
    public int mLevel;
    public int mDurationMs;
    public int mLaggedFrame;

    public LaggedDetail() {
    }

    public LaggedDetail(long mTimeStamp, int mLevel, int mDurationMs, int mLaggedFrame) {
        this.mTimeStamp = mTimeStamp;
        this.mLevel = mLevel;
        this.mDurationMs = mDurationMs;
        this.mLaggedFrame = mLaggedFrame;
    }

}
