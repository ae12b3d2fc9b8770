/*
 * Sends HTTP GET and POST requests through OkHttp, retries failed attempts up to a configured
 * limit, and reports results to an HttpCallback. postBody and buildGetCall each pick the base or
 * TLS client from HttpClientProvider by URL prefix. From that client they derive a per-call client
 * with this instance's timeouts, optional executor-backed dispatcher, DNS and event listener, and
 * return an unstarted Call. postWithRetry and getAsync enqueue those calls and start the same
 * request again after an IOException failure, while getSyncWithRetry executes on the calling
 * thread and recurses. All three share one retryCount per instance, which is reset to zero only in
 * the branches that report a final error.
 */
package com.draletro.play.utils;

import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.exception.ExceptionReporter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient<T> {
    /**
     * Counts retries already issued for the request that is currently failing; it is one field per
     * instance, so every request sent through the same HttpClient reads and bumps the same value.
     */
    private int retryCount;
    /**
     * Template client picked by URL scheme; it is reassigned on every postBody and buildGetCall
     * call and only used there to derive the per-call client.
     */
    private OkHttpClient client;

    /**
     * Maps each postWithRetry callback to the record of when its attempt was queued; the entry is
     * removed when that callback runs.
     */
    private final ConcurrentHashMap<Callback, RequestRecord> pendingCalls = new ConcurrentHashMap<>(); // 记录已发起的请求

    private static String TAG = "NetWorkRetryUtils";
    public static ExecutorService sharedExecutor = Executors.newSingleThreadExecutor(); // 共享线程池
    /**
     * Total attempts allowed per request, counting the first one, because a retry is made only
     * while retryCount + 1 < maxRetries.
     */
    private int maxRetries ;
    /**
     * Used as both connect and read timeout on every derived client, replacing the provider
     * client's 10-second values; the builder default is 5.
     */
    private int timeoutSeconds;
    /**
     * When non-null, each derived client gets a fresh Dispatcher on this executor; when null, the
     * provider client's dispatcher is kept.
     */
    private ExecutorService dispatcherExecutor;
    /**
     * Only used to number the ids built in postWithRetry; it grows for the life of the instance.
     */
    private int requestCount;
    private Dns dns;

    /**
     * Copies the builder's values once, so setters called on the builder afterwards do not affect
     * this instance.
     */
    public HttpClient(HttpClientBuilder builder) {
        this.maxRetries = HttpClientBuilder.getRetries(builder);
        this.timeoutSeconds = HttpClientBuilder.getTimeoutSeconds(builder);
        this.dispatcherExecutor = HttpClientBuilder.getExecutor(builder);
        this.dns = HttpClientBuilder.getDns(builder);
    }

    /**
     * Builds, but does not start, a POST call; a null or empty url returns null, which
     * postWithRetry treats as nothing to send.
     */
    public Call postBody (String url, String body, HttpEventListener listener) {
            if (TextUtils.isEmpty(url)){
                VIULogger.water(Log.ERROR, TAG, "address null , request error");
                return null;
            }

        // The prefix test is case-sensitive: a URL starting with "https" gets the provider's
        // TLS-configured client, anything else the base client.
        if(url.startsWith("https")){
            // https 请求
            client = HttpClientProvider.getInstance().getSecureClient();
        }else {
            // http 请求
            client = HttpClientProvider.getInstance().getClient();
        }




            // A null listener is replaced by an anonymous subclass labelled "default" with logging
            // off; its dnsEnd report still fires because that does not check the flag.
            if(listener == null){
                listener = new HttpEventListener("default",false) {
                };
            }

            // newBuilder derives a client that shares the provider client's connection pool, so
            // the per-call settings below never change the shared client.
            OkHttpClient.Builder clientBuilder = client.newBuilder().eventListener(listener);
            clientBuilder
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

            // A new Dispatcher per call wraps the same executor, so calls from this instance run
            // on it instead of the provider client's dispatcher threads.
            if (dispatcherExecutor != null) {
                Dispatcher dispatcher = new Dispatcher(dispatcherExecutor);
                clientBuilder.dispatcher(dispatcher);
            }

            if (dns != null) {
                clientBuilder.dns(dns);
            }

            OkHttpClient newClient = clientBuilder.build();
            // The body string is sent unchanged with the media type held in
            // ExceptionReporter.JSON_MEDIA_TYPE.
            RequestBody requestBody = RequestBody.create(ExceptionReporter.JSON_MEDIA_TYPE, body);
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // Returns an unexecuted Call; the caller chooses enqueue or execute.
            return newClient.newCall(request);

    }

    /**
     * Builds an unstarted GET call whose query string comes from parames; it has no empty-url
     * check, so getAsync and getSyncWithRetry test url before calling it.
     */
    public Call buildGetCall(String url,Map<String,String> parames,HttpEventListener listener){

        if(url.startsWith("https")){
            // https 请求
            client = HttpClientProvider.getInstance().getSecureClient();
        }else {
            // http 请求
            client = HttpClientProvider.getInstance().getClient();
        }

            StringBuilder sb = new StringBuilder();
            if (parames != null) {
                int i = 0;
                // Pairs are joined with & in the map's iteration order; keys are inserted as they
                // are while values are URL-encoded as UTF-8, e.g. {q: "a b"} gives q=a+b.
                for(String key:parames.keySet()){
                    if (i > 0) {
                        sb.append("&");
                    }
                    try {
                        sb.append(String.format("%s=%s", key, URLEncoder.encode(parames.get(key), "utf-8")));
                    } catch (UnsupportedEncodingException e) {
                        // The catch exists only because encode declares a checked exception; UTF-8
                        // is a charset every Java platform must support.
                        e.printStackTrace();
                    }
                    i++;
                }
            }

            // The ? is always added, so null or empty params produce the url followed by a bare ?.
            String urlRequset = String.format("%s?%s", url, sb.toString());
            VIULogger.water(9, TAG, "request url :" + urlRequset);

            if(listener == null){
                listener = new HttpEventListener("default",false) {
                };
            }
            OkHttpClient.Builder clientBuilder = client.newBuilder().eventListener(listener);
            clientBuilder
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS);

            if (dispatcherExecutor != null) {
                Dispatcher dispatcher = new Dispatcher(dispatcherExecutor);
                clientBuilder.dispatcher(dispatcher);
            }

            if (dns != null) {
                clientBuilder.dns(dns);
            }
            OkHttpClient newClient = clientBuilder.build();

            Request request = new Request.Builder()
                    .url(urlRequset).build();
            return newClient.newCall(request);

    }

    /**
     * Queues a POST and, on an IOException, starts a fresh POST with a new callback until the
     * attempt limit; results reach cb on the dispatcher's thread.
     */
    public void postWithRetry(String url, String body, HttpCallback cb) {

        // A new Callback per attempt makes it a unique key in pendingCalls.
        Callback requestCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Removed before deciding whether to retry, so the failed attempt leaves no entry
                // behind.
                pendingCalls.remove(this); // 移除已完成的请求
                // With maxRetries 3, retryCount 0 and 1 retry and 2 reports the error. With 0 or 1
                // the first failure is final. The counter resets only after the final failure.
                if (retryCount + 1 < maxRetries) {
                    // The retry goes through postBody again, so it gets a new per-call client; it
                    // is issued before the shared counter is incremented.
                    postWithRetry(url, body, cb);
                    incrementRetryCount(HttpClient.this);
                } else {
                    if (cb != null) {
                        cb.onError(0, e.getMessage());
                    }
                    retryCount = 0;
                    VIULogger.water(8, getTag(), "Report onError:" + e.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The record has to be read before the remove below; its timestamp is the
                // wall-clock time this attempt was queued.
                RequestRecord requestRecord = pendingCalls.get(this);
                long timetamp = requestRecord.timestamp;
                pendingCalls.remove(this); // 移除已完成的请求

                String result = "";
                try {
                    // The body is read fully into a string; a read failure leaves result empty and
                    // the status code still decides which callback runs.
                    result = response.body().string();
                } catch (IOException ignored) {
                }
                Log.e(getTag(), "onResponse: " + result);

                if (response.isSuccessful()) {
                    if (cb != null) {
                        // Unlike getAsync, the second argument here is the absolute enqueue time
                        // in milliseconds, not an elapsed delay.
                        cb.onSuccess(result, timetamp);
                    }
                } else {
                    if (cb != null) {
                        // Non-2xx statuses are not retried; cb gets the status code and the body
                        // text.
                        cb.onError(response.code(), result);
                    }
                }
            }
        };



        // The same cb listener is passed on every attempt; with no cb, postBody installs the
        // default listener.
        Call call = postBody(url, body, cb == null ? null : cb.getEventListener());
        if (call == null) {
            return;
        }
        // The counter and id advance only once a call exists, so an empty url consumes no id.
        requestCount++;
        String requestId = "http_post_" + requestCount;
        // The record must be stored before enqueue, because the callback may run on another thread
        // as soon as the call is queued and onResponse reads this entry.
        pendingCalls.put(requestCallback, new RequestRecord(requestId, System.currentTimeMillis()));
        call.enqueue(requestCallback); // 使用 enqueue 异步执行，并为每个请求创建新的 Callback 实例 其内部使用线程池
    }


    /**
     * Queues a GET and retries on IOException with the same bound as postWithRetry but without
     * pendingCalls; onSuccess receives the delay measured from this attempt's start.
     */
    public void getAsync(final String url, final Map<String,String> params,final HttpCallback cb) {
        if (TextUtils.isEmpty(url)) {
            VIULogger.water(Log.ERROR, TAG, "address null , request error");
            return;
        }
        // Taken per attempt, so each retry measures its own delay.
        final long startTime = System.currentTimeMillis();


        Call call = buildGetCall(url, params,cb == null ? null : cb.getEventListener());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                // Same test as retryCount + 1 < maxRetries in postWithRetry; the new attempt is
                // started before the counter is bumped.
                if (retryCount < maxRetries - 1) {
                    getAsync(url, params, cb); // 重试
                    incrementRetryCount(HttpClient.this);
                } else {
                    if (cb != null) {
                        cb.onError(0, exception.getMessage());
                    }
                    retryCount = 0;
                    VIULogger.water(8, getTag(), "Report onError:" + exception.toString());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result = "";
                try {
                    result = response.body().string();
                } catch (IOException ignored) {
                }

                boolean isSuccess = response.isSuccessful();
                // Measured after the body has been read, so it includes download time; e.g. start
                // 1000 and now 1250 gives 250.
                long requestDelayMillis = System.currentTimeMillis() - startTime;
                if(isSuccess){
                    if(cb != null){
                        cb.onSuccess(result,requestDelayMillis);
                    }
                }else{
                    if(cb != null){
                        cb.onError(response.code(),result);
                    }
                }

                // 关闭响应 释放资源
                response.close();
            }
        });
    }
    /**
     * 同步发起 GET 请求，发生 IO 异常时按最大重试次数重试
     */
    public void getSyncWithRetry(final String url, final Map<String,String> params,final HttpCallback cb) {
        if (TextUtils.isEmpty(url)){
            VIULogger.water(Log.ERROR, TAG, "address null , request error");
            return;
        }
        try {
            final long startTime = System.currentTimeMillis();
            Call call = buildGetCall(url,params, cb == null ? null : cb.getEventListener());
            // execute blocks the calling thread until a response or an IOException; retries also
            // run on this thread through recursion.
            Response response = call.execute();
            if (response != null && response.isSuccessful() ) {
                if(cb != null){
                    long requestDelayMillis = System.currentTimeMillis() - startTime;
                    cb.onSuccess(response.body().string(), requestDelayMillis);
                }
            } else {
                if(cb != null){
                    // Non-2xx responses are reported with their status and a fixed message and are
                    // not retried.
                    cb.onError(response.code(), "rsp code error");
                }
            }

            if (response != null) {
                // 关闭响应 释放资源
                response.close();
            }

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException, such as Request.Builder rejecting a malformed url, is
            // reported at once with no retry.
            e.printStackTrace();
            if (cb != null) {
                cb.onError(0, e.getMessage());
            }
            retryCount = 0;
            VIULogger.water(8, TAG, "Report onError:" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            if (retryCount < maxRetries - 1) {
                // Unlike the async methods, the counter is bumped before the next attempt, and
                // each retry adds one stack frame.
                retryCount++;
                getSyncWithRetry(url, params, cb); // 重试
            } else {
                if (cb != null) {
                    cb.onError(0, e.getMessage());
                }
                retryCount = 0;
                VIULogger.water(8, TAG, "Report onError:" + e.toString());
            }
        }

    }

    public static String getTag() {
        return TAG;
    }


    public static ConcurrentHashMap getPendingCalls(HttpClient httpClient) {
        return httpClient.pendingCalls;
    }

    public static int getRetryCount(HttpClient httpClient) {
        return httpClient.retryCount;
    }

    /**
     * Post-increment: it returns the count before adding one, e.g. it returns 2 while the field
     * becomes 3; the callers ignore the result.
     */
    public static int incrementRetryCount(HttpClient httpClient) {
        return httpClient.retryCount++;
    }

    public static int getMaxRetries(HttpClient httpClient) {
        return httpClient.maxRetries;
    }



    /**
     * Holds the time one postWithRetry attempt was queued; onResponse hands it to cb.onSuccess.
     */
    public class RequestRecord {
        public long timestamp;

        public RequestRecord(String requestId, long timestamp) {
            this.timestamp = timestamp;
        }
    }
    /**
     * Collects settings for HttpClient; each setter returns the builder for chaining, and build
     * passes it to the constructor, which copies the current values.
     */
    public static class HttpClientBuilder {

        private ExecutorService executor;
        private Dns dns;
        private int retries = 0;
        /**
         * Default of 5 seconds for both connect and read timeouts.
         */
        private int timeoutSeconds = 5;

        public static int getRetries(HttpClientBuilder builder) {
            return builder.retries;
        }

        public static int getTimeoutSeconds(HttpClientBuilder builder) {
            return builder.timeoutSeconds;
        }

        public static ExecutorService getExecutor(HttpClientBuilder builder) {
            return builder.executor;
        }

        public static Dns getDns(HttpClientBuilder builder) {
            return builder.dns;
        }

        public HttpClientBuilder setRetries(int retries) {
            this.retries = retries;
            return this;
        }


        public HttpClientBuilder setTimeoutSeconds(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
            return this;
        }

        public HttpClientBuilder setExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public HttpClientBuilder setDns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
