/*
 * Shared state and helpers for downloaders. The constructor wires a DownloadAdjuster, a
 * NetworkMonitor listener and a DownloadEstimator, and restores the start timestamps and manual
 * flag from SharedPrefs. startDownload stores the APK and cloud config and fetches the
 * DownloaderManager whose scheduler setSpeedLimit writes. reportRtt feeds RTT samples to the
 * adjuster's handler, selectStrategy picks its strategy, and a 5-minute Timer repeats start()
 * until stopTimeTask cancels it.
 */
package com.telderex.micro.download;

import android.content.Context;
import android.os.Message;

import com.telderex.entity.CloudConfig;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.DownloadStrategy;
import com.telderex.entity.GameApk;
import com.telderex.micro.callback.DownloadMarker;
import com.telderex.micro.callback.DownloadTask;
import com.telderex.micro.download2.DownloadEstimator;
import com.telderex.micro.download2.DownloadScheduler;
import com.telderex.micro.util.NetworkMonitor;
import com.telderex.micro.util.NetworkTypeHelper;
import com.telderex.micro.util.YikeLog;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseDownloader implements DownloadTask {
    public Context context;
    public CloudConfig config;
    public GameApk apk;
    public DownloadMarker listener;
    public DownloadAdjuster adjuster;
    public NetworkMonitor networkManager;
    public NetworkMonitor.ConnectListener networkListener;
    public DownloaderManager stateHolder;
    public DownloadEstimator estimator;
    public boolean downloadStarted;
    public boolean autoDownloadDisabled;
    /**
     * Ensures download_start is tracked at most once per instance, even if markDownloadStarted is
     * called from several threads.
     */
    public AtomicBoolean startEventSent;
    public boolean autoStartPending;
    public Timer periodicTimer;
    /**
     * Loaded from SharedPrefs. A value of 0 means nothing was stored, and it makes
     * scheduleDownload skip the naturalMin check for that clock.
     */
    public long startElapsedRealTime;
    public long startCurrentTime;
    public boolean manualDownload;

    public void setSpeedLimit(int kbytePerSecond) {
        if (stateHolder != null) {
            DownloadScheduler scheduler = stateHolder.scheduler;
            // The new limit starts with bytesInWindow and windowStartMs zeroed; release writes -1
            // in the same way.
            scheduler.limitKbps = kbytePerSecond;
            scheduler.bytesInWindow = 0;
            scheduler.windowStartMs = 0L;
        }
    }


    public BaseDownloader(Context context, DownloadMarker listener) {
        this.context = context;
        this.listener = listener;
        // createAdjusterCallback and createNetworkCallback are subclass overrides called before
        // the subclass field initializers run. The callbacks they return may therefore read
        // subclass fields only when they fire.
        adjuster = new DownloadAdjuster(this, createAdjusterCallback());
        // 注册回调
        networkManager = NetworkMonitor.getInstance(context);
        networkListener = createNetworkCallback();
        networkManager.addListener(networkListener);
        // 创建内部状态类
        estimator = new DownloadEstimator();
        // Seeds the estimator with the current network before any change arrives; 2 matches the
        // test in ApkDownloader's network callback.
        estimator.setMobileNetNow(networkManager.getNetworkType() == 2);
        startEventSent = new AtomicBoolean();
        startElapsedRealTime = SharedPrefs.getLong("start_elapsed_real_time", 0);
        startCurrentTime = SharedPrefs.getLong("start_current_time", 0);
        manualDownload = SharedPrefs.getBoolean("manual_download");
    }

    public abstract DownloadAdjuster.AdjusterCallback createAdjusterCallback();

    public abstract NetworkMonitor.ConnectListener createNetworkCallback();

    public DownloadStrategy.Strategy selectStrategy(Context context) {
        if (config == null || config.getDownloadStrategy() == null) {
            return null;
        }
        int finalStrategyId = config.getDownloadStrategy().getStrategyID();
        int nonWifiStrategyID = config.getDownloadStrategy().getNonWifiStrategyID();
        // 1 表示 WiFi
        if (NetworkTypeHelper.getNetworkType(context) != 1) {
            // Off WiFi the non-WiFi ID is used: a config with strategy 2 and non-WiFi 5 selects
            // the entry with ID 5.
            finalStrategyId = nonWifiStrategyID;
        }
        YikeLog.debug("b", "finalStrategyId: " + finalStrategyId);
        // The first entry with a matching ID wins. No match returns null, for which
        // startAdjustSpeed configures nothing.
        for (DownloadStrategy.Strategy strategy : config.getDownloadStrategy().getStrategy()) {
            if (strategy.getId() == finalStrategyId) {
                return strategy;
            }
        }
        return null;
    }

    @Override
    public void startDownload(GameApk apk, CloudConfig config, boolean disableAutoDownload) {
        this.apk = apk;
        this.config = config;
        this.autoDownloadDisabled = disableAutoDownload;
        DownloadInfo.AutoDownload autoDownload = getAutoDownloadConfig();
        if (autoDownload != null) {
            // Only a config netType of 1 marks the estimator as WiFi-only; without an autoDownload
            // block, the estimator keeps its previous value.
            boolean allowedOnlyWifi = autoDownload.getNetType() == 1;
            YikeLog.debug("DownloadEstimator", "setIsAllowedOnlyWifi: " + allowedOnlyWifi);
            estimator.mIsAllowedOnlyWifi = allowedOnlyWifi;
        }
        // stateHolder stays null until this call, which is why setSpeedLimit and release check it.
        stateHolder = DownloaderManager.getInstance();
    }

    public DownloadInfo.AutoDownload getAutoDownloadConfig() {
        if (config != null && config.getDownloadInfo() != null) {
            return config.getDownloadInfo().getAutoDownload();
        }
        return null;
    }

    @Override
    public void cancel() {
    }

    public void reportRtt(int nowRTT, int totalRTT) {
        if (adjuster != null) {
            YikeLog.debug(DownloadAdjuster.class.getSimpleName(), "reportRtcRtt: nowRTT = " + nowRTT + ", totalRTT = " + totalRTT);
            // A totalRTT equal to the last one is treated as a repeat and dropped entirely.
            if (totalRTT != adjuster.lastTotalRtt) {
                // Until startAdjustSpeed computes baseRtt from it, longRttWindow collects every
                // new nowRTT.
                if (adjuster.baseRtt == -1) {
                    adjuster.longRttWindow.add(nowRTT);
                }
                adjuster.lastTotalRtt = totalRTT;
                // Without a handler, as with a fixed-speed strategy or after release, only
                // lastTotalRtt is updated. The handler reads arg1 as its RTT value.
                if (adjuster.handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.arg1 = nowRTT;
                    msg.arg2 = totalRTT;
                    adjuster.handler.sendMessage(msg);
                }
            }
        }
    }

    public void markDownloadStarted() {
        if (startEventSent.compareAndSet(false, true)) {
            EventTrack.event("download_start");
        }
    }

    public void startTimeTask() {
        if (periodicTimer == null) {
            YikeLog.debug("b", "startTimeTask");
            periodicTimer = new Timer();
            // The first run comes after 300000 ms and then every 300000 ms, on the Timer's own
            // thread.
            periodicTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    start();
                }
            }, 5 * 60 * 1000, 5 * 60 * 1000);
        }
    }

    public void stopTimeTask() {
        // Nulling the field lets a later startTimeTask create a fresh Timer, since a cancelled
        // java.util.Timer cannot schedule again.
        if (null != periodicTimer) {
            YikeLog.debug("b", "stopTimeTask");
            periodicTimer.cancel();
            periodicTimer = null;
        }
    }
}
