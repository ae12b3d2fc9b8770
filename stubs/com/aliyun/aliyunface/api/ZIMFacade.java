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
 * (system error) so the caller goes on to ask its server for the result.
 */
public class ZIMFacade {
    public static final int CODE_SYSTEM_ERROR = 1001;

    private static Context appContext;
    private final Context context;

    ZIMFacade(Context context) {
        this.context = context;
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

    public void verify(final String certifyId, boolean useMsgBox, final ZIMCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ZIMResponse response = new ZIMResponse();
                response.code = CODE_SYSTEM_ERROR;
                response.msg = "no face verification engine";
                response.reason = "face SDK not available (certifyId " + certifyId + ")";
                response.deviceToken = "";
                if (callback != null) {
                    callback.response(response);
                }
            }
        });
    }
}
