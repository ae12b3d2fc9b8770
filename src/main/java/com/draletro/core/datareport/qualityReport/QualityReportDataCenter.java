/*
 * Owns the quality-report configuration as a singleton, picks report URLs for the debug or
 * production environment, and refreshes the configuration from a remote endpoint. postConfigUpdate
 * schedules updateConfig on the calling thread's Handler. updateConfig sends an asynchronous GET,
 * and on success parses the response and replaces configInfo. Until that reply arrives, callers
 * see the default QualityReportConfigInfo built in the constructor.
 */
package com.draletro.core.datareport.qualityReport;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.QualityReportConfigInfo;
import com.draletro.play.utils.HttpClientProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class QualityReportDataCenter {

    public static String tag = "QualityReportDataCenter";  // 日志标记符
    private static QualityReportDataCenter instance;      //单例对象
    /**
     * Replaced whole from the HTTP callback, so code that kept the old object goes on reading the
     * old values.
     */
    public QualityReportConfigInfo configInfo;            // 配置信息

    public static QualityReportDataCenter getInstance() {
        if (instance == null) {
            synchronized (QualityReportDataCenter.class) {
                if (instance == null) {
                    VIULogger.water(9, tag, "new QualityReportDataCenter");
                    instance = new QualityReportDataCenter();
                }
            }
        }
        return instance;
    }

    public QualityReportDataCenter() {
        configInfo = new QualityReportConfigInfo();
    }

    public QualityReportConfigInfo getConfigInfo() {
        return configInfo;
    }
    public void reset() {
    }

    /**
     * An envType of 1 selects the debug URL, and any other value selects the production URL.
     */
    public String getPlatformReportUrl() {
        // Debug版本使用测试链接上报
        if (DataCenter.getInstance().getDisplayState().envType == 1){
            return configInfo.PLATFORM_REPORT_URL_DEBUG;
        }
        return configInfo.PLATFORM_REPORT_URL;
    }

    public String getDetailReportUrl() {
        if (DataCenter.getInstance().getDisplayState().envType == 1){
            return configInfo.DETAIL_REPORT_URL_DEBUG;
        }
        return configInfo.DETAIL_REPORT_URL;
    }

    public String getFpsReportUrl() {
        if (DataCenter.getInstance().getDisplayState().envType == 1){
            return configInfo.FPS_REPORT_URL_DEBUG;
        }
        // For production FPS reports, the SSL variant of the URL is returned.
        return configInfo.FPS_REPORT_SSL_URL;
    }

    public void postConfigUpdate() {
        // 通过 Handler 异步执行
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateConfig();
            }
        });
    }

    // 更新配置
    public void updateConfig() {

        // newBuilder shares the base client's connection pool and dispatcher, and overrides only
        // the 3-second read and connect timeouts.
        OkHttpClient okHttpClient = HttpClientProvider.getInstance().getClient()
                .newBuilder()
                .readTimeout(3, TimeUnit.SECONDS)
                .connectTimeout(3, TimeUnit.SECONDS)
                .build();

        String url = QualityConfigUrlProvider.getConfigUrl();
        VIULogger.water(9, tag, "update config begin:" + url);
        // With no URL, no request is made and the current config stays in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            //获取请求对象
            Request request = new Request.Builder().url(url).get().build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    VIULogger.water(9, tag, String.format("update config fail:%s", e.toString()));
                    call.cancel();
                }
                @Override
                public void onResponse(Call call, final Response response) {
                    try {
                        // The response must be a JSON object whose "body" field is a string
                        // holding the config JSON; any parse error is logged and the config is
                        // left unchanged.
                        String responseInfo = response.body().string();
                        JSONObject result = new JSONObject(responseInfo);
                        String body = result.getString("body");
                        VIULogger.water(Log.DEBUG, tag, "receive config:" + body);
                        configInfo = QualityReportConfigInfo.ComposeFromJson(body);
                    }  catch (Exception e) {
                        VIULogger.water(Log.ERROR, tag, e.toString());
                    }
                    // Runs after both success and a caught parse error.
                    call.cancel();
                }
            });
        }
        catch (Exception e) {
            VIULogger.water(Log.ERROR, tag, e.toString());
        }
    }




}
