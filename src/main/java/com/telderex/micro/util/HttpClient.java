/*
 * Performs a blocking HTTP GET through a shared OkHttp client and returns the body as text. It
 * returns null on any network error, non-2xx status or unreadable body. The client is built on
 * first use with 6-second connect and read timeouts.
 */
package com.telderex.micro.util;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @FileName: com.telderex.micro.util.HttpClient
 * @Description: okhttp请求封装
 */

public class HttpClient {

    public static TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            throw new IllegalStateException("Should never be called");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            // nothing, accept any issuer
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    public static volatile OkHttpClient client;

    public static String fetchString(String url) {
        // This check takes no lock, so two threads may each build a client; the last write wins
        // and both calls still complete.
        if (client == null) {
            // A pool of zero idle connections kept for 1 ms means connections are not reused
            // between calls.
            client = new OkHttpClient.Builder().connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                    .readTimeout(6000, TimeUnit.MILLISECONDS)
                    .connectTimeout(6000,TimeUnit.MILLISECONDS)
                    .build();
        }
        // Reads the volatile field once, so this call uses a single client throughout.
        OkHttpClient mClient = client;
        Request request = new Request.Builder().url(url).get().build();
        Call call = mClient.newCall(request);
        Response response = null;
        try {
            // Blocks the calling thread until a response arrives or a timeout occurs; failures are
            // printed and leave response null.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null && response.isSuccessful()) {
            try {
                if (response.body() != null) {
                    String string = response.body().string();
                    return string;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
