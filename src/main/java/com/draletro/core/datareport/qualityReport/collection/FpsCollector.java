/*
 * Counts frame ticks and two kinds of detector samples, stores them per second and per minute, and
 * posts each minute's report as JSON on the network executor. The frame and sample callbacks bump
 * the current per-second counter, and the two sample callbacks also add detector hits to the live
 * report's totals. The one-second timer swaps that counter out and files its counts in the report
 * under a fresh id. The one-minute timer swaps the whole report out and posts the old one.
 * Counting happens only while collecting is true, and start must run before stop, pause or resume
 * touch the timers.
 */
package com.draletro.core.datareport.qualityReport.collection;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityReportDataCenter;
import com.draletro.core.datareport.qualityReport.entity.FpsReportEntity;
import com.draletro.core.datareport.qualityReport.helper.FrameJankDetector;
import com.draletro.core.datareport.qualityReport.helper.PeriodicTimer;
import com.draletro.core.datareport.qualityReport.helper.ReportPayloadBuilder;
import com.draletro.core.datareport.qualityReport.helper.TimerListener;
import com.draletro.core.datareport.qualityReport.math.IdGenerator;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.HttpClientProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FpsCollector {

    private boolean running = false;
    private boolean enabled = false;
    /**
     * Defaults to true, so samples are counted from construction on, even before start.
     */
    private boolean collecting = true;
    /**
     * One detector per sample stream, so FPS samples and jank samples are never passed to the same
     * instance.
     */
    private final FrameJankDetector fpsSamples = new FrameJankDetector();
    private final FrameJankDetector jankSamples = new FrameJankDetector();
    /**
     * Volatile because the timer listeners replace these two objects while the sample callbacks
     * keep writing to whichever instance they read.
     */
    private volatile FpsReportEntity report = new FpsReportEntity();
    private volatile FrameCounter counter;
    private PeriodicTimer secondTimer;
    private PeriodicTimer frameTimer;

    public FpsCollector() {
        report.setEnabled(enabled);
        this.counter = new FrameCounter();
    }

    public void onFrameTick(long time) {
        if (collecting) {
            // A frame tick raises only the per-second counter's jank field; nothing is added to
            // the report totals here.
            counter.takeJankCount();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        report.setEnabled(enabled);
    }

    public boolean isRunning() {
        return running;
    }

    public void resetCounter() {
        counter = new FrameCounter();
    }

    public void onFpsSample(long sample) {
        if (collecting) {
            int result = fpsSamples.detect(sample);
            // Detector results 1 and 2 both count as one FPS hit in the minute report; any other
            // result is counted only in the per-second counter below.
            if (result == 2 ||
                    result == 1) {
                report.fpsCount += 1;
            }
            // Counted for every sample, whatever the detector returned.
            counter.takeFpsCount();
        }
    }

    public void setCollecting(boolean mCollecting) {
        this.collecting = mCollecting;
        if (collecting) {
            // Resuming discards whatever the counter held from the second in which collection was
            // turned off.
            resetCounter();
        }
    }

    /**
     * Timers are built here and run from when their listener is set; calling start again
     * replaces both timers.
     */
    public void start() {
        VIULogger.water(Log.DEBUG, "QualityReport_FPS", "" + "start");
        this.running = true;
        this.frameTimer = new PeriodicTimer(1, TimeUnit.MINUTES, true);
        this.frameTimer.setTag("Frame");
        this.secondTimer = new PeriodicTimer(1, TimeUnit.SECONDS, true);
        this.secondTimer.setListener(new TimerListener() {
            @Override
            public void onFlush(long startTimeMs) {
            }

            @Override
            public void onTick(long startTimeMs) {
                // Read the counter before replacing it, so counts arriving after the swap belong
                // to the next second.
                FrameCounter oldCounter = counter;
                counter = new FrameCounter();
                // One id per second, used as the key in all three maps so a second's fps, jank and
                // stutter values share it.
                int frameIndex = IdGenerator.next();
                report.fpsValues.put(frameIndex, oldCounter.getFpsCount());
                report.jankValues.put(frameIndex, oldCounter.getJankCount());
                report.stutterValues.put(frameIndex, oldCounter.getStutterCount());
            }
        });
        this.frameTimer.setListener(new TimerListener() {
            @Override
            public void onFlush(long startTimeMs) {
                // A flush posts the live report without replacing it, so the same report can be
                // posted again later.
                reportFps(report, System.currentTimeMillis(), report.getStartTime());
            }

            @Override
            public void onTick(long startTimeMs) {
                // Swap first so new samples go to the fresh report, which keeps the current
                // enabled flag, and the old one is posted.
                FpsReportEntity oldReport = report;
                report = new FpsReportEntity();
                report.setEnabled(enabled);
                reportFps(oldReport, System.currentTimeMillis(), oldReport.getStartTime());
            }
        });
    }

    public void onJankSample(long sample) {
        if (collecting) {
            int result = jankSamples.detect(sample);
            if (result == 2) {
                report.stutterCount += 1;
            } else if (result == 1) {
                report.jankCount += 1;
            }
            counter.takeStutterCount();
        }
    }

    public void stop() {
        if (running) {
            // The timers exist only after start, so they are stopped only while running; the flag
            // is cleared either way.
            secondTimer.stop();
            frameTimer.stop();
        }
        running = false;
    }

    public void pause() {
        if (running) {
            secondTimer.pause();
            frameTimer.pause();
        }
    }

    public static class FrameCounter {
        private int fpsCount = 0;
        private int jankCount = 0;
        private int stutterCount = 0;

        public int getFpsCount() {
            return fpsCount;
        }

        /**
         * Returns the value before incrementing: a new counter returns 0 and then holds 1.
         */
        public int takeFpsCount() {
            return fpsCount++;
        }

        public int getJankCount() {
            return jankCount;
        }

        public int takeJankCount() {
            return jankCount++;
        }

        public int getStutterCount() {
            return stutterCount;
        }

        public int takeStutterCount() {
            return stutterCount++;
        }
    }

    private void reportFps(FpsReportEntity fpsReport, long curTs,
                           long startTs) {
        // The whole upload runs on the network executor, so the timer callback returns at once.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String fpsUrl = QualityReportDataCenter.getInstance().getFpsReportUrl();
                // With no URL configured the report is neither finished nor sent.
                if (TextUtils.isEmpty(fpsUrl)) {
                    return;
                }
                fpsReport.finish();
                JSONObject body = ReportPayloadBuilder.build(
                        4800002,
                        fpsReport.getPayload(),
                        60000,
                        curTs,
                        fpsReport.getSampleCount(),
                        (int) startTs
                );
                // A null body from the builder means nothing is posted.
                if (body != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
                    Request request = (new Request.Builder())
                            .url(fpsUrl)
                            .post(requestBody)
                            .build();
                    OkHttpClient rawClient;
                    // URLs starting with "https" use the provider's secure client; all others use
                    // its plain client.
                    if (fpsUrl.startsWith("https")) {
                        rawClient = HttpClientProvider.getInstance().getSecureClient();
                    } else {
                        rawClient = HttpClientProvider.getInstance().getClient();
                    }
                    // A derived client with 2-second connect and read timeouts bounds how long one
                    // upload holds the executor thread in each phase.
                    OkHttpClient client = rawClient.newBuilder()
                            .readTimeout(2, TimeUnit.SECONDS)
                            .connectTimeout(2, TimeUnit.SECONDS)
                            .build();
                    VIULogger.water(Log.DEBUG, "QualityReport_FPS", "" + "doReport Url:" + fpsUrl + ", JSON:" + body);
                    try {
                        // Synchronous call on the executor thread; the response is closed after
                        // logging, and an IOException is only printed, with no retry.
                        Response resp = client.newCall(request).execute();
                        VIULogger.water(Log.DEBUG, "QualityReport_FPS", "" + "doReport success : " + resp.isSuccessful());
                        resp.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** Paused collection counts nothing and its timers stop until resumed. */
    public void setPaused(boolean paused) {
        setCollecting(!paused);
        // Pausing goes through pause, which checks running; resuming the timers also happens only
        // while running.
        if (paused) {
            pause();
        } else if (running) {
            secondTimer.resume();
            frameTimer.resume();
        }
    }
}
