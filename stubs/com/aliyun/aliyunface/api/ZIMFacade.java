// Stand-in for the face-verification SDK (com.aliyun.aliyunface.api, not served): the face SDK entry.
package com.aliyun.aliyunface.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Plain stand-in: install keeps the context, getMetaInfos describes this device as JSON, and
 * verify, having no camera liveness engine here, answers on the main thread with code 1001
 * (system error) so the caller goes on to ask its server for the result, or with 1000 (verified)
 * once a test says the user passes ({@link #setUserPassesVerification}).
 */
public class ZIMFacade {
    public static final int CODE_VERIFIED = 1000;
    public static final int CODE_SYSTEM_ERROR = 1001;

    private static Context appContext;
    private static volatile boolean userPassesVerification;
    private final Context context;

    ZIMFacade(Context context) {
        this.context = context;
    }

    /** Only a test's own call sets this: the user in front of the camera passes the next verifications. */
    public static void setUserPassesVerification(boolean passes) {
        userPassesVerification = passes;
    }

    public static void install(Context context) {
        appContext = context.getApplicationContext();
    }

    public static String getMetaInfos(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceType", "android");
            json.put("deviceModel", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("appName", context.getPackageName());
            json.put("installed", appContext != null);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    /**
     * No camera page opens and useMsgBox is ignored, so the answer depends on the test flag alone,
     * while the Aliyun face SDK runs its liveness check in its own page before it calls back.
     */
    public void verify(final String certifyId, boolean useMsgBox, final ZIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ZIMResponse response = new ZIMResponse();
                response.code = userPassesVerification ? CODE_VERIFIED : CODE_SYSTEM_ERROR;
                response.msg = userPassesVerification ? "verified" : "no face verification engine";
                response.reason = userPassesVerification ? "verified (certifyId " + certifyId + ")"
                        : "face SDK not available (certifyId " + certifyId + ")";
                response.deviceToken = "";
                if (callback != null) {
                    callback.response(response);
                }
            }
        });
    }
}
