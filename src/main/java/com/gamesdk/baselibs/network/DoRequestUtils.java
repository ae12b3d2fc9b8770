/*
 * Runs one form-encoded HTTP POST per call on a shared cached thread pool and returns the parsed
 * JSON reply through DataCallback on the main thread. request() may first put a loading dialog on
 * the main thread. The worker then calls post() and parses its text. It posts one runnable that
 * dismisses the dialog and calls exactly one callback method. Any exception becomes the same fixed
 * error text: an empty URL, a non-200 status, an I/O failure or a body that is not JSON.
 */
package com.gamesdk.baselibs.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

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
 * Sends a request as an HTTP POST of its parameters (form-encoded strings) off the main thread
 * and gives the JSON reply, or an error text, to the callback on the main thread. A loading
 * dialog shows meanwhile when the model asks for one and the context is a running activity.
 */
public class DoRequestUtils {

    /**
     * Used for both the connect and the read timeout; the read timeout bounds each blocking read,
     * not the whole transfer.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final int SHORT_TIMEOUT_MS = 5000;
    /**
     * A cached pool reuses idle threads and makes a new one otherwise, so concurrent requests do
     * not wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void doRequest(Context context, DataCallback<JSONObject> callback, RequestModel model) {
        request(context, callback, model, TIMEOUT_MS);
    }

    public static void doRequestWithShortTimeout(Context context, DataCallback<JSONObject> callback, RequestModel model) {
        request(context, callback, model, SHORT_TIMEOUT_MS);
    }

    private static void request(final Context context, final DataCallback<JSONObject> callback, final RequestModel model, final int timeout) {
        // A one-element array lets the anonymous runnables set and later read the same dialog
        // reference; it stays null when no dialog was shown.
        final SDKProgressDialog[] dialog = new SDKProgressDialog[1];
        if (model.isShowLoading() && context instanceof Activity) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Activity activity = (Activity) context;
                    // Checked when the runnable actually runs, since a posted show can run after
                    // the activity has begun finishing.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dialog[0] = new SDKProgressDialog(activity);
                        dialog[0].show();
                    }
                }
            });
        }
        // The show was handed to runOnMain before this point, so on the main queue it always runs
        // before the dismiss that the worker posts later.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // post() throws on any failure and a non-JSON body makes the constructor
                    // throw, so result is non-null only when the whole request succeeded.
                    result = new JSONObject(post(model.getUrl(), model.getParams(), timeout));
                } catch (Exception e) {
                    Logger.e("request " + model.getUrl() + " failed: " + e);
                    error = "网络异常，请稍后重试";
                }
                final JSONObject finalResult = result;
                final String finalError = error;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing is wrapped because the activity's window may be gone when the
                        // reply arrives, and a failure there must not keep the callback from
                        // running.
                        if (dialog[0] != null && dialog[0].isShowing()) {
                            try {
                                dialog[0].dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                        // With a null callback the dialog still closes and the reply is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (finalResult != null) {
                            callback.callbackSuccess(finalResult);
                        } else {
                            callback.callbackError(finalError);
                        }
                    }
                });
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, so a dialog requested from the UI shows
        // before the worker starts; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Builds the body from key=value pairs joined by '&', with each side URL-encoded as UTF-8 and
     * values turned to text by String.valueOf, so a null value is sent as null. For example {a: 1,
     * b: "x y"} gives a=1&b=x+y, in the map's iteration order.
     */
    private static String post(String url, Map<String, ?> params, int timeout) throws Exception {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("empty url");
        }
        StringBuilder body = new StringBuilder();
        // A null map sends an empty body.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        Logger.d("request " + url + " params:" + body);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only 200 counts as success; other 2xx codes such as 204 also throw here.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("http " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                buffer.write(buf, 0, n);
            }
            in.close();
            String response = buffer.toString("UTF-8");
            Logger.d("response " + url + ": " + response);
            return response;
        } finally {
            // Releases the connection on every path, including when the status check throws.
            conn.disconnect();
        }
    }
}
