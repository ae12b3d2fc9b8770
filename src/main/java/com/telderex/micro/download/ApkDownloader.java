/*
 * Drives one game APK download. startDownload or downloadRunnable obtains a Downloader from the
 * shared DownloaderManager and registers downloadListener, whose callbacks are forwarded to the
 * DownloadStatusListener and reported as EventTrack events. start and resume go through
 * scheduleDownload, which applies the auto-download config and posts downloadRunnable to the
 * main-thread executor. That runnable starts the task at most once, and only if the file is not
 * already complete and the estimator allows it. From then on downloadRequested lets the network
 * callback start or pause the task as connectivity changes, until stop or onRequestDownNowComplete
 * clears it; release undoes the registrations made here and in the base constructor.
 */
package com.telderex.micro.download;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telderex.entity.CloudConfig;
import com.telderex.entity.DownloadInfo;
import com.telderex.entity.GameApk;
import com.telderex.micro.analytics.BundleFactory;
import com.telderex.micro.callback.DownloadMarker;
import com.telderex.micro.download2.DownloadScheduler;
import com.telderex.micro.play.DownloadStatusListener;
import com.telderex.micro.storage.StoragePaths;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.BackgroundTask;
import com.telderex.micro.util.FileUtils;
import com.telderex.micro.util.NetworkMonitor;
import com.telderex.micro.util.YikeLog;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKeProperties;

/**
 * Downloads the game APK through a shared Downloader task and turns its callbacks into
 * DownloadStatusListener calls and tracking events.
 */
public class ApkDownloader extends BaseDownloader {
    /**
     * Current task. downloadRunnable replaces it when the apkUrl property is set, and every
     * accessor below returns 0 while it is null.
     */
    public Downloader downloadTask;
    /**
     * Set once downloadRunnable finds the task incomplete, and cleared by stop and
     * onRequestDownNowComplete. While it is false, the network callback only logs connectivity
     * changes.
     */
    public boolean downloadRequested;

    public ApkDownloader(Context context, DownloadMarker listener) {
        super(context, listener);
    }

    @Override
    public long getDownloadedBytes() {
        if (downloadTask == null) {
            return 0;
        }
        // Reports the task's getSpeed() value; getRemainingBytes subtracts this same value from
        // getDownloadedSize().
        return downloadTask.getSpeed();
    }

    @Override
    public void startDownload(GameApk newApk, CloudConfig newConfig, boolean disableAutoDownload) {
        // The base call stores apk and config and sets stateHolder, which createDownloader needs
        // below, so it must come first.
        super.startDownload(newApk, newConfig, disableAutoDownload);
        // Without an APK URL no task is created, and downloadTask keeps whatever value it had.
        if (apk == null || apk.getApkRes() == null || TextUtils.isEmpty(apk.getApkRes().getUrl())) {
            return;
        }
        // The task saves into the games directory under the file name taken from the same URL,
        // with the resource's MD5 as checksum.
        downloadTask = stateHolder.createDownloader(apk.getApkRes().getUrl(),
                StoragePaths.getGamesDirectory(context), getApkFileName(),
                "HelloWorld", apk.getApkRes().getMd5());
        downloadTask.addListener(downloadListener);
    }

    @Override
    public int getProgress() {
        if (downloadTask == null) {
            return 0;
        }
        return downloadTask.getProgress();
    }

    @Override
    public long getTotalBytes() {
        if (downloadTask == null) {
            return 0;
        }
        return downloadTask.getDownloadedSize();
    }

    @Override
    public long getRemainingBytes() {
        if (downloadTask == null) {
            return 0;
        }
        // Clamped at zero: a downloaded size of 500 and a speed value of 800 give -300, which
        // becomes 0.
        return Math.max(0, downloadTask.getDownloadedSize() - downloadTask.getSpeed());
    }

    @Override
    public DownloadAdjuster.AdjusterCallback createAdjusterCallback() {
        // Only onAdjustInfo reacts here; the adjuster applies its own limit through setSpeedLimit,
        // so onSpeedChanged and onStopped need no action.
        return new DownloadAdjuster.AdjusterCallback() {

            @Override
            public void onSpeedChanged() {
            }

            @Override
            public void onAdjustInfo(Bundle params) {
                // The listener is cast to DownloadStatusListener here and in every forwarding
                // call, so it must implement that interface or a ClassCastException is thrown.
                if (listener != null) {
                    ((DownloadStatusListener) listener).onInfo(params);
                }
            }

            @Override
            public void onStopped() {
            }
        };
    }

    @Override
    public NetworkMonitor.ConnectListener createNetworkCallback() {
        return new NetworkMonitor.ConnectListener() {

            @Override
            public void onConnectChange(int netType) {
                YikeLog.debug(ApkDownloader.class.getSimpleName(),
                        "NetworkObserver: netType=" + netType);
                // 0 表示无网络
                if (netType == 0) {
                    return;
                }
                if (downloadRequested) {
                    // A netType of 2 is passed to the estimator as true, the same test the base
                    // constructor uses for its initial value.
                    boolean connected = netType == 2;
                    estimator.setMobileNetNow(connected);
                    // On true, the task restarts, onResumed is sent and adjustment resumes. On
                    // false, the task pauses, onPaused is sent and adjusting is cleared, so RTT
                    // messages stop changing the limit.
                    if (estimator.shouldDownload()) {
                        YikeLog.debug(ApkDownloader.class.getSimpleName(), "NetworkObserver: START");
                        if (downloadTask != null) {
                            downloadTask.start();
                            // markDownloadStarted emits download_start only the first time across
                            // all start paths.
                            markDownloadStarted();
                        }
                        if (listener != null) {
                            ((DownloadStatusListener) listener).onResumed();
                        }
                        if (adjuster != null) {
                            adjuster.adjusting = true;
                        }
                    } else {
                        YikeLog.debug(ApkDownloader.class.getSimpleName(), "NetworkObserver: PAUSE");
                        if (downloadTask != null) {
                            downloadTask.pause();
                        }
                        if (listener != null) {
                            ((DownloadStatusListener) listener).onPaused();
                        }
                        if (adjuster != null) {
                            adjuster.adjusting = false;
                        }
                    }
                }
            }
        };
    }

    @Override
    public int getRealSpeedKbps() {
        if (downloadTask == null) {
            return 0;
        }
        return downloadTask.getRealSpeedKbps();
    }

    public final String getApkFileName() {
        if (apk != null && apk.getApkRes() != null) {
            // The local file name always comes from the apk resource URL, even when
            // downloadRunnable downloads from the apkUrl property.
            return FileUtils.getFileNameFromUrl(apk.getApkRes().getUrl());
        }
        // Empty when no apk resource is known yet.
        return "";
    }

    /**
     * Posted by scheduleDownload; a reschedule removes the pending copy first. The downloadStarted
     * guard makes the start logic below run only once, even if the runnable is posted again.
     */
    public final Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            YikeLog.debug(ApkDownloader.class.getSimpleName(), "start..");
            // A non-empty apkUrl property overrides the task made in startDownload, downloading
            // that URL with the apkMd5 property as checksum.
            String url = YiKeProperties.getString("apkUrl");
            String apkMd5 = YiKeProperties.getString("apkMd5");
            if (!TextUtils.isEmpty(url)) {
                // The listener is detached from the old task only when the new URL differs,
                // ignoring case, from the old task's getFileName(). It is then added to whatever
                // task createDownloader returns.
                if (downloadTask != null && !url.equalsIgnoreCase(downloadTask.getFileName())) {
                    downloadTask.removeListener(downloadListener);
                }
                downloadTask = stateHolder.createDownloader(url,
                        StoragePaths.getGamesDirectory(context), getApkFileName(),
                        "HelloWorld", apkMd5);
                downloadTask.addListener(downloadListener);
            }
            // Runs once: later posts return here, as does the case where neither startDownload nor
            // the property produced a task.
            if (downloadStarted || downloadTask == null) {
                return;
            }
            downloadStarted = true;
            new BackgroundTask() {
                @Override
                public Object loadData() {
                    // isCompleted is checked in loadData, and the boxed result is handed to
                    // onResult, which chooses between reporting completion and starting.
                    boolean completed = downloadTask != null && downloadTask.isCompleted();
                    return completed;
                }

                @Override
                public void onResult(Object data) {
                    Boolean result = (Boolean) data;
                    boolean completed = result;
                    if (completed) {
                        // An already complete file is reported at once, without starting the task
                        // or the adjuster.
                        reportCompletion();
                    } else {
                        // From now on network changes may start or pause the task.
                        downloadRequested = true;
                        if (adjuster != null) {
                            // selectStrategy picks the WiFi or non-WiFi strategy from the cloud
                            // config; a null strategy leaves the adjuster's limits untouched.
                            adjuster.startAdjustSpeed(selectStrategy(context));
                        }
                        YikeLog.debug("DownloadEstimator", "setDownloadStarted: " + true);
                        // Must be set before shouldDownload, which reads it.
                        estimator.mIsDownloadStarted = true;
                        if (estimator.shouldDownload()) {
                            YikeLog.debug(ApkDownloader.class.getSimpleName(), "AUTO START ALLOWED");
                            downloadTask.start();
                            markDownloadStarted();
                        } else {
                            YikeLog.debug(ApkDownloader.class.getSimpleName(),
                                    "AUTO START NOT ALLOWED");
                        }
                    }
                }
            }.execute();
        }
    };

    /**
     * apkPath is the games directory plus "/" plus the URL file name. takeTimeMs holds the task's
     * getTotalSize() and averageSpeedKbps holds its getProgress(); both are 0 without a task. The
     * listener must be non-null when this runs.
     */
    public final void reportCompletion() {
        Bundle bundle = new Bundle();

        String name = StoragePaths.getGamesDirectory(context) + "/" + getApkFileName();
        bundle.putString("apkPath", name);

        long taKe = (downloadTask == null ? 0 : downloadTask.getTotalSize());
        bundle.putLong("takeTimeMs", taKe);

        int average = (downloadTask == null ? 0 : downloadTask.getProgress());
        bundle.putInt("averageSpeedKbps", average);
        ((DownloadStatusListener) listener).onCompleted(bundle);
    }

    public Downloader.DownloaderListener downloadListener = new Downloader.DownloaderListener() {
        @Override
        public void onSuccess() {
            if (listener != null) {
                reportCompletion();
            }
            if (adjuster != null) {
                adjuster.completed();
            }
            int launchCount = YiKeProperties.getInt("micro_launch_count");
            // getTotalSize() is divided by 1000 and then by 60 with integer division, so 185000
            // gives 3. That value and getProgress() go into download_completed.
            int takeTime = (int) (downloadTask.getTotalSize() / 1000 / 60);
            int avgSpeed = downloadTask.getProgress();
            Bundle bundle = new Bundle();
            bundle.putInt("time_min", takeTime);
            bundle.putInt("speed_kbps", avgSpeed);
            // A stored launch count of 0 is reported as 1.
            bundle.putInt("count", launchCount == 0 ? 1 : launchCount);
            EventTrack.event("download_completed", bundle);
        }

        @Override
        public void onBuffering(int progress, long speed) {
            if (listener != null) {
                ((DownloadStatusListener) listener).onProgress(progress, speed);
            }
        }

        @Override
        public void onFailed(int errorCode, String error) {
            if (listener != null) {
                ((DownloadStatusListener) listener).onFailed(errorCode, error);
            }
            Bundle bundle;
            String eventType;
            // Codes 1005 and 1006 are tracked as download_start_fail and all other codes as
            // download_fail, both with reasonBundle of the code. Every failure also sends
            // app_error with reason 203.
            if (errorCode == 1005 || errorCode == 1006) {
                bundle = BundleFactory.reasonBundle(errorCode);
                eventType = "download_start_fail";
            } else {
                bundle = BundleFactory.reasonBundle(errorCode);
                eventType = "download_fail";
            }
            EventTrack.event(eventType, bundle);
            bundle = BundleFactory.reasonBundle(203);
            EventTrack.event("app_error", bundle);
        }

        @Override
        public void onProgress(int percent, long downloadedSize) {
            if (listener != null) {
                ((DownloadStatusListener) listener).onPercent(percent);
            }

            Bundle bundle;
            String eventType;
            // Only exactly 20, 40, 60 and 80 send a milestone event. If the reported percent jumps
            // from 19 to 21, nothing is sent for 20, and every other value returns after
            // onPercent.
            switch (percent) {
                case 20:
                    eventType = "download_twenty";
                    bundle = BundleFactory.speedBundle(downloadTask.getProgress(),
                            (int) (downloadTask.getTotalSize() / 1000 / 60));
                    break;
                case 40:
                    eventType = "download_forty";
                    bundle = BundleFactory.speedBundle(downloadTask.getProgress(),
                            (int) (downloadTask.getTotalSize() / 1000 / 60));
                    break;
                case 60:
                    eventType = "download_sixty";
                    bundle = BundleFactory.speedBundle(downloadTask.getProgress(),
                            (int) (downloadTask.getTotalSize() / 1000 / 60));
                    break;
                case 80:
                    eventType = "download_eighty";
                    bundle = BundleFactory.speedBundle(downloadTask.getProgress(),
                            (int) (downloadTask.getTotalSize() / 1000 / 60));
                    break;
                default:
                    return;
            }
            EventTrack.event(eventType, bundle);
        }

        @Override
        public void onPaused() {
            if (listener != null) {
                ((DownloadStatusListener) listener).onPaused();
            }
        }

        @Override
        public void onStart() {
            ((DownloadStatusListener) listener).onStarted();
            EventTrack.event("download_start_success");
        }
    };

    @Override
    public void onRequestDownNowComplete() {
        // Clearing downloadRequested first keeps the network callback from restarting the task
        // after it is paused.
        downloadRequested = false;
        if (downloadTask != null) {
            downloadTask.pause();
        }
        reportCompletion();
    }

    @Override
    public void pause() {
        YikeLog.debug(ApkDownloader.class.getSimpleName(), "pause.");
        YikeLog.debug("DownloadEstimator", "manualPause");
        // pause sets the estimator's manual state to 2 and resume sets it to 1, before the task
        // itself is touched.
        estimator.mManualState = 2;
        if (downloadTask != null) {
            downloadTask.pause();
        }
        if (adjuster != null) {
            adjuster.adjusting = false;
        }
        if (downloadTask != null) {
            // The download_pause event carries 1, the task status, getTotalSize()/1000/60 and
            // getProgress(). It is sent only when a task exists.
            EventTrack.event("download_pause",
                    BundleFactory.progressBundle(
                            1,
                            downloadTask.getStatus(),
                            (int) (downloadTask.getTotalSize() / 1000 / 60),
                            downloadTask.getProgress()));
        }
    }

    @Override
    public void resume() {
        YikeLog.debug("DownloadEstimator", "ManualStart");
        estimator.mManualState = 1;
        // Before the first start, resume forces scheduleDownload, which skips the auto-download
        // rules and the delay. After that, it restarts the existing task directly.
        if (!downloadStarted) {
            scheduleDownload(true);
        } else if (downloadTask != null) {
            // 主动暂停后，重启下载
            downloadTask.start();
            markDownloadStarted();
        }
        if (adjuster != null) {
            adjuster.adjusting = true;
        }
        EventTrack.event("download_resume");
    }

    @Override
    public void start() {
        // Automatic path, subject to autoDownloadDisabled, the naturalMin wait and the config's
        // type and waitSec.
        scheduleDownload(false);
    }

    public final void scheduleDownload(boolean force) {
        int delay = 0;
        if (force) {
            YikeLog.debug(ApkDownloader.class.getSimpleName(), "Download Now");
            // A forced run cancels any 5-minute retry timer and posts downloadRunnable with zero
            // delay.
            stopTimeTask();
        } else {
            if (autoDownloadDisabled) {
                YikeLog.debug(ApkDownloader.class.getSimpleName(), "Disable Automatic Download");
                return;
            }
            DownloadInfo.AutoDownload autoDownload = getAutoDownloadConfig();
            // The naturalMin wait is skipped when naturalMin is 0 or manualDownload is set.
            if (autoDownload != null && autoDownload.getNaturalMin() != 0 && manualDownload != true) {
                int startTime = autoDownload.getNaturalMin();
                YikeLog.debug(ApkDownloader.class.getSimpleName(), "naturalMin: " + startTime + " minute");
                long current = SystemClock.elapsedRealtime();
                long cur = System.currentTimeMillis();
                // Example: naturalMin 10 means 600000 ms. If the stored elapsed-realtime start,
                // and failing that the wall-clock start, lies less than that in the past, the
                // retry timer calls start() every 5 minutes until both pass. A stored value of 0
                // skips its check.
                if (startElapsedRealTime != 0 && (current - startElapsedRealTime) < (startTime * 60 * 1000L)) {
                    YikeLog.debug(ApkDownloader.class.getSimpleName(), "Non conformance ElapsedRealtime ");
                    startTimeTask();
                    return;
                } else if (startCurrentTime != 0 && (cur - startCurrentTime) < (startTime * 60 * 1000L)) {
                    YikeLog.debug(ApkDownloader.class.getSimpleName(), "Non conformance CurrentTimeMillis ");
                    startTimeTask();
                    return;
                } else {
                    // Once the wait is over, the retry timer is cancelled before the remaining
                    // checks run.
                    stopTimeTask();
                }
            }
            // A missing autoDownload block or type 0 stops here, even after the naturalMin gate
            // has passed.
            if (autoDownload == null || autoDownload.getType() == 0) {
                YikeLog.debug(ApkDownloader.class.getSimpleName(), "NetConfig Disable Automatic Download");
                return;
            }
            // A waitSec of 5 gives a 5000 ms delay; negative products become 0.
            delay = Math.max(0, autoDownload.getWaitSec() * 1000);
            YikeLog.debug(ApkDownloader.class.getSimpleName(), "Download daley : " + delay);
        }
        // Removing a pending copy first leaves at most one scheduled downloadRunnable, so repeated
        // start calls restart the delay instead of stacking.
        AppExecutors2.getMainThreadExecutor().mainHandler.removeCallbacks(downloadRunnable);
        AppExecutors2.getMainThreadExecutor().executeDelayed(downloadRunnable, delay);
    }

    @Override
    public void stop() {
        downloadRequested = false;
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    @Override
    public void release() {
        YikeLog.debug(ApkDownloader.class.getSimpleName(), "release..");
        if (stateHolder != null) {
            DownloadScheduler scheduler = stateHolder.scheduler;
            // Resets the shared scheduler as setSpeedLimit(-1) would, so this download's limit
            // does not remain in DownloaderManager's scheduler.
            scheduler.limitKbps = -1;
            scheduler.bytesInWindow = 0;
            scheduler.windowStartMs = 0L;
        }
        if (downloadTask != null) {
            downloadTask.removeListener(downloadListener);
        }
        if (adjuster != null) {
            if (adjuster.handler != null) {
                // Quits the adjust thread as stopAdjuster does; later reportRtt calls find a null
                // handler and send nothing.
                adjuster.handler.getLooper().quit();
                adjuster.handler = null;
            }
            adjuster.adjusting = false;
        }
        if (networkManager != null) {
            // Undoes the registration made in the BaseDownloader constructor.
            networkManager.listeners.remove(networkListener);
        }
    }
}
