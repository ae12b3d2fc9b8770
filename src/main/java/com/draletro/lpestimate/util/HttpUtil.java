/*
 * Performs a blocking HTTP GET with 10-second connect and read timeouts and returns the body as
 * text. Every failure becomes null plus a warning in the log, so callers only check for null.
 */
package com.draletro.lpestimate.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    private static final int TIMEOUT_MS = 10000;

    /**
     * Plain GET; returns the body as UTF-8 text on HTTP 200 and null on any other status or error.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("GET");
            // Any status other than 200, including 204 or 206, yields null and the body is never
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.warn("HttpUtil", "GET " + url + " -> " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.warn("HttpUtil", "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return and the exception path.
                connection.disconnect();
            }
        }
    }
}
