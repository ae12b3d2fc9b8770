/*
 * Sends GET and POST requests through NetworkUtils with a header map shared by every request, and
 * turns each reply into a call on an SDKNetworkCallback. Every request passes this object as the
 * NetworkCallback. onSuccess reads the JSON body's code, msg and data fields, then calls onSuccess
 * when code is 1 and onError otherwise; onFailure forwards transport errors to onNetError. Only
 * the overloads that take a callback set mCallBack and mDialog, so one instance keeps a single
 * pending callback and dialog, and a newer call replaces them.
 */
package com.game.usdk.xutils.http.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi implements NetworkCallback {
    private static final String PLATFORM = "platform";
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String AGENT = "agent";
    /**
     * The server "code" that counts as success; every other value, including the -1 given for
     * unparseable JSON, goes to onError.
     */
    private static final int SUCCESS = 1;

    /**
     * Filled once in the constructor and sent unchanged with every request from this instance.
     */
    private Map<String, String> mHeader = new HashMap<>();
    private Dialog mDialog;
    protected SDKNetworkCallback mCallBack;


    public BaseApi(Context context) {
        mHeader.put(PLATFORM, "android");
        // Device model and OS release joined by a slash, for example "Pixel 5/13".
        mHeader.put(AGENT, android.os.Build.MODEL + "/" + Build.VERSION.RELEASE);
    }

    protected void get(String url, SDKNetworkCallback callback) {
        mCallBack = callback;
        NetworkUtils.getInstance().get(url, mHeader, null, this);
    }

    protected void get(String url, Map<String, String> map) {
        NetworkUtils.getInstance().get(url, mHeader, map, this);

    }

    protected void post(String url) {
        NetworkUtils.getInstance().post(url, mHeader, null, this);

    }

    protected void post(String url, Map<String, String> map) {
        NetworkUtils.getInstance().post(url, mHeader, map, this);

    }

    /**
     * The dialog is dismissed and cleared when the response or the failure arrives.
     */
    protected void post(String url, Map<String, String> map, Dialog dialog, SDKNetworkCallback callback) {
        mDialog = dialog;
        mCallBack = callback;
        NetworkUtils.getInstance().post(url, mHeader, map, this);

    }

    protected void post(String url, Map<String, String> map, byte[] bytes) {
        NetworkUtils.getInstance().post(url, mHeader, map, bytes, this);

    }


    private String getMessage(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            // Errors from dismissing are swallowed so the callback below is still reached.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
        }


        // A null body is reported as code -1 with an empty data string.
        if (result == null) {
            mCallBack.onError(-1, "request error", "");
            return;
        }

        // A malformed body gives -1 here; the JSONObject constructor below then throws, and the
        // catch reports -1 with its fixed error texts.
        int code = getServerResponseCode(result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Read as a string, so a nested object or array reaches the callback as its JSON text.
            String data = jsonObject.optString("data", "");
            String msg = getServerResponseMsg(result);
            LoggerU.i("onDealSuccess: code:" + code + " result:" + result);
            if (SUCCESS == code) {
                mCallBack.onSuccess(code, msg, data);
            } else {
                mCallBack.onError(code, msg, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
            mCallBack.onError(code, "请求异常", "返回数据格式异常");
        }
    }

    @Override
    public void onFailure(String s) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mCallBack.onNetError(s);

    }

    /**
     * A missing "code" gives 0 through optInt, which is not success; unparseable JSON gives -1.
     */
    protected int getServerResponseCode(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.optInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    protected String getServerResponseMsg(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    protected String getServerResponseData(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
