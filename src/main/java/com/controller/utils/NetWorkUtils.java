/*
 * Sends GET requests through one shared OkHttp client with 10-second connect and read timeouts. A
 * failed request is retried up to maxReTryTime more times before giving up, and both network
 * errors and non-2xx responses count as failures. Each retry is a fresh enqueue made from OkHttp's
 * callback thread. Results are posted to the main looper, so onSuccess and onRetryError always run
 * on the main thread.
 */
package com.controller.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Asynchronous GET with a bounded number of retries; answers on the main thread. */
public class NetWorkUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private final int maxReTryTime;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetWorkUtils(Builder builder) {
        this.maxReTryTime = builder.maxReTryTime;
    }

    public void httpGetAysnc(String url, OnNetCallBack callBack) {
        request(url, callBack, 0);
    }

    /**
     * tried counts the retries already made: with maxReTryTime 2, a request that keeps failing is
     * sent with tried 0, 1 and 2, then onRetryError is called.
     */
    private void request(final String url, final OnNetCallBack callBack, final int tried) {
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(url, callBack, tried, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, before posting, because reading it
                // is network I/O; a missing body becomes "".
                final String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    fail(url, callBack, tried, "http " + response.code() + " " + body);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(body);
                    }
                });
            }
        });
    }

    private void fail(String url, final OnNetCallBack callBack, int tried, final String msg) {
        // Retries go out at once with no delay, and only the last failure's message reaches the
        // callback.
        if (tried < maxReTryTime) {
            request(url, callBack, tried + 1);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onRetryError(msg);
            }
        });
    }

    public static class Builder {
        /**
         * Left unset it is 0, which means one attempt and no retries.
         */
        private int maxReTryTime;

        public Builder setMaxReTryTime(int maxReTryTime) {
            this.maxReTryTime = maxReTryTime;
            return this;
        }

        public NetWorkUtils build() {
            return new NetWorkUtils(this);
        }
    }
}
