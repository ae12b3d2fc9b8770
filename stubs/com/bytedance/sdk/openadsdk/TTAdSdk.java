// Stand-in for the Pangle ad SDK (ad service not served): init answers on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    private static TTAdManager adManager;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final TTAdConfig config, final InitCallback callback) {
        adManager = TextUtils.isEmpty(config.appId) ? null : new TTAdManager();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adManager != null) {
                    callback.success();
                } else {
                    callback.fail(4000, "appId is empty");
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
