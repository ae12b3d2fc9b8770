// Stand-in for the Tencent ads attribution SDK (com.qq.gdt.action), not served.
package com.qq.gdt.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GDT standard actions, sent through GDTAction.
 */
public class ActionUtils {

    public static void onRegister(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException ignored) {
        }
        GDTAction.logAction("REGISTER", params);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("content_type", contentType);
            params.put("content_name", contentName);
            params.put("content_id", contentId);
            params.put("content_num", contentNumber);
            params.put("payment_channel", paymentChannel);
            params.put("currency", currency);
            params.put("value", value);
            params.put("is_success", isSuccess);
        } catch (JSONException ignored) {
        }
        GDTAction.logAction("PURCHASE", params);
    }
}
