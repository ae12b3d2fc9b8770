/*
 * Posts JSON quality reports by HTTP POST, each on a new thread, optionally gzip-compressed.
 * failCount acts as a breaker: each failed send adds one, a successful send resets it to zero, and
 * once it reaches the caller's limit further reports are dropped until resetFailCount is called.
 */
package com.draletro.core.datareport.qualityReport;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.utils.HttpClientProvider;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class QualityReportSender {

    public static String tag = "QualityReportSender";   // 日志标记符
    /**
     * Also increases for every report dropped by the limit, so it keeps growing while sending is
     * blocked.
     */
    public int failCount = 0;                           // 失败次数
    private static QualityReportSender instance;        //单例对象

    public static QualityReportSender getInstance() {
        if (instance == null) {
            synchronized (QualityReportSender.class) {
                if (instance == null) {
                    VIULogger.water(9, tag, "new QualityReportSender");
                    instance = new QualityReportSender();
                }
            }
        }
        return instance;
    }

    public QualityReportSender() {

    }

    public void resetFailCount() {
        failCount = 0;
    }


    /**
     * A null payload or empty URL is logged and dropped without counting as a failure. With a
     * limit of 3, after three failures the next call logs once, because only then does failCount
     * equal the limit. That call and every later one are dropped and only increase the count.
     */
    public void sendWithLimit(final String url, final JSONObject jsonData, final boolean gzip, final int limit) {
        if (jsonData == null) {
            VIULogger.water(Log.ERROR, tag, "send fail, jsonData is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            VIULogger.water(Log.ERROR, tag, "send fail, url is null");
            return;
        }

        if (failCount >= limit) {
            if (failCount == limit) { // 仅且仅第一次触发
                VIULogger.water(Log.ERROR, tag, "send fail too many count :" + failCount);
            }
            failCount++;
            return;
        }
        (new Thread(new Runnable(){
            public void run() {
                doSend(url, jsonData, gzip);
            }
        })).start();
    }

    private void doSend(String url, JSONObject jsonData, boolean gzip) {
        try {
            String json = jsonData.toString();
            VIULogger.water(Log.VERBOSE, tag, "report:" + json);

            RequestBody body;
            Request.Builder requestBuilder;
            if (gzip) {
                // Encoded with the platform default charset, which is UTF-8 on Android.
                byte[] raw = json.getBytes();
                int sizeRaw = raw.length;
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gzipStream = new GZIPOutputStream(byteArrayOutputStream);
                gzipStream.write(raw);
                // finish writes the gzip trailer into the buffer; reading the bytes before this
                // would give an incomplete stream.
                gzipStream.finish();
                byte[] compressed = byteArrayOutputStream.toByteArray();
                int sizeCompress = compressed.length;

                VIULogger.water(Log.VERBOSE, tag, String.format("send quliaty gzip, size compress:%d(bytes) -> %d(bytes)", sizeRaw, sizeCompress));
                // The body carries compressed bytes under a JSON media type, and the
                // Content-Encoding header tells the server to decompress it before parsing.
                body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), compressed);
                requestBuilder = new Request.Builder()
                        .url(url)
                        .header("Content-Encoding", "gzip"); // 自定义 Content-Encoding 头部
            } else{
                int size = json.length();
                VIULogger.water(Log.VERBOSE, tag, String.format("send quliaty, size:%d(bytes)", size));
                body = RequestBody.create(MediaType.parse("application/json"), json);
                requestBuilder = new Request.Builder()
                        .url(url);
            }
            Request request = requestBuilder
                    .post(body)
                    .build();


            // Derived from the shared client with 2-second read and connect timeouts, shorter than
            // the 3 seconds used for the config fetch.
            OkHttpClient okHttpClient = HttpClientProvider.getInstance().getClient().newBuilder()
                    .readTimeout(2, TimeUnit.SECONDS)
                    .connectTimeout(2, TimeUnit.SECONDS)
                    .build();
            if (okHttpClient == null) {
                VIULogger.water(Log.ERROR, tag, "send fail, okHttpClient is null");
                failCount++;
                return;
            }

            // Synchronous call on the worker thread; any non-2xx status counts as a failure, and
            // close releases the connection.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                VIULogger.water(Log.VERBOSE, tag, "send success：" + response.toString());
                failCount = 0;
            }
            else{
                VIULogger.water(Log.ERROR, tag, "send fail:" + response.toString());
                failCount++;
            }
            response.close();

        }
        catch (Exception e) {
            // Any exception, including network errors and timeouts, adds one to failCount.
            VIULogger.water(Log.ERROR, tag, "send exception:" + e.toString());
            failCount++;
        }
    }
}
