/*
 * Adapts the download speed limit to measured round-trip time with a three-state controller.
 * startAdjustSpeed either applies a fixed speed from the strategy, or loads the strategy's step,
 * ratio and factors, computes baseRtt from the samples reportRtt collected, and starts an "adjust"
 * HandlerThread. Each message 500 from reportRtt then raises, lowers or keeps speedLimitKbps,
 * based on trendState and on how the RTT compares with baseRtt times the middle, high and ultra
 * factors. It writes the result in kilobytes to the downloader and reports the figures through
 * onAdjustInfo; completed and stopAdjuster quit the thread.
 */
package com.telderex.micro.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.telderex.entity.DownloadStrategy;
import com.telderex.micro.callback.DownloadTask;
import com.telderex.micro.util.BundleDumper;
import com.telderex.micro.util.YikeLog;
import com.telderex.utils.RTTWnd;

public class DownloadAdjuster {
    public DownloadTask downloader;
    public AdjusterCallback callback;
    public int initSpeedKbps;
    public int stepKbps;
    public int minSpeedKbps;
    /**
     * Written on the adjust thread and read from others, hence volatile. It is kept in kilobits
     * per second and divided by 8 when applied.
     */
    public volatile int speedLimitKbps;
    public int highLossRate;
    public int ultraLossRate;
    /**
     * trendState is 1 at start and after an increase, 0 after a step decrease, and -1 after a
     * multiplicative cut.
     */
    public int trendState;
    public volatile float baseRtt = -1;            // 基础RTT，-1 表示尚未取得
    public float decreaseRatio;
    public float highRttFactor;
    public float middleRttFactor;
    public float ultraRttFactor;
    /**
     * longRttWindow holds up to 100 samples and is filled by reportRtt only while baseRtt is -1.
     */
    public RTTWnd longRttWindow;
    public RTTWnd lossRates;
    public Handler handler;
    public int lastTotalRtt;
    /**
     * While false, messages still produce onAdjustInfo reports, but the limit is left unchanged.
     */
    public boolean adjusting = true;
    public long startTimeMs;

    public DownloadAdjuster(DownloadTask downloader, AdjusterCallback callback) {
        this.downloader = downloader;
        this.callback = callback;
        longRttWindow = new RTTWnd(100);
        lossRates = new RTTWnd(3);
        // status
        trendState = 1;
        // factor, tech config
        stepKbps = 800;
        decreaseRatio = 0.8f;
        middleRttFactor = 1.6f;
        highRttFactor = 2.0f;
        ultraRttFactor = 3.0f;
        highLossRate = 1;
        ultraLossRate = 3;
        // default value
        initSpeedKbps = 3000;
        // Because minSpeedKbps equals initSpeedKbps by default, the limit never falls below 3000
        // unless a strategy supplies a lower minSpeed.
        minSpeedKbps = 3000;
        speedLimitKbps = initSpeedKbps;
    }

    public void startAdjustSpeed(DownloadStrategy.Strategy strategy) {
        YikeLog.debug(DownloadAdjuster.class.getSimpleName(), "startAdjustSpeed strategy=" + strategy);
        startTimeMs = System.currentTimeMillis();
        // A null strategy only records the start time; adjusting keeps its previous value.
        if (strategy == null) {
            return;
        }
        adjusting = true;
        YikeLog.debug(DownloadAdjuster.class.getSimpleName(), "download strategy: " + strategy.toString());
        // A nonzero fixed speed is applied as it is and returns before any handler exists, so
        // reportRtt sends no messages.
        if (strategy.getSpeed() != 0) {
            ((BaseDownloader) downloader).setSpeedLimit(strategy.getSpeed());
            return;
        }
        // With C1 at 0 and no fixed speed, nothing more is configured and no handler is created.
        if (strategy.getC1() != 0) {
            stepKbps = strategy.getC1();
            decreaseRatio = (float) strategy.getP1();
            middleRttFactor = (float) strategy.getFactor1();
            highRttFactor = (float) strategy.getFactor2();
            // factor3 replaces the ultra factor only when its magnitude exceeds 0.1; lossRate2
            // applies only when positive, and lossRate3 only when above 3.
            if (Math.abs((float) strategy.getFactor3()) > 0.1f) {
                ultraRttFactor = (float) strategy.getFactor3();
            }
            if (strategy.getLossRate1() > 0) {
                int rateLimitLow = strategy.getLossRate1();
            }
            if (strategy.getLossRate2() > 0) {
                highLossRate = strategy.getLossRate2();
            }
            if (strategy.getLossRate3() > 3) {
                ultraLossRate = strategy.getLossRate3();
            }
            initSpeedKbps = strategy.getInitSpeed();
            minSpeedKbps = strategy.getMinSpeed();
            ((BaseDownloader) downloader).setSpeedLimit(initSpeedKbps);
            // baseRtt is fixed from the samples gathered so far, and from here on reportRtt stops
            // adding to longRttWindow.
            baseRtt = longRttWindow.getAvg20();
            // One adjust thread per adjuster; a second call reuses the existing handler.
            if (handler == null) {
                HandlerThread thread = new HandlerThread("adjust");
                thread.start();
                handler = new Handler(thread.getLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 500) {
                            // arg1 is the nowRTT passed by reportRtt, compared against baseRtt
                            // times each factor.
                            int nowTotalRTT = msg.arg1;
                            int oldSpeedLimitKbps = speedLimitKbps;
                            if (adjusting) {
                                if (trendState == 1) {
                                    // Example with default factors and baseRtt 100: an RTT of 320
                                    // reaches 300, cutting 3000 to 2400 and setting trendState -1.
                                    // 220 reaches 200 and subtracts 800. Below 200 the limit grows
                                    // by 800 only if the real speed exceeds 90% of it.
                                    if (nowTotalRTT >= (baseRtt * ultraRttFactor)
                                            || lossRates.getMaxValue() >= ultraLossRate) {
                                        speedLimitKbps = (int) (speedLimitKbps * decreaseRatio);
                                        trendState = -1;
                                        callback.onSpeedChanged();
                                    } else if (nowTotalRTT >= (baseRtt * highRttFactor)
                                            || lossRates.getMaxValue() >= highLossRate) {
                                        speedLimitKbps -= stepKbps;
                                        trendState = 0;
                                        callback.onSpeedChanged();
                                    } else if (speedLimitKbps * 0.9f < downloader.getRealSpeedKbps()) {
                                        speedLimitKbps += stepKbps;
                                    }
                                } else if (trendState == -1) {
                                    if (nowTotalRTT >= (baseRtt * highRttFactor)
                                            || lossRates.getMaxValue() >= highLossRate) {
                                        speedLimitKbps = (int) (speedLimitKbps * decreaseRatio);
                                        callback.onSpeedChanged();
                                    } else if (nowTotalRTT < (baseRtt * middleRttFactor)) {
                                        speedLimitKbps += stepKbps;
                                        trendState = 1;
                                    }
                                } else if (trendState == 0) {
                                    // After a step down, a high RTT or loss escalates to a ratio
                                    // cut.
                                    if (nowTotalRTT >= (baseRtt * highRttFactor)
                                            || lossRates.getMaxValue() >= highLossRate) {
                                        speedLimitKbps = (int) (speedLimitKbps * decreaseRatio);
                                        trendState = -1;
                                        callback.onSpeedChanged();
                                    } else if (nowTotalRTT < (baseRtt * middleRttFactor)) {
                                        speedLimitKbps += stepKbps;
                                        trendState = 1;
                                    }
                                }
                                // The floor applies before conversion: 2400 is lifted to 3000 with
                                // defaults, which becomes setSpeedLimit(375), integer division
                                // dropping any remainder.
                                speedLimitKbps = Math.max(speedLimitKbps, minSpeedKbps);
                                ((BaseDownloader) downloader).setSpeedLimit(speedLimitKbps / 8);
                            }
                            // The report is sent for every message, even while adjusting is false.
                            // TargetKbps and NowKbps are always 0, and DeltaKbps is the change
                            // this message made.
                            Bundle bundle = new Bundle();
                            bundle.putInt("TargetKbps", 0);
                            bundle.putInt("NowKbps", 0);
                            bundle.putInt("LimitKbps", speedLimitKbps);
                            bundle.putInt("RealKbps", downloader.getRealSpeedKbps());
                            int deltaKbps = (speedLimitKbps - oldSpeedLimitKbps);
                            bundle.putInt("DeltaKbps", deltaKbps);
                            bundle.putInt("nowRTT", nowTotalRTT);        // 入口的nowTotalRTT
                            bundle.putInt("baseRTT", (int) baseRtt);
                            bundle.putInt("middleRTT", (int) (baseRtt * middleRttFactor));
                            bundle.putInt("hightRTT", (int) (baseRtt * highRttFactor));
                            bundle.putInt("ultraRTT", (int) (baseRtt * ultraRttFactor));
                            // takeTime counts whole seconds since the last startAdjustSpeed call.
                            int time2cur = (int) ((System.currentTimeMillis() - startTimeMs) / 1000);
                            bundle.putInt("takeTime", time2cur);
                            YikeLog.debug(DownloadAdjuster.class.getSimpleName(), "handleRtt, params = " + BundleDumper.dumpBundle(bundle));
                            callback.onAdjustInfo(bundle);
                        }
                        return true;
                    }
                });
            }
        }
    }

    public void completed() {
        if (handler != null) {
            // Quitting the looper ends the adjust thread, and with handler null, reportRtt sends
            // no further messages.
            handler.getLooper().quit();
            handler = null;
        }
        callback.onStopped();
        adjusting = false;
    }

    /**
     * Stops adjusting for good: quits the adjust thread and clears adjusting, without the
     * onStopped callback of {@link #completed()}.
     */
    public void stopAdjuster() {
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
        adjusting = false;
    }

    public interface AdjusterCallback {

        void onSpeedChanged();

        void onAdjustInfo(Bundle params);

        void onStopped();
    }
}
