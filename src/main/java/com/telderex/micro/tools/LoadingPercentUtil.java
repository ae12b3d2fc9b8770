/*
 * Drives a simulated loading percentage for a progress display. start() launches a Timer that
 * ticks every 100 ms on its own thread. Before enter() each tick maps elapsed time onto 0–99 over
 * an expected 10 s; after enter() the ticks run the value up to 100 and then signal finish. Every
 * listener call is posted through AppExecutors.mainThread(), so callbacks arrive on the main
 * thread, and only stop() cancels the timer.
 */
package com.telderex.micro.tools;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingPercentUtil {
    private static final String TAG = "LoadingPercent";
    private static final int EXPECT_TIME = 10;
    private Timer mTimer;
    private int mPercent;
    private volatile long mEnterMs;
    private boolean mEnterBefore;
    private long mStartMs;
    private int mTimes;
    private PercentListener mListener;
    private volatile int mEnterPercent;
    private boolean mIsStarted;
    /**
     * Ensures onFinished fires once per start(), since both enter's delayed call and the timer can
     * reach postFinished.
     */
    private boolean mIsFinish;

    private void postFinished() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsFinish) {
                    mIsFinish = true;
                    if (mListener != null) {
                        mListener.onFinished();
                    }
                }
            }
        });
    }

    private void postPercentUpdate(int percent, boolean shouldUpdate) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPercentUpdate(percent, shouldUpdate);
                }
            }
        });
    }

    /**
     * Records when loading ended and the percentage reached at that point; mEnterBefore is true
     * when this happens within 10 s of start. If start() was never called, mStartMs is 0, so
     * mEnterBefore comes out false.
     */
    public void enter() {
        mEnterMs = System.currentTimeMillis();
        mEnterBefore = mEnterMs - mStartMs < EXPECT_TIME * 1000L;
        mEnterPercent = mPercent;
        // 延迟1.5秒后结束
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                postFinished();
            }
        }, 1500);
    }

    public void setPercentListener(PercentListener percentListener) {
        mListener = percentListener;
    }

    /**
     * Repeated calls are ignored until stop(). start resets all progress state, so a run after
     * stop begins again at 0 percent.
     */
    public void start() {
        if (mIsStarted) {
            return;
        }

        mIsStarted = true;
        mIsFinish = false;
        mEnterBefore = false;
        mEnterMs = 0;
        mEnterPercent = 0;
        mPercent = 0;
        mTimes = 0;
        mStartMs = System.currentTimeMillis();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mEnterMs != 0) {
                    if (mEnterBefore) {
                        int times = 5;
                        long now = System.currentTimeMillis();
                        // Early finish: each tick adds (100 - enterPercent)/5 + 1. From 40 the
                        // step is 13, giving 53, 66, 79, 92 and then 100 after the cap; finish is
                        // posted once 1 s has passed since enter.
                        mPercent += (100 - mEnterPercent)/times + 1;
                        mPercent = Math.min(100, mPercent);
                        if (now - mEnterMs < 1000) {
                            // shouldUpdate is true on every third tick after the first (ticks 3,
                            // 6, 9 and so on), and all three branches use the same rule.
                            postPercentUpdate(mPercent, mTimes != 0 && mTimes % 3 == 0);
                        } else {
                            postFinished();
                        }
                    } else {
                        // Late finish: the bar jumps to 100 and holds there for 300 ms before
                        // finish is posted.
                        if (System.currentTimeMillis() - mEnterMs < 300) {
                            postPercentUpdate(100, mTimes != 0 && mTimes % 3 == 0);
                        } else {
                            postFinished();
                        }
                    }
                } else {
                    // Elapsed ms * 100 / 10 / 1000, which is one percent per 100 ms, so 4,300 ms
                    // gives 43. The cap of 99 means only enter() can reach 100.
                    mPercent = (int)((System.currentTimeMillis() - mStartMs) * 100 / EXPECT_TIME / 1000);
                    mPercent = Math.min(mPercent, 99);
                    postPercentUpdate(mPercent, mTimes != 0 && mTimes % 3 == 0);
                }
                mTimes++;
            }
        }, 0, 100);
    }

    public void stop() {
        mIsStarted = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    public interface PercentListener {
        void onPercentUpdate(int percent, boolean shouldUpdate);
        void onFinished();
    }
    
}
