/*
 * Turns each queued event JSON into a full analytics report on a background HandlerThread and
 * posts it over HTTPS. For message code 1 it adds a date, the context params and extras, a device
 * id, device and location fields, the app version, a user type and the beta flag. It then sends
 * the body synchronously with OkHttp and logs the response text. Device, app version and user type
 * are computed once and cached in the shared ReportContext, and the HTTP clients are built once
 * into the static HttpClients fields. Messages are handled one at a time on that thread, so the
 * blocking network call stays off the caller's thread.
 */
package com.telderex.micro.report;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.telderex.micro.lifecycle.AppLaunchTracker;
import com.telderex.micro.stats.CounterStore;
import com.telderex.micro.log.AnalyticsLogger;
import com.telderex.micro.util.JsonUtils;
import com.telderex.micro.prefs.PrefsManager;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ReportHandler implements Handler.Callback {
    public ReportContext context;
    public Handler handler;

    public ReportHandler(ReportContext context) {
        this.context = context;
        // Each instance starts its own named HandlerThread. The Handler is bound to that thread's
        // Looper with this object as its callback, so handleMessage runs there in queue order.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("sdk-analytics-report");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), this);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages with any other code are skipped but are still reported as handled by the final
        // return true.
        if (message.what == 1) {
            JSONObject body = (JSONObject) message.obj;
            // optLong yields 0 when timestamp is absent, which formats as the epoch.
            long timestamp = body.optLong("timestamp");

            // A new SimpleDateFormat is made per message, since that class is not thread-safe and
            // must not be shared.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            JsonUtils.put(body, "date", format.format(new Date(timestamp)));

            Map<String, Object> params = context.params;
            // The uuid is loaded from preferences once and then cached in params. A missing value
            // becomes an empty string and is cached as well, so this context does not pick up a
            // uuid stored later.
            if (!params.containsKey("uuid")) {
                String uuid = PrefsManager.getInstance().preferences.getString("uuid", "");
                params.put("uuid", uuid);
            }

            // Every params and extras entry is copied onto the top level of the body, beside the
            // event fields.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                JsonUtils.put(body, entry.getKey(), entry.getValue());
            }

            for (Map.Entry<String, Object> entry : context.extras.entrySet()) {
                JsonUtils.put(body, entry.getKey(), entry.getValue());
            }

            DeviceInfo device = context.device;
            // Computed only for the first report of this context and then reused through
            // context.device.
            if (device == null) {
                // Pseudo device id: digits from build property lengths, combined with the serial
                String code = "35" + Build.BOARD.length() % 10;
                code = code + Build.BRAND.length() % 10;
                code = code + Build.CPU_ABI.length() % 10;
                code = code + Build.DEVICE.length() % 10;
                code = code + Build.DISPLAY.length() % 10;
                code = code + Build.HOST.length() % 10;
                code = code + Build.ID.length() % 10;
                code = code + Build.MANUFACTURER.length() % 10;
                code = code + Build.MODEL.length() % 10;
                code = code + Build.PRODUCT.length() % 10;
                code = code + Build.TAGS.length() % 10;
                code = code + Build.TYPE.length() % 10;
                code = code + Build.USER.length() % 10;

                String deviceId;
                try {
                    // SERIAL is read by reflection, so a missing field or a null value lands in
                    // the catch, and the fixed second half is used there. The int hash codes are
                    // sign-extended into the two longs that UUID takes.
                    String serial = android.os.Build.class.getField("SERIAL").get(null).toString();
                    deviceId = new UUID(code.hashCode(), serial.hashCode()).toString();
                } catch (Exception e) {
                    deviceId = new UUID(code.hashCode(), -905839116).toString();
                }
                String brand = Build.BRAND;
                String model = Build.MODEL;
                String sysVersion = Build.VERSION.RELEASE;
                device = new DeviceInfo(deviceId);
                context.device = device;
            }

            // Brand, model and system version are read from Build on every report. Only the id is
            // cached.
            JsonUtils.put(body, "device_id", device.deviceId);
            JsonUtils.put(body, "device_brand", Build.BRAND);
            JsonUtils.put(body, "device_model", Build.MODEL);
            JsonUtils.put(body, "system", "Android");
            JsonUtils.put(body, "system_version", Build.VERSION.RELEASE);
            // Location and ISP values are copied as they stand and may be null if nothing has set
            // them.
            JsonUtils.put(body, "isp", context.isp);
            JsonUtils.put(body, "country", context.country);
            JsonUtils.put(body, "province", context.province);
            JsonUtils.put(body, "city", context.city);

            String appVersion = context.appVersion;
            // The version is looked up from the stored application's package manager. If the
            // package is not found, appVersion stays null and the lookup is tried again on the
            // next report.
            if (appVersion == null) {
                PackageManager packageManager = AppLaunchTracker.getApplication().getPackageManager();
                PackageInfo packageInfo = null;
                try {
                    packageInfo = packageManager.getPackageInfo(AppLaunchTracker.getApplication().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (packageInfo != null) {
                    context.appVersion = packageInfo.versionName;

                    if (Build.VERSION.SDK_INT >= 28) {
                        long longVersionCode = packageInfo.getLongVersionCode();
                    }
                }
                appVersion = context.appVersion;
            }
            JsonUtils.put(body, "app_version", appVersion);

            JsonUtils.put(body, "app_type", "Android");

            int userType = context.userType;
            // A userType of 0 means undecided. It becomes 2 when either stored total exceeds 1 and
            // 1 otherwise, and then stays cached. Example: a create total of 1 and a launch total
            // of 2 give 2, while both at 1 give 1.
            if (userType == 0) {
                int totalAppCreateCount = CounterStore.get("key_app_create_total");
                int totalMainLaunchCount = CounterStore.get("key_main_launch_total");

                if (totalAppCreateCount > 1 || totalMainLaunchCount > 1) {
                    userType = 2;
                } else {
                    userType = 1;
                }

                context.userType = userType;
            }
            JsonUtils.put(body, "user_type", userType);

            JsonUtils.put(body, "in_beta", context.inBeta ? 1 : 0);

            String jsonData = body.toString();

            AnalyticsLogger.log("NetworkReport", "Analytics Report, JSON=" + jsonData);

            // Create Http Client
            if (HttpClients.client == null) {
                // Keeps at most one idle connection, for 20 ms after use. Connect and read each
                // time out after 6 seconds.
                HttpClients.client = new OkHttpClient.Builder().connectionPool(
                        new ConnectionPool(1, 20, TimeUnit.MILLISECONDS))
                        .readTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                        .connectTimeout(6 * 1000, TimeUnit.MILLISECONDS)
                        .build();
            }
            OkHttpClient httpClient = HttpClients.client;

            // SSL
            if (HttpClients.insecureClient == null) {
                // The TLS variant copies the plain client's pool and timeouts through newBuilder
                // and sets a socket factory backed by HttpClients.trustManagers. A failure leaves
                // insecureClient null, so setup is tried again on the next report.
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, HttpClients.trustManagers,
                            new SecureRandom());
                    final SSLSocketFactory ssf = sslContext.getSocketFactory();
                    HttpClients.insecureClient = httpClient.newBuilder()
                            .sslSocketFactory(ssf,
                                    (X509TrustManager) HttpClients.trustManagers[0])
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the SSL setup above failed, the plain client is used instead.
            OkHttpClient secureClient = HttpClients.insecureClient != null
                    ? HttpClients.insecureClient : httpClient;

            MediaType type = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(type, jsonData);

            Request request = new Request.Builder()
                    .url("https://report.analytics.example:18114/v1/stats/app")
                    .post(requestBody)
                    .build();

            Response response = null;
            String responseBody = null;
            try {
                // execute blocks this handler thread for up to the timeouts. An IOException leaves
                // response null, and the report is dropped, not retried.
                response = secureClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The body is read only for successful status codes, and close runs on every response
            // obtained. responseBody stays null after a failed call or an error status, and that
            // null is what gets logged.
            if (response != null && response.isSuccessful()) {
                try {
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (response != null) {
                response.close();
            }

            AnalyticsLogger.log("NetworkReport", "HttpRequest: responseBody=" + responseBody);
        }

        return true;
    }
}
