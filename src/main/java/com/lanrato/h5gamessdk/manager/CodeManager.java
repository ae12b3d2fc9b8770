/*
 * Requests and checks SMS verification codes and runs a 60-second resend countdown. getSMSCode
 * posts the encrypted phone number and the image code. On reply code 1, smsCodeCallbackSuccess
 * starts the countdown. On 110403 it opens the anti-brush verification page, and if that passes it
 * resends the same bundle with ticket fields added, feeding the reply back through the same
 * success handler. The countdown is a static AtomicInteger, decremented by main-looper messages
 * once a second, and each tick notifies every registered OnCountDownListener. checkSMSCode posts
 * the phone number and the entered code and reports the outcome through SDKCallback.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.EncUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.cynono.anit.brush.callback.IIdentifyCallback;
import com.cynono.anit.brush.data.IdentifyResult;
import com.cynono.anit.brush.manager.AntiBrushManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 验证码
 */
public class CodeManager {

    public static final String TAG = "CodeManager";

    private static CodeManager instance;

    private CodeManager() {
    }

    public static CodeManager getInstance() {
        if (instance == null) {
            synchronized (CodeManager.class) {
                if (instance == null) {
                    instance = new CodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Seconds left before a new code may be requested; 0 means no countdown is running.
     */
    private static final AtomicInteger COUNT_DOWN = new AtomicInteger(0);

    private static final int EVENT_COUNT_DOWN = 1001;
    /**
     * Countdown length in seconds; each tick is 1000 ms.
     */
    private static final int DEFAULT_COUNT_DOWN_DELAYED = 60;

    /**
     * Runs on the main thread. After set(60), the ticks take the counter to 59, 58 and so on down
     * to 1, and each of those values is sent to onCountDown. When the counter reaches 0,
     * onFinished is called and no further message is queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_COUNT_DOWN) {
                // The counter is decremented before the check, so 60 is never reported to
                // listeners; the first value they see is 59.
                int countDown = COUNT_DOWN.decrementAndGet();
                if (countDown > 0) {
                    for (OnCountDownListener listener : onCountDownListeners) {
                        listener.onCountDown(countDown);
                    }
                    // The next tick is scheduled only while time remains, which is what ends the
                    // loop at 0.
                    handler.sendEmptyMessageDelayed(EVENT_COUNT_DOWN, 1000);
                } else {
                    for (OnCountDownListener listener : onCountDownListeners) {
                        listener.onFinished();
                    }
                }
            }
        }
    };

    /**
     * Listeners are notified in the order they were registered.
     */
    private final List<OnCountDownListener> onCountDownListeners = new ArrayList<>();

    /**
     * Duplicate registrations are ignored. A new listener gets onFinished immediately when no tick
     * is pending, so it starts in the idle state; during a countdown it waits for the next
     * onCountDown.
     */
    public void addOnCountDownListener(OnCountDownListener listener) {
        if (!onCountDownListeners.contains(listener)) {
            onCountDownListeners.add(listener);
            if (!handler.hasMessages(EVENT_COUNT_DOWN)) {
                listener.onFinished();
            }
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeOnCountDownListener(OnCountDownListener listener) {
        if (onCountDownListeners.contains(listener)) {
            onCountDownListeners.remove(listener);
        }
    }


    public interface OnCountDownListener {
        void onCountDown(int countDown);

        void onFinished();
    }


    /**
     * 获取短信验证码
     *
     * @param activity 上下文
     * @param phone    手机号
     */
    public void getSMSCode(final Activity activity, String imgCode, String phone, final SDKCallback callback) {
        // While the countdown is running, the request is dropped silently and the callback is not
        // invoked.
        if (COUNT_DOWN.get() > 0) {
            return;
        }
        final Bundle bundle = new Bundle();
        // Only the phone number is encrypted with EncUtil; the other fields are sent as they are.
        bundle.putString("phone", EncUtil.enc(phone));
        bundle.putString("st", "1");
        bundle.putString("img_code", imgCode);
        bundle.putString("timestamp", CommonUtils.getSystemTimeMillis());
        bundle.putString("ajax", "1");
        // adrtype is empty when the logo is shown and "1" otherwise.
        bundle.putString("adrtype", AccountManager.getInstance().isShowLogo() ? "" : "1");
        bundle.putString("img_ver", "1.0");
        bundle.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        // The bundle is final because the anti-brush retry adds fields to it and sends it again.
        HttpRequestEntity entity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequest(activity, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                smsCodeCallbackSuccess(activity, paramObject, bundle, callback);
            }

            @Override
            public void callbackError(String paramString) {
                smsCodeCallbackError(activity, paramString);
            }
        }, new RequestModel(UrlManager.getInstance().getUrlByName("GET_SMS_CODE_URL"), activity, entity, false));

    }

    private void smsCodeCallbackSuccess(Activity activity, JSONObject paramObject, final Bundle bundle, SDKCallback callback) {
        try {
            Logger.i(TAG, "smsCodeCallbackSuccess，paramObject:" + paramObject.toString());
            // optInt gives 0 when "code" is missing, which falls into the failure branch.
            int code = paramObject.optInt("code");
            // The fallback text from resources is used only when the reply has no "msg" field.
            String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_FAIL"))));
            String data = paramObject.optString("data");
            if (code == 1) {
                SDKUtil.showToastByData(activity, activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_SUCCESS"))));
                // Starts the countdown at 60 and schedules the first tick for one second later.
                COUNT_DOWN.set(DEFAULT_COUNT_DOWN_DELAYED);
                handler.sendEmptyMessageDelayed(EVENT_COUNT_DOWN, 1000);
                // On success the callback receives the raw "data" string.
                callback.onFinished(data);
            } else if (code == 110403) {
                // 110403 calls neither onFinished nor onFailure here; the callback is answered
                // later, from the retried request.
                showTencentIdentifyCode(activity, bundle, callback);
            } else {
                SDKUtil.showToastByData(activity, msg);
                callback.onFailure();
            }

        } catch (Exception e) {
            // If an exception occurs, the callback is never invoked.
            e.printStackTrace();
        }
    }


    /**
     * Network errors only show a toast; SDKCallback is not notified, and an empty message shows
     * nothing.
     */
    private void smsCodeCallbackError(Activity activity, String paramString) {
        if (StringVerifyUtil.isNotEmpty(paramString)) {
            SDKUtil.showToastByData(activity, paramString);
        }
    }

    /**
     * 展示腾讯防刷验证码
     *
     * @param activity
     */
    private void showTencentIdentifyCode(final Activity activity, final Bundle requestBundle, final SDKCallback callback) {
        Logger.i("showTencentIdentifyCode requestBundle:" + requestBundle);
        // When a verification flow is already running, this returns without setting a callback, so
        // this request gets no answer.
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return;
        }
        AntiBrushManager.getInstance().showIdentifyCodePage(activity, true, UserInformation.getInstance().getData_game_id(), UserInformation.getInstance().getData_c_game_id());
        // Replaces any earlier identify callback.
        AntiBrushManager.getInstance().setIdentifyCallback(new IIdentifyCallback() {
            @Override
            public void getIdentifyResult(IdentifyResult result) {
                // Only ret 0 counts as passed. The timestamp is refreshed and the ticket fields
                // are added to the original bundle, so the retry sends the phone number and image
                // code together with the ticket.
                if (result != null && result.getRet() == 0) {
                    requestBundle.putString("timestamp", CommonUtils.getSystemTimeMillis());
                    requestBundle.putString("img_appid", result.getAppId());
                    requestBundle.putString("img_ticket", result.getTicket());
                    requestBundle.putString("img_randstr", result.getRandStr());
                    HttpRequestEntity requestEntity = new HttpRequestEntity(requestBundle);
                    DoRequestUtils.doRequest(activity, new DataCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            // The retry goes through the same handler, so another 110403 reply
                            // opens verification again.
                            smsCodeCallbackSuccess(activity, paramObject, requestBundle, callback);
                        }

                        @Override
                        public void callbackError(String paramString) {
                            smsCodeCallbackError(activity, paramString);
                        }
                    }, new RequestModel(UrlManager.getInstance().getUrlByName("GET_SMS_CODE_URL"), activity, requestEntity, false));
                } else {
                    // A null result or a return code of 2 leaves the message empty, so no toast is
                    // shown. Any other failure shows the code in the error text.
                    String message = "";
                    if (result != null && 2 != result.getRet()) {
                        message = activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")), result.getRet());
                    }
                    smsCodeCallbackError(activity, message);
                }
            }
        });
    }

    /**
     * 校验短信验证码
     *
     * @param activity     上下文
     * @param phone        手机号
     * @param checkSmsCode 短信验证码
     * @param callback     请求结果回调
     */
    public void checkSMSCode(final Activity activity, String phone, String checkSmsCode, final SDKCallback callback) {
        DataCallback<JSONObject> checkCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject paramObject) {
                try {
                    Logger.d(TAG, "checkSMSCode paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    // The fallback text from resources is used only when the reply has no "msg"
                    // field.
                    String msg = paramObject.optString("msg", activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_CHECK_VERIFY_CODE_FAIL"))));
                    if (code == 1) {
                        // On success the callback receives the "msg" text, not "data".
                        callback.onFinished(msg);
                    } else {
                        // The failure callback runs before the toast is shown.
                        callback.onFailure();
                        SDKUtil.showToastByData(activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String paramString) {
                // Network errors only show a toast here; the callback is not notified.
                if (StringVerifyUtil.isNotEmpty(paramString)) {
                    SDKUtil.showToastByData(activity, paramString);
                }
            }
        };
        Bundle requestBundle = new Bundle();
        requestBundle.putString("phone", EncUtil.enc(phone));
        // The phone number is encrypted, but the entered code is sent as typed.
        requestBundle.putString("phone_code", checkSmsCode);

        HttpRequestEntity entity = new HttpRequestEntity(requestBundle);
        // This request uses the four-argument RequestModel constructor, unlike the SMS request,
        // which passes an extra false.
        DoRequestUtils.doRequest(activity, checkCallback, new RequestModel(UrlManager.getInstance().getUrlByName("CHECK_SMS_CODE_URL"), activity, entity));
    }

}
