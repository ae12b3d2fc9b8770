/*
 * Calls the face-verification endpoints for the face screens and turns each JSON reply into an
 * ICallback result. Every request starts from userParams (login account, stored app_pst, fixed SDK
 * version), adds its own fields, and goes through request, which looks up the URL by key in
 * UrlManager. The certify-id and result calls encrypt the id card and name with EncUtil. Network
 * errors are passed to onFail as the library's error text, and dataReport only logs its reply.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.EncUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.json.JSONObject;

/**
 * The server side of face verification for the face screens (cynono FaceRecognitionManager):
 * the certify id to start a verification, its result, start/end reports and the help text.
 * Answers are {"code":1,"data":{...}} on success; anything else fails with the server's msg.
 */
public class FaceRecognitionNetworkManager {

    private static FaceRecognitionNetworkManager instance;

    private FaceRecognitionNetworkManager() {
    }

    public static FaceRecognitionNetworkManager getInstance() {
        if (instance == null) {
            synchronized (FaceRecognitionNetworkManager.class) {
                if (instance == null) {
                    instance = new FaceRecognitionNetworkManager();
                }
            }
        }
        return instance;
    }

    /**
     * callback is used without a null check, so callers must pass one.
     */
    public void requestCertifyId(final Context context, String id, String name, String metaInfo, final ICallback<String> callback) {
        Bundle params = userParams(context);
        params.putString("idcard", EncUtil.enc(id));
        params.putString("name", EncUtil.enc(name));
        params.putString("meta_info", metaInfo);
        request(context, "URL_FACE_CERTIFY_ID", params, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (result != null && result.optInt("code") == 1 && data != null) {
                    // optString gives "" when certify_id is missing, and that still counts as
                    // success.
                    callback.onSuccess(data.optString("certify_id"));
                } else {
                    // Fails with the server's msg, or with a local string resource when msg is
                    // empty.
                    callback.onFail(message(context, result, "SDK_RECOGNITION_CERTIFY_ID_FAIL"));
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFail(error);
            }
        });
    }

    public void requestRecognitionResult(final Context context, String id, String name, String type, String metaInfo,
                                         String certifyId, String identifyStatus, final ICallback<RecognitionResult> callback) {
        Bundle params = userParams(context);
        params.putString("idcard", EncUtil.enc(id));
        params.putString("name", EncUtil.enc(name));
        params.putString("face_type", type);
        params.putString("meta_info", metaInfo);
        params.putString("certify_id", certifyId);
        params.putString("identify_status", identifyStatus);
        request(context, "URL_FACE_RECOGNITION_RESULT", params, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (result != null && result.optInt("code") == 1 && data != null) {
                    // The inner data code and msg are the verification outcome, with -1 marking a
                    // missing code. The outer code only says the request itself worked.
                    callback.onSuccess(new RecognitionResult(data.optInt("code", -1), data.optString("msg")));
                } else {
                    callback.onFail(message(context, result, "SDK_RECOGNITION_CERTIFY_RESULT_FAIL"));
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * @param isStart 1 when a verification starts, 0 when it ended without passing
     */
    public void dataReport(Context context, int isStart, String type) {
        // Unlike the other calls, a null context returns early here.
        if (context == null) {
            return;
        }
        Bundle params = userParams(context);
        // Sent as text, so isStart 1 gives "1".
        params.putString("face_status", "" + isStart);
        params.putString("face_type", type);
        request(context, "URL_FACE_DATA_REPORT", params, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                Logger.d("face dataReport: " + result);
            }

            @Override
            public void callbackError(String error) {
                Logger.w("face dataReport failed: " + error);
            }
        });
    }

    public void requestHelp(final Context context, final ICallback<String> callback) {
        request(context, "URL_FACE_HELP", userParams(context), new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (result != null && result.optInt("code") == 1 && data != null) {
                    callback.onSuccess(data.optString("content"));
                } else {
                    // Unlike the other calls, help has no local fallback text, so a missing msg
                    // fails with an empty string.
                    callback.onFail(result == null ? "" : result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFail(error);
            }
        });
    }

    private Bundle userParams(Context context) {
        Bundle params = new Bundle();
        params.putString("login_account", "" + UserInformation.getInstance().getmUser().getLogin_account());
        // Read from app preferences; empty when never stored.
        params.putString("app_pst", ApplicationPrefUtils.getString(context, "app_pst", ""));
        params.putString("sdk_version", "4.5.1");
        return params;
    }

    private void request(Context context, String urlKey, Bundle params, DataCallback<JSONObject> callback) {
        RequestModel requestModel = new RequestModel(UrlManager.getInstance().getUrlByName(urlKey), context,
                new HttpRequestEntity(params));
        DoRequestUtils.doRequest(context, callback, requestModel);
    }

    /**
     * Uses the server msg when there is one. Otherwise it uses the string resource that
     * SDKAppManager maps for fallbackResKey. It returns empty when the context is null or the
     * resource does not exist.
     */
    private static String message(Context context, JSONObject result, String fallbackResKey) {
        String msg = result == null ? "" : result.optString("msg");
        if (msg.isEmpty() && context != null) {
            int id = ResourceMan.getStringId(context, SDKAppManager.getInstance().getResName(fallbackResKey));
            msg = id == 0 ? "" : context.getString(id);
        }
        return msg;
    }
}
