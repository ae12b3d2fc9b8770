/*
 * Keeps one shared instance: its cached thread pool runs every request and its main-looper Handler
 * delivers the outcome. get and the raw-bytes post append the URL-encoded params to the query
 * string, while the form post sends them as the body. All three end in request, which sets the
 * headers, writes any body and reads the reply as UTF-8 for a 2xx status. Any other status, or any
 * exception, becomes a failure message. Exactly one callback method runs per request, and none
 * runs when the callback is null.
 */
package com.game.usdk.xutils.http.net;

import android.os.Handler;
import android.os.Looper;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP for the SDK: requests run on a background thread and the callback runs on the main thread
 * with the body of a 2xx reply (onSuccess) or the reason of the failure (onFailure).
 */
public class NetworkUtils {
    private static final int TIMEOUT = 15000;
    private static NetworkUtils instance;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkUtils getInstance() {
        if (instance == null) {
            instance = new NetworkUtils();
        }
        return instance;
    }

    public void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        String query = encode(params);
        // Appends with & when the url already has a query: "a?x=1" plus "y=2" gives "a?x=1&y=2".
        // Null or empty params leave the url unchanged.
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        request("GET", fullUrl, headers, null, null, callback);
    }

    public void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        // The form body is the encoded params in UTF-8. With null params it is an empty array,
        // which is not null, so output is still enabled and the Content-Type is still set.
        request("POST", url, headers, encode(params).getBytes(java.nio.charset.StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded", callback);
    }

    /**
     * Posts raw bytes; the params go into the query string.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params, byte[] bytes, NetworkCallback callback) {
        String query = encode(params);
        String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        request("POST", fullUrl, headers, bytes, "application/octet-stream", callback);
    }

    private void request(final String method, final String url, final Map<String, String> headers,
                         final byte[] body, final String contentType, final NetworkCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                HttpURLConnection conn = null;
                try {
                    LoggerU.d(method + " " + url);
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null) {
                        conn.setDoOutput(true);
                        // Set after the caller's headers, so it replaces any Content-Type they
                        // passed.
                        conn.setRequestProperty("Content-Type", contentType);
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    int status = conn.getResponseCode();
                    // Integer division groups the statuses, so 200 to 299 count as success. For
                    // example, 204 / 100 is 2, while 404 / 100 is 4 and becomes "http status 404".
                    if (status / 100 == 2) {
                        result = read(conn.getInputStream());
                    } else {
                        error = "http status " + status;
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into "null", so error is never null
                    // after an exception and a failure is never reported as success.
                    error = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String finalResult = result;
                final String finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // Only error decides the branch, so a 2xx reply with an empty body still
                        // reaches onSuccess, with "".
                        if (finalError == null) {
                            callback.onSuccess(finalResult);
                        } else {
                            callback.onFailure(finalError);
                        }
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are encoded separately, and a null value becomes empty. For
                // example, a: "x y" and b: null give "a=x+y&b=", in the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a standard charset on every Java platform, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
