/*
 * Handles incoming SDK messages as JSON and dispatches on their "operationType" field. WeChat and
 * Ali pay open PayH5Activity with the payUrl from "operationData". An external-browser jump passes
 * the whole raw message to DeviceOperations.openUrl. A device-info request sends device details
 * back through the YiKe messenger, but only once the phone-state and Wi-Fi-state permissions are
 * granted. Unknown types are ignored.
 */
package com.telderex.micro.message4;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.telderex.micro.operation.DeviceOperations;
import com.telderex.micro.util.YikeLog;
import com.telderex.msg.pay.PayH5Activity;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.utils.YiKeActivityCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandler implements OnMessageListener {
    public final Activity activity;

    public MessageHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(String mid, String message) {
        YikeLog.debug("YIKE_MSG", "mid: " + mid + " payload: " + message);
        // An empty or null payload is dropped before parsing, so JSONObject never sees it.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optString yields an empty string when the field is missing, and an empty string
            // matches no branch, so the message is ignored.
            String operationType = jsonObject.optString("operationType");
            if (TextUtils.equals(operationType, "wechat_pay")) {
                // The pay branches re-parse the message to read "operationData". If it is missing
                // or not an object, nothing is started, and the branch still returns.
                JSONObject jsonObject1 = new JSONObject(message);
                JSONObject data = jsonObject1.optJSONObject("operationData");
                if (data != null) {
                    PayH5Activity.startWeChatPay(activity, data.optString("payUrl"));
                }
                return;
            }
            if (TextUtils.equals(operationType, "ali_pay")) {
                JSONObject jsonObject1 = new JSONObject(message);
                JSONObject data = jsonObject1.optJSONObject("operationData");
                if (data != null) {
                    PayH5Activity.startAliPay(activity, data.optString("payUrl"));
                }

                return;
            }
            if (TextUtils.equals(operationType, "jump_external_browser")) {
                // The full message text, not a field taken from it, is what openUrl receives.
                DeviceOperations.openUrl(activity, message);
                return;
            }
            if (TextUtils.equals(operationType, "get_device_info")) {
                sendDeviceInfo();
            }
        } catch (JSONException e) {
            // A parse failure, or a JSONException from sendDeviceInfo, ends up here: it is printed
            // and logged, and the message is dropped.
            e.printStackTrace();
            YikeLog.debug("YIKE_MSG", e.getMessage());
        }
    }

    //发送设备信息
    public final void sendDeviceInfo() throws JSONException {
        // Both permissions are required. If either one is missing, both are requested together and
        // no device info is sent on this call.
        if (!YiKeActivityCompat.checkPermission(activity, Manifest.permission.READ_PHONE_STATE)
                || !YiKeActivityCompat.checkPermission(activity, Manifest.permission.ACCESS_WIFI_STATE)) {
            String[] strings = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE};
            // The request is tagged with code 2002.
            YiKeActivityCompat.requestPermissions(activity, strings, 2002);
        } else {
            // The device info is built as a JSON string and sent with a null second argument to
            // sendMessage.
            String deviceInfo = DeviceOperations.buildDeviceInfoJson();
            YiKeManager.getYiKeMessenger().sendMessage(deviceInfo, null);
        }
    }
}
