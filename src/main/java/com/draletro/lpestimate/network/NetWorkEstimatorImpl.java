/*
 * Runs a network speed estimate in three stages: it fetches a config over HTTP on the network
 * executor, pings the host of the first download URL, then downloads a file and reports its speed.
 * A shared PingState stage records how far the run got, so the optional timeout callback can
 * choose error code 100, 101 or 102. One NetworkEstimateResult is filled by the ping summary and
 * then the completed download, and all listener callbacks are posted to the main thread. Call
 * init, optionally setMaxEstimateMs and setNetworkEstimateListener, then start; stop cancels the
 * download, ping and timer.
 */
package com.draletro.lpestimate.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.lpestimate.EstimatorManager;
import com.draletro.lpestimate.NetworkEstimator;
import com.draletro.lpestimate.config.EstimatorConfig;
import com.draletro.lpestimate.entity.UrlConfigEntity;
import com.draletro.lpestimate.network.download.Downloader;
import com.draletro.lpestimate.network.download.DownloaderManager;
import com.draletro.lpestimate.network.ping.PingManager;
import com.draletro.lpestimate.network.ping.PingState;
import com.draletro.lpestimate.suggest.SuggestEstimatorImpl;
import com.draletro.lpestimate.util.HttpUtil;
import com.draletro.lpestimate.util.Logger;
import com.telderex.micro.tools.AppExecutors;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkEstimatorImpl implements NetworkEstimator {
    private static final String TAG = "NetWorkEstimator";

    private Context context;
    private String configUrl;

    private String downloadUrl = null;
    private String pingHost;

    /**
     * Receives callbacks on the main thread; when null, the notify methods drop the event and
     * notifySuccess also skips its report.
     */
    private NetworkEstimateListener listener;

    /**
     * Set by the timeout callback and read by the config-fetch thread so that a late response ends
     * the run; start and stop reset it.
     */
    private boolean timedOut = false;

    /**
     * Filled in stages: loss, jitter and latency come from the ping summary and speed from the
     * completed download. It is then handed to the listener and the suggest estimator.
     */
    private NetworkEstimateResult result = new NetworkEstimateResult();

    /**
     * Zero, the default, means start registers no timer and download failures report error 102
     * directly.
     */
    private long timeoutMs;

    private SuggestEstimatorImpl suggestEstimator;

    private Downloader downloadTask;

    private Downloader.DownloadListener downloadListener = new Downloader.DownloadListener() {
        @Override
        public void onPaused() {
        }

        @Override
        public void onProgress(int percent) {
            // Maps download percent into the part of the bar after the ping stage, tagged as type
            // 2. For example, 0 gives (int) 19.999998 = 19, 50 gives 40 + 19.999998 = 59, and 100
            // gives 99.
            notifyProgress((int) (percent * 0.8F + 19.999998F), 2);
        }

        // Only a completed download reports success; a failure reports an error here only when no
        // timeout is set, because the timeout reports it otherwise; cancel adds nothing.
        @Override
        public void onCompleted(int kbps) {
            Logger.log(TAG, "Dwonload success: " + kbps);
            result.setSpeed(kbps);
            suggestEstimator.setNetWorkResult(result);
            notifySuccess();
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onFailed(String errorMsg) {
            if (timeoutMs == 0) {
                notifyError(102, errorMsg);
            }
        }

        @Override
        public void onRTSpeed(int currentRTSpeed) {
            Logger.log(TAG, "RTSpeed: " + currentRTSpeed);
            notifyRTSpeed(currentRTSpeed);
        }
    };

    public NetWorkEstimatorImpl(Context context) {
        this.context = context;
        // The cast requires EstimatorManager to return a SuggestEstimatorImpl; any other
        // implementation throws ClassCastException here.
        this.suggestEstimator = (SuggestEstimatorImpl) EstimatorManager.getSuggestEstimator();
    }

    public static String hostOf(String downloadUrl) {
        return parseHost(downloadUrl);
    }

    private void notifySuccess() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                    ReportCode cp = ReportCode.CODE_ESTIMATE_SUCCESS;
                    // The JSON summary becomes the debug message on the success code before it is
                    // queued, and this happens only when a listener is present.
                    cp.setCodeDebugMsg(resultToJson(result));
                    ReportEventQueue.getInstance().addPendingReport(cp);
                }
            }
        });
    }

    private void notifyRTSpeed(final int speed) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRTSpeed(speed);
                }
            }
        });
    }

    private void notifyProgress(int percent, final int type) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(percent, type);
                }
            }
        });
    }

    private void notifyError(final int code, final String msg) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    private void notifyRTPing(final int delayAvg, final int lossRate) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRTPing(delayAvg, lossRate);
                }
            }
        });
    }

    private void notifyAreaType(final String areaType) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAreaType(areaType);
                }
            }
        });
    }

    private void startPing(String pingHost) {
        // Marking PreStartPing before the ping begins means a timeout during pinging reports error
        // 101.
        PingState.getInstance().setStage(PingState.PingStage.PreStartPing);
        PingManager.getInstance().ping(pingHost, new PingManager.PingListener() {

            @Override
            public void onSample(int count, float lossRate, float averageLatency) {
                // Latency and loss are truncated to ints for the live callback.
                notifyRTPing((int) averageLatency, (int) lossRate);
                // Ping progress is reported as type 1 and scaled down; for example, a count of 50
                // gives 9.9999995, which truncates to 9.
                notifyProgress((int) (count * 0.19999999F), 1);
            }

            @Override
            public void onSummary(float lossRate, float jitterMs, float averageLatency) {
                result.setLossRate(lossRate);
                result.setJitterMs((int) jitterMs);
                result.setAverageLatencyMs((int) averageLatency);

                Logger.log(TAG, "PingTest Result, lossRate: " + lossRate + ", jitterMs: " +
                        result.getJitterMs() + ", LatencyMs: " + (int) averageLatency);

                // Setting PingSuccess before the download means a timeout from here on reports
                // error 102. The download starts from this ping callback, using the URL stored by
                // the config fetch.
                PingState.getInstance().setStage(PingState.PingStage.PingSuccess);
                startDownload(downloadUrl);
            }
        });
    }

    private void startDownload(String url) {
        downloadTask = DownloaderManager.getInstance().getDownloader(url,
                EstimatorConfig.getRawDirectory(context),
                EstimatorConfig.getVideoSourceFileName(),
                "video_source");
        // Clears any timed-out mark before attaching the listener and starting, in case the
        // manager returns a downloader that an earlier timeout flagged.
        downloadTask.setTimedOut(false);
        downloadTask.addListener(downloadListener);
        downloadTask.start();
    }

    /**
     * Returns the host part of the url, without scheme, port and path.
     */
    private static String parseHost(String url) {
        String host = url;
        if (host.startsWith("http://")) {
            host = host.substring("http://".length());
        } else if (host.startsWith("https://")) {
            host = host.substring("https://".length());
        }

        int index1 = host.indexOf(":");
        int index2 = host.indexOf("/");
        int index = index1;
        if (index <= 0) {
            index = index2;
        }
        if (index > 0) {
            host = host.substring(0, index);
        }
        return host;
    }

    public String resultToJson(NetworkEstimateResult result) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null result yields "{}". A JSONException is printed, and the fields put so far are
            // still returned.
            if (result != null) {
                jsonObject.put("mSpeed", result.getSpeed() + "kBps");
                jsonObject.put("mLossRate", result.getLossRate() + "%");
                jsonObject.put("mJitterMs", result.getJitterMs() + "ms");
                jsonObject.put("mAverageLatencyMs", result.getAverageLatencyMs() + "ms");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void init(String configUrl) {
        this.configUrl = configUrl;
    }

    @Override
    public void setMaxEstimateMs(long maxMs) {
        // Non-positive values are logged and ignored, leaving the previous timeout in place.
        if (maxMs <= 0) {
            Log.e(TAG, "EstimateMs is must > 0");
            return;
        }
        this.timeoutMs = maxMs;
    }

    @Override
    public void setNetworkEstimateListener(NetworkEstimateListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // Cleared first so that a timeout from an earlier run does not end this one; the suggest
        // estimator runs alongside.
        timedOut = false;
        suggestEstimator.start();

        if (timeoutMs != 0) {
            // The timer uses a fixed tag, which stop and the config-failure path unregister by the
            // same name.
            TimeoutManager.getInstance().register("timer_config_estimate_time", timeoutMs, new TimeoutListener() {
                @Override
                public void onTimeout(String tag, long delay) {
                    // Marks the run as timed out for the config-fetch thread and the downloader,
                    // and halts any ping, before choosing an error from the stage reached.
                    timedOut = true;

                    if (downloadTask != null) {
                        downloadTask.setTimedOut(true);
                    }

                    PingManager.getInstance().stop();

                    // PreRequestFile gives code 100; PreStartPing or RequestFileSuccess gives 101;
                    // PreDownload or PingSuccess gives 102. Any other stage reports nothing.
                    PingState.PingStage stage = PingState.getInstance().stage;
                    if (stage == PingState.PingStage.PreRequestFile) {
                        //请求url配置失败
                        notifyError(100, "测速主机URL获取失败");
                        ReportEventQueue.getInstance().addPendingReport(ReportCode.CODE_ESTIMATE_FAIL);
                        return;
                    }

                    if (stage == PingState.PingStage.PreStartPing ||
                            stage == PingState.PingStage.RequestFileSuccess) {
                        //ping超时
                        notifyError(101, "ping过程超时");
                        ReportCode cp = ReportCode.CODE_ESTIMATE_FAIL;
                        cp.setCodeDebugMsg("ping过程超时");
                        ReportEventQueue.getInstance().addPendingReport(cp);
                        return;
                    }

                    if (stage == PingState.PingStage.PreDownload ||
                            stage == PingState.PingStage.PingSuccess) {
                        //下载过程超时, 文件无法访问
                        notifyError(102, "文件无法访问");
                        ReportCode cp = ReportCode.CODE_ESTIMATE_FAIL;
                        cp.setCodeDebugMsg("文件无法访问");
                        ReportEventQueue.getInstance().addPendingReport(cp);
                        return;
                    }
                }
            });
        }

        // Set before the fetch so that a timeout while waiting for the response reports code 100.
        PingState.getInstance().setStage(PingState.PingStage.PreRequestFile);
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String responseText = HttpUtil.get(EstimatorConfig.getSpeedTestUrl(configUrl));
                // The stage advances even when the response is null, so from here a timeout
                // reports 101.
                PingState.getInstance().setStage(PingState.PingStage.RequestFileSuccess);
                Logger.log(TAG, "responseText: " + responseText);

                try {
                    // After a timeout the timer has already reported, so the run ends here without
                    // pinging or sending a second error.
                    if (timedOut) {
                        Log.e(TAG, "stop SpeedTest cause timeout " + timeoutMs + " ms");
                        return;
                    }

                    if (responseText != null) {
                        Gson gson = new Gson();
                        UrlConfigEntity urlConfigEntity = gson.fromJson(responseText,
                                new TypeToken<UrlConfigEntity>() {
                                }.getType());

                        // Only ret code 0 yields a URL. The first entry of the list is used for
                        // the download and, through its host, for the ping. A null field or an
                        // empty list throws and is caught below.
                        if (urlConfigEntity.ret.code == 0) {
                            // ret success
                            downloadUrl = urlConfigEntity.speed_test.urls.get(0);
                            pingHost = NetWorkEstimatorImpl.hostOf(downloadUrl);
                            notifyAreaType(urlConfigEntity.speed_test.point);
                            Logger.log(TAG, "download url: " + downloadUrl + ", pingUrl: " + pingHost);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, " get Net Config: Exception " + e.getMessage());
                }

                // When no host was obtained, error 100 is sent and the timer is unregistered so it
                // cannot report a second failure.
                if (pingHost != null) {
                    startPing(pingHost);
                } else {
                    //测速主机URL获取失败, 直接上报失败
                    notifyError(100, "测速主机URL获取失败");
                    TimeoutManager.getInstance().unregister("timer_config_estimate_time");

                    ReportCode cp = ReportCode.CODE_ESTIMATE_FAIL;
                    ReportEventQueue.getInstance().addPendingReport(cp);
                }
            }
        });
    }

    @Override
    public void stop() {
        // The download is cancelled before its listener is removed; onCancelled adds no callback.
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask.removeListener(downloadListener);
        }
        PingManager.getInstance().stop();
        TimeoutManager.getInstance().unregister("timer_config_estimate_time");
        // Resets the flag so the next start can run again. The ping and the timeout timer are
        // stopped as well.
        timedOut = false;
    }
}
