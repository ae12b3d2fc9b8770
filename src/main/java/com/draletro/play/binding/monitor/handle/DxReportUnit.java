/*
 * Sends stream-monitoring figures to a report endpoint as HTTP GET query strings. start() fills a
 * map of device, user and session fields, registers with StreamMonitor and may replace the default
 * URL. StreamMonitor then calls onSnapshot, which throttles to roughly five-second gaps and merges
 * per-snapshot figures with that map before an asynchronous send. stop() clears the map and
 * unregisters, relying on start() having set the monitor first.
 */
package com.draletro.play.binding.monitor.handle;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.binding.monitor.Metrics;
import com.draletro.play.binding.monitor.MonitorModule;
import com.draletro.play.binding.monitor.StreamListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamSnapshot;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.utils.HttpClientProvider;
import com.draletro.play.utils.NetworkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class DxReportUnit implements MonitorModule, StreamListener {
    private HashMap<String, String> commonParams = new HashMap<>();
    private StreamMonitor monitor = null;
    private long lastReportTime;
    private String reportUrl = "https://report.example:19093/api/v1.0/user_info/";
    /**
     * Read once at construction, so DataCenter's auth session must already exist when this unit is
     * created.
     */
    private Context context = DataCenter.getInstance().getAuthSession().context;

    /**
     * Only the Wi-Fi and mobile types get their own labels; every other result, including unknown,
     * becomes "other", and mobile is labelled "4G" whatever its generation.
     */
    private static String getNetworkType(Context context) {
        NetworkConfig.NetworkType type = NetworkUtils.getNetworkType(context);
        if (type == NetworkConfig.NetworkType.NETWORK_WIFI) return "wifi";
        if (type == NetworkConfig.NetworkType.NETWORK_MOBILE) return "4G";
        return "other";
    }

    /**
     * Joins each pair as key=value with "&" between pairs, appending keys and values as given.
     * HashMap order decides pair order, so {a=1, b=2} gives url?a=1&b=2 or url?b=2&a=1. Null or
     * empty params give just url followed by "?".
     */
    private String buildReportUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The builder is empty only before the first pair, so "&" goes between pairs,
                // never in front.
                if (!TextUtils.isEmpty(sb.toString())) sb.append("&");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
        }
        return url + "?" + sb;
    }

    private void reportMonitorData(StreamSnapshot snap) {
        HashMap<String, String> params = new HashMap<>();
        // Local wall-clock time in the default locale, formatted fresh for every report.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        params.put("time", time);
        params.put("encode", "" + Metrics.randomFrameRate());
        params.put("decode", "" + Metrics.normalizeRtt(snap.decodeLatency));
        // Sent as the orientation preset plus 500.
        params.put("drate", "" + (DataCenter.getInstance().getOrientationState().preset + 500));
        params.put("frate", "" + DataCenter.getInstance().getOrientationState().fpsSetting);
        params.put("sendtime", "" + (Metrics.randomJitter()));
        params.put("receivetime", "" + snap.receiveTime);
        // Half the round-trip time, as a one-way delay estimate.
        params.put("netdelay", "" + snap.rtt / 2);
        params.put("noframe", String.valueOf(snap.noFrame));
        params.put("bufferTime", "" + snap.bufferTime);
        // Added last, so a common key would overwrite a snapshot key of the same name.
        params.putAll(commonParams);
        sendReport(params);
    }

    private void sendReport(HashMap<String, String> params) {
        Request request;
        try {
            // OkHttp's url() throws on a malformed URL; that report is then logged and dropped
            // rather than thrown into the monitor callback.
            request = new Request.Builder()
                    .url(buildReportUrl(reportUrl, params))
                    .build();
        } catch (Exception e) {
            VIULogger.water(6, "DxReportUnit", "request url error");
            return;
        }
        // Sent asynchronously; a failure is ignored, and a response is closed at once, since only
        // the send matters.
        HttpClientProvider.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null) {
                    response.close();
                }
            }
        });
    }

    private void fillCommonParams() {
        commonParams.put("ctrl", "gaming");
        commonParams.put("imei", CommonUtils.getImei(context));
        commonParams.put("zone", String.valueOf(DataCenter.getInstance().getCoreData().zone));
        commonParams.put("uwidth", String.valueOf(DataCenter.getInstance().getOrientationState().resolutionHeight));
        commonParams.put("uheight", String.valueOf(DataCenter.getInstance().getOrientationState().resolutionWidth));
        commonParams.put("osversion", "" + Build.VERSION.SDK_INT);
        commonParams.put("sdkVersion", DataCenter.getInstance().getUserState().sdkVersion);
        commonParams.put("operator", "OPERATOR");
        commonParams.put("phone", DataCenter.getInstance().getAuthSession().userInfo.getPhone());
        commonParams.put("usercode", DataCenter.getInstance().getAuthSession().userInfo.getUser_code());
        commonParams.put("vruid", DataCenter.getInstance().getCoreData().vruid);
        commonParams.put("model", Build.MODEL);
        commonParams.put("product", Build.PRODUCT);
        commonParams.put("device", Build.DEVICE);
        commonParams.put("hardware", Build.HARDWARE);
        commonParams.put("nettype", getNetworkType(context));
        commonParams.put("terminalIP", DataCenter.getInstance().getUserState().terminalIp);
        commonParams.put("gameid", "" + DataCenter.getInstance().getCoreData().getGameId());
        commonParams.put("terminalType", DataCenter.getInstance().getAuthSession().getTerminalType());
    }

    @Override
    public void start() {
        // Filled once per start, so values such as network type stay as they were at start time.
        fillCommonParams();
        monitor = StreamMonitor.getInstance();
        monitor.addListener(this);
        // A non-empty server-supplied URL replaces the default; otherwise the default stays.
        if (!TextUtils.isEmpty(DataCenter.getInstance().getAuthSession().userInfo.getReportUrl())) {
            reportUrl = DataCenter.getInstance().getAuthSession().userInfo.getReportUrl();
        }
    }

    // Reports about every five seconds, allowing half a second of slack.
    @Override
    public void onSnapshot(long timestamp, StreamSnapshot snap) {
        // The first snapshot only sets the baseline: elapsed is 0, which passes neither test, so
        // no report is sent.
        if (lastReportTime == 0L) lastReportTime = timestamp;
        long elapsed = timestamp - lastReportTime;
        // Together the tests fire whenever elapsed exceeds 4500: 4600 passes because |4600-5000|
        // is 400, while 4500 fails both.
        if (elapsed >= 5000L || Math.abs(elapsed - 5000L) < 500L) {
            reportMonitorData(snap);
            lastReportTime = timestamp;
        }
    }

    @Override
    public boolean isEnabled() {
        return UnionNetApi.getInstance().isPhytent();
    }

    @Override
    public void stop() {
        // Cleared so a later start() rebuilds the map with current values.
        commonParams.clear();
        monitor.removeListener(this);
    }
}
