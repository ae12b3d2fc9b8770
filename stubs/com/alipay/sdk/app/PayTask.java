// Stand-in for the Alipay app-pay SDK (com.alipay.sdk:alipaysdk-android is not served on Maven Central).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the signed order string the pay server made and answers as the wallet would. No wallet
 * app is here to confirm a payment, so a well-formed order is left unpaid ("6001", the user did
 * not pay) unless a test confirms it with {@link #setUserConfirmsPayment}, which gives "9000" and
 * the trade of the order. An order without app_id, biz_content or sign is refused ("4000").
 * Only the pay server's order status says whether an order was paid.
 */
public class PayTask {

    private static volatile boolean userConfirmsPayment;

    private final Activity activity;

    /** Only a test's own call sets this: the user confirms the next payments in the wallet. */
    public static void setUserConfirmsPayment(boolean confirms) {
        userConfirmsPayment = confirms;
    }

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        Uri order = Uri.parse("alipay://pay?" + (orderInfo == null ? "" : orderInfo));
        boolean wellFormed = notEmpty(order.getQueryParameter("app_id"))
                && notEmpty(order.getQueryParameter("biz_content"))
                && notEmpty(order.getQueryParameter("sign"));
        if (wellFormed && userConfirmsPayment) {
            String tradeNo = "";
            try {
                tradeNo = new org.json.JSONObject(order.getQueryParameter("biz_content")).optString("out_trade_no");
            } catch (org.json.JSONException ignored) {
            }
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\""
                    + tradeNo + "\",\"app_id\":\"" + order.getQueryParameter("app_id") + "\"}}");
            return result;
        } else if (wellFormed) {
            result.put("resultStatus", "6001");
            result.put("memo", "payment not confirmed");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "order info is incomplete");
        }
        result.put("result", "");
        return result;
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
