/*
 * Measures round-trip times to a server-supplied list of dial points, one value per timeout, and
 * posts them as a JSON report while keeping the newest results in a local cache file. start
 * fetches the list over HTTP; on a parsed reply scheduleMeasure starts the area pings and
 * registers a timeout. Each time it fires, the handler takes a trimmed maximum from the RTT
 * history, adds it to the report with the current ping address and counts down the dial points.
 * When the count reaches zero, or when stop is called mid-run with samples, reportRtt posts the
 * report and merges its samples into the cache. The history is filled from outside through
 * setHistorySize and replaced after each recorded sample.
 */
package com.draletro.core.datareport.qualityReport.collection;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.CacheIpRttBean;
import com.draletro.core.datacenter.entity.DialPointEntity;
import com.draletro.core.datareport.qualityReport.QualityReportDataCenter;
import com.draletro.core.datareport.qualityReport.entity.RttReportEntity;
import com.draletro.core.datareport.qualityReport.helper.ReportPayloadBuilder;
import com.draletro.core.datareport.qualityReport.math.PingStatistics;
import com.draletro.core.dns.HybridDns;
import com.draletro.play.areaping.AreaPingManager;
import com.draletro.play.areaping.AreaPingResult;
import com.draletro.play.config.UnionNetApi;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.FileUtils;
import com.draletro.play.utils.HttpCallback;
import com.draletro.play.utils.HttpClient;
import com.draletro.play.utils.HttpClientProvider;
import com.draletro.play.utils.HttpEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RttCollector {

    private static final String TAG = "muti_area_rtt";
    private static final int MAX_RTT_CACHE = 10;
    private boolean running = false;
    private boolean enabled = false;
    /**
     * Set from the dial-point reply; reportRtt reads its client info, and running only becomes
     * true after it holds a usable list.
     */
    private DialPointEntity dialPoint = null;
    /**
     * Dial points whose timeout has not yet fired; starts at the list size and each firing takes
     * one.
     */
    private int sampleCount;
    private volatile RttReportEntity report = new RttReportEntity();
    /**
     * Replaced after each recorded sample, so each dial point's value covers only RTTs added since
     * the previous recorded one.
     */
    private volatile RttHistory history = new RttHistory();

    public RttCollector() {
        report.setEnabled(enabled);
    }

    public void setHistorySize(int rtt) {
        // Adds one RTT value to the current history; the timeout handler reads these values and
        // then swaps in an empty history.
        history.samples.addSample(rtt);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        report.setEnabled(enabled);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        VIULogger.water(Log.DEBUG, TAG, "" + "start");
        // Up to 3 retries with HybridDns; running stays false until the reply is parsed and has
        // dial points.
        HttpClient httpClient = new HttpClient.HttpClientBuilder()
                .setRetries(3)
                .setDns(new HybridDns())
                .build();
        String url = UnionNetApi.getInstance().getDialPointsUrl();

        HashMap<String, String> headers = new HashMap<>();
        // uuid and ugid are prefixed with "" so a null becomes the text "null"; flow_id is passed
        // unchanged.
        headers.put("uuid", "" + DataCenter.getInstance().getAuthSession().uuid);
        headers.put("ugid", "" + DataCenter.getInstance().getCoreData().getUgid());
        headers.put("flow_id", DataCenter.getInstance().getCoreData().getFlowId());

        httpClient.getAsync(url, headers, new HttpCallback() {
            @Override
            public HttpEventListener getEventListener() {
                return null;
            }

            @Override
            public void onError(int code, String errMessage) {
                VIULogger.water(Log.ERROR, TAG, "" + "Error:" + errMessage);
            }

            @Override
            public void onSuccess(String data, long time) {
                VIULogger.water(9, TAG, "" + "RSP:" + data);
                Gson gson = new Gson();
                try {
                    // A parse error is printed and ends the run here; no pings start and running
                    // stays false.
                    dialPoint = gson.fromJson(data, new TypeToken<DialPointEntity>() {
                    }.getType());
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }

                if (dialPoint == null) {
                    VIULogger.water(Log.ERROR, TAG, "" + "");
                    return;
                }
                scheduleMeasure();
            }
        });

    }

    private LinkedHashMap<String, CacheIpRttBean> trimMap(LinkedHashMap<String, CacheIpRttBean> src, int maxRtt) {
        // Removes entries from the front of iteration order until at most maxRtt remain, changing
        // and returning src itself; with 13 entries and maxRtt 10 the first 3 go.
        if (src.size() <= maxRtt) {
            return src;
        }
        Iterator<Map.Entry<String, CacheIpRttBean>> iterator = src.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CacheIpRttBean> entry = iterator.next();
            // Checking before removing stops the loop at exactly maxRtt entries.
            if (src.size() <= maxRtt) {
                break;
            }
            iterator.remove();
        }
        return src;
    }

    private void reportRtt(RttReportEntity rttReport, long curTs,
                           long startTs) {
        // The upload runs on the network executor, while the cache merge below runs right away on
        // the caller's thread.
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Same URL getter as FpsCollector; an empty URL skips only the upload, not the
                // cache update.
                String fpsUrl = QualityReportDataCenter.getInstance().getFpsReportUrl();
                if (TextUtils.isEmpty(fpsUrl)) {
                    return;
                }

                JSONObject body = ReportPayloadBuilder.build(
                        4800004,
                        rttReport.getPayload(),
                        60000,
                        curTs,
                        rttReport.getSampleCount(),
                        (int) startTs
                );
                if (body != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
                    Request request = (new Request.Builder())
                            .url(fpsUrl)
                            .post(requestBody)
                            .build();
                    OkHttpClient rawClient;
                    if (fpsUrl.startsWith("https")) {
                        rawClient = HttpClientProvider.getInstance().getSecureClient();
                    } else {
                        rawClient = HttpClientProvider.getInstance().getClient();
                    }
                    OkHttpClient client = rawClient.newBuilder()
                            .readTimeout(2, TimeUnit.SECONDS)
                            .connectTimeout(2, TimeUnit.SECONDS)
                            .build();
                    VIULogger.water(Log.DEBUG, TAG, "" + "doReport Url:" + fpsUrl + ", JSON:" + body);
                    try {
                        Response resp = client.newCall(request).execute();
                        VIULogger.water(Log.DEBUG, TAG, "" + "doReport success : " + resp.isSuccessful());
                        resp.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // 合并本次rtt结果到缓存文件，按时间排序后只保留最新的10条
        LinkedHashMap<String, CacheIpRttBean> cacheMap = FileUtils.readRttMap();
        if (cacheMap == null) {
            cacheMap = new LinkedHashMap<>();
        }
        for (int i = 0; i < rttReport.samples.size(); i++) {
            RttReportEntity.RttSample sample = rttReport.samples.get(i);
            // Needs dialPoint set, which holds whenever a run reached running; stop and the
            // timeout handler report only in that state.
            CacheIpRttBean bean = new CacheIpRttBean(sample.timestamp, dialPoint.getBody().getClientInfo(), sample.ip, sample.port, sample.rtt);
            // The key joins client IP, target ip and port, so a repeat measurement of the same
            // pair replaces the older entry; LinkedHashMap keeps the old position on replacement,
            // which is why the entries are re-sorted below.
            cacheMap.put(dialPoint.getBody().getClientInfo().getIpAddress() + "-" + sample.ip + "-" + sample.port, bean);
        }
        List<Map.Entry<String, CacheIpRttBean>> list = new ArrayList<>(cacheMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, CacheIpRttBean>>() {
            @Override
            public int compare(Map.Entry<String, CacheIpRttBean> o1, Map.Entry<String, CacheIpRttBean> o2) {
                // Ascending by ts, oldest first; for ts 100 and 160 this returns -60, so 100 comes
                // first. New samples store ts in seconds.
                return (int) (o1.getValue().ts - o2.getValue().ts);
            }
        });

        LinkedHashMap<String, CacheIpRttBean> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, CacheIpRttBean> entry : list) {
            System.out.println(entry.getKey() + " = " + entry.getValue());
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        // With the oldest first after sorting, trimming drops the oldest entries.
        sortedMap = trimMap(sortedMap, MAX_RTT_CACHE);
        String content = new Gson().toJson(sortedMap);
        // The trimmed map is written as JSON to the path from the auth session's rttConfigPath;
        // only the result is logged.
        boolean writeSuccess =
                FileUtils.writeFile(content,
                        FileUtils.getFilePath(DataCenter.getInstance().getAuthSession().rttConfigPath),
                        false);
        VIULogger.water(9, TAG,
                "" + (writeSuccess ? "write config file success" : "write config file failed"));
    }

    public void stop() {
        TimeoutManager.getInstance().unregister("QualityReportCollection_" + TAG);
        // A partial report is posted only during an active run with at least one sample; the
        // report object is not replaced here.
        if (running && report.samples != null && report.samples.size() != 0) {
            reportRtt(report, System.currentTimeMillis(), report.getStartTime());
        }
        running = false;
    }

    public void cleanup() {
    }

    private void scheduleMeasure() {
        // A missing or empty list leaves running false and registers no timeout.
        if (dialPoint.getBody() == null
                || dialPoint.getBody().getDialPoints() == null
                || dialPoint.getBody().getDialPoints().size() == 0) {

            VIULogger.water(Log.ERROR, TAG, "" + "dialPoint null , return");
            return;
        }
        AreaPingManager.getInstance().startPing(dialPoint.getBody().getDialPoints());
        // One timeout firing per dial point: with 3 dial points the handler posts the report on
        // its third firing.
        sampleCount = dialPoint.getBody().getDialPoints().size();

        this.running = true;
        TimeoutManager.getInstance().register("QualityReportCollection_" + TAG,
                10 * 1000L, sampleCount, new TimeoutListener() {
                    @Override
                    public void onTimeout(String key, long delay) {
                        AreaPingResult pingResult = AreaPingManager.getInstance().getResult();
                        // The value is read before the null check, but the history is replaced
                        // only when a sample is recorded, so after a null result values keep
                        // accumulating into the next firing.
                        int rtt = history.samples.getTrimmedMax(999, 0.95f);
                        if (null != pingResult) {
                            RttReportEntity.RttSample sample = new RttReportEntity.RttSample(
                                    pingResult.getAddress().getIp(),
                                    pingResult.getAddress().getPort(), rtt,
                                    System.currentTimeMillis() / 1000);
                            VIULogger.water(Log.DEBUG, TAG, "onTrigger: " + sample);
                            report.samples.add(sample);
                            history = new RttHistory();
                        }

                        // Decrements even when there is no ping result, so a missing result
                        // shortens the report by one instead of extending the run.
                        sampleCount--;

                        if (sampleCount == 0) {
                            reportRtt(report, System.currentTimeMillis(),
                                    report.getStartTime());
                            // A fresh report with the current enabled flag, stopped pings and
                            // running cleared, so a later stop does not post the sent report
                            // again.
                            report = new RttReportEntity();
                            report.setEnabled(enabled);
                            AreaPingManager.getInstance().stop();
                            running = false;
                        } else {
                            // Otherwise the pings resume for the next firing.
                            AreaPingManager.getInstance().resume();
                        }
                    }
                });
    }

    public static class RttHistory {
        public PingStatistics samples = new PingStatistics();
    }

    /** The dial-point report does not filter by sample id. */
    public void excludeId(int id) {
    }
}
