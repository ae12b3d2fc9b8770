/*
 * Samples real-time playback statistics on each timer tick. The work is re-posted to the
 * main-thread executor, which reads a debug map from the session's play engine and passes its
 * values on: a status bundle to the callback helper, loss rates to the downloader's adjuster,
 * delay reports to the downloader, and samples to the runtime config. It reads and updates fields
 * of the shared PlaySession, including the running retryCount. A tick where the session has no
 * play engine does nothing.
 */
package com.telderex.micro.play;

import android.os.Bundle;

import com.draletro.core.api.ILightPlay;
import com.telderex.micro.callback.DownloadTask;
import com.telderex.micro.download.BaseDownloader;
import com.telderex.micro.download.DownloadAdjuster;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.YikeLog;

import java.util.HashMap;
import java.util.TimerTask;

public class RealTimeInfoTask extends TimerTask {

    public final PlaySession presenter;

    public RealTimeInfoTask(PlaySession presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // The timer thread only schedules here; all session reads, the retryCount update and the
        // callback dispatch run on the main-thread executor.
        AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ILightPlay lightPlay = presenter.lightPlay;
                if (lightPlay != null) {
                    HashMap debug = (HashMap) lightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025");
                    YikeLog.debug("YiKeMVP_Presenter", "updateRealTimeInfo: " + debug.toString());
                    RtParams rt = RtParams.fromMap(debug);
                    Bundle bundle;
                    if (presenter.callbackHelper != null) {
                        int width = presenter.videoWidth;
                        bundle = new Bundle();
                        if (width > 0) {
                            bundle.putInt("rtt", width);
                        }
                        bundle.putInt("lossRate", rt.lossRate);
                        bundle.putInt("kbps", rt.kbps);
                        bundle.putInt("fps", rt.fps);
                        if (width <= 0) {
                            bundle.putInt("rtt", rt.rtt);
                        }
                        presenter.callbackHelper.dispatchStatus(2587, 0, false, bundle);
                    }

                    // lsDelay and FPS come back as strings; a missing entry or non-numeric text
                    // makes parseInt throw, and the value then stays 0.
                    String lsDelay = (String) debug.get("lsDelay");
                    int lsD = 0;
                    try {
                        lsD = Integer.parseInt(lsDelay);
                    } catch (Exception ignored) {
                    }
                    String _fps = (String) debug.get("FPS");
                    int fps = 0;
                    try {
                        fps = Integer.parseInt(_fps);
                    } catch (Exception ignored) {
                    }

                    DownloadTask timestamp = presenter.downloader;
                    if (timestamp != null) {
                        // The downloader is cast to BaseDownloader to reach its adjuster; each
                        // tick appends one loss-rate sample when an adjuster exists.
                        DownloadAdjuster adjuster = ((BaseDownloader) timestamp).adjuster;
                        if (adjuster != null) {
                            adjuster.lossRates.add(rt.lossRate);
                        }
                    }

                    if ("COMMON_C".equals(debug.get("steam_type"))) {
                        // retryCount accumulates lsDelay across ticks, so ticks reporting 40 then
                        // 60 leave it at 100; the downloader gets both the current value and the
                        // running total.
                        presenter.retryCount += lsD;
                        timestamp = presenter.downloader;
                        if (timestamp != null) {
                            ((BaseDownloader) timestamp).reportRtt(lsD, presenter.retryCount);
                        }
                        if (presenter.forceExited) {
                            presenter.runtimeConfig.onSample(lsD, presenter.retryCount, fps);
                        }
                    } else {
                        if (presenter.forceExited) {
                            presenter.runtimeConfig.onSample(presenter.videoWidth, presenter.videoHeight, fps);
                        }
                    }
                }
            }
        });
    }
}
