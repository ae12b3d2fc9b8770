/*
 * Sends one signed release request outside the game flow, using its own short-lived okhttp client
 * rather than the SDK's HttpClient. Data flows from the union host lookup for the access key,
 * through the JSON body and the V3 query, to an asynchronous post. The optional listener then gets
 * the outcome. Each early exit, such as no host or a failure while building or signing, passes -1
 * to the listener and sends nothing. Nothing is stored between calls: every call reads the config,
 * builds a client and signs again.
 */
package com.draletro.core.debug;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.CloudConfigManager;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.utils.CommonUtils;
import com.draletro.core.utils.SignatureUtils;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.config.UnionNetApi;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Ends a session left on the server by an earlier run (debug keys 2024 / 2026): a union release
 * of that uuid, game and flow, signed (V3) with the given access key and secret, sent to the union
 * address the cloud config gives for the access key.
 */
public class ForceQuitRelease {
    private static final String TAG = "ForceQuitRelease";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void release(int uuid, int gid, String flowId, String appId, String bizId,
                               String accessKey, String accessKeySecret) {
        // Same as releaseWithListener with no listener, so the result appears only in the log.
        releaseWithListener(uuid, gid, flowId, appId, bizId, accessKey, accessKeySecret, null);
    }

    /** The listener gets the release's ret code (0: released) and message; -1 when not sent. */
    public static void releaseWithListener(int uuid, int gid, String flowId, String appId, String bizId,
                                           String accessKey, String accessKeySecret,
                                           final OnForceQuitListener listener) {
        // The host is looked up on every call, so a config update between two calls changes the
        // target host.
        String host = findUnionHost(accessKey);
        if (host == null || host.isEmpty()) {
            VIULogger.water(VIULogger.ERROR, TAG, "no union address for the access key");
            notify(listener, -1, "no union address");
            return;
        }
        String body;
        // The release path is appended to the host here and also signed below, so the two must be
        // the same path or the signature will not match the request.
        String url = "http://" + host + UnionNetApi.getInstance().getReleasePath();
        try {
            JSONObject json = new JSONObject();
            json.put("uuid", uuid);
            json.put("ugid", gid);
            json.put("flow_id", flowId);
            // Type 1 is the value PrepareAreaStatus.sendUnionRelease sends when it kicks off the
            // current game.
            json.put("type", 1);
            body = json.toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("AppId", appId);
            params.put("BizId", bizId);
            params.put("AccessKey", accessKey);
            params.put("Version", "2020-11-01");
            // Millisecond timestamp and a fresh nonce, so each call carries a new signature.
            params.put("Timestamp", System.currentTimeMillis() + "");
            params.put("SignatureVersion", "1.1");
            params.put("Format", "JSON");
            params.put("SignatureNonce", CommonUtils.createNonce());
            params.put("SignatureMethod", "HMAC-SHA1");
            url += "?" + SignatureUtils.sign(params, body, accessKeySecret, UnionNetApi.getInstance().getReleasePath());
        } catch (Exception e) {
            notify(listener, -1, e.toString());
            return;
        }
        VIULogger.water(8, TAG, "force quit release, url:" + url + ", body:" + body);
        // A new client per call, with 5-second connect and read limits. It sets no HybridDns, so
        // address order comes from okhttp's default system resolver.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        // enqueue returns at once. The callbacks below run on an okhttp worker thread, so the
        // listener must not assume it is on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                VIULogger.water(VIULogger.ERROR, TAG, "force quit release failed: " + e);
                ForceQuitRelease.notify(listener, -1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it. A missing body is treated as empty
                // text.
                String text = response.body() != null ? response.body().string() : "";
                // Worked cases: HTTP 200 with ret {code 3, msg "x"} gives 3 and "x". HTTP 200
                // without ret gives 0 and the raw text. HTTP 502 with text that is not JSON gives
                // 502 and that text.
                int code = response.isSuccessful() ? 0 : response.code();
                String msg = text;
                try {
                    JSONObject ret = new JSONObject(text).optJSONObject("ret");
                    if (ret != null) {
                        code = ret.optInt("code", code);
                        msg = ret.optString("msg", text);
                    }
                } catch (Exception ignored) {
                    // not JSON: the HTTP status decides
                }
                VIULogger.water(8, TAG, "force quit release result:" + code + "," + msg);
                ForceQuitRelease.notify(listener, code, msg);
            }
        });
    }

    private static void notify(OnForceQuitListener listener, int code, String msg) {
        if (listener != null) {
            listener.onForceQuit(code, msg);
        }
    }

    /** The union address configured for accessKey: current config, else the stored one. */
    private static String findUnionHost(String accessKey) {
        // The stored config is read only when there is no current one. A current config with no
        // entry for the key does not fall back to the stored config.
        CloudJsonEntity config = CloudConfigCenter.getInstance().getConfig();
        if (config == null) {
            config = CloudConfigManager.readLocalConfig();
        }
        if (config != null && config.getBody() != null && config.getBody().getAddress() != null) {
            List<CloudJsonEntity.BodyBean.AddressBean> list = config.getBody().getAddress();
            for (CloudJsonEntity.BodyBean.AddressBean bean : list) {
                // The first exact, case-sensitive match wins. A null access key never matches, so
                // the method then returns null.
                if (bean != null && accessKey != null && accessKey.equals(bean.getAccessKey())) {
                    return bean.getUnion_url();
                }
            }
        }
        return null;
    }
}
