/*
 * Bridges the verification page's JavaScript to native code: sdkCaptchaData turns the page's JSON
 * into an IdentifyResult and hands it to the callback given at construction.
 */
package com.cynono.anit.brush.webview;

import android.webkit.JavascriptInterface;

import com.gamesdk.baselibs.utils.Logger;
import com.cynono.anit.brush.callback.IIdentifyCallback;
import com.cynono.anit.brush.data.IdentifyResult;

import org.json.JSONObject;

/**
 * @Description 防刷H5接口类
 */
public class IdentifyJsApi {
    public static final String TAG = IdentifyJsApi.class.getSimpleName();
    // 验证码的验证结果回调
    private IIdentifyCallback identifyCallback;

    public IdentifyJsApi(IIdentifyCallback identifyCallback) {
        this.identifyCallback = identifyCallback;
    }

    /**
     * 接收H5返回的验证码验证结果
     */
    @JavascriptInterface
    public void sdkCaptchaData(JSONObject callParam) {
        Logger.i(TAG, "----js call native function:sdkCaptchaData，json=" + callParam);
        try {
            IdentifyResult identifyResult = new IdentifyResult();
            // ret is required: if it is missing getInt throws, the exception is printed and the
            // callback is not called; the other fields fall back to empty strings.
            identifyResult.setRet(callParam.getInt("ret"));
            identifyResult.setAppId(callParam.optString("appid", ""));
            identifyResult.setTicket(callParam.optString("ticket", ""));
            identifyResult.setRandStr(callParam.optString("randstr", ""));
            Logger.i(TAG, "----js call native function:sdkCaptchaData，identifyResult=" + identifyResult);
            // With no callback the parsed result is only logged.
            if (identifyCallback != null) {
                identifyCallback.getIdentifyResult(identifyResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
