// Stand-in for the Alipay app-pay SDK (com.alipay.sdk:alipaysdk-android is not served on Maven Central).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the signed order string the pay server made and answers as the wallet would. No wallet
 * app is here to confirm a payment, so a well-formed order is left unpaid ("6001", the user did
 * not pay) unless a test confirms it with {@link #setUserConfirmsPayment}, which gives "9000" and
 * the trade of the order, and posts the paid trade to the order's notify_url as the wallet's pay
 * notice. An order without app_id, biz_content or sign is refused ("4000").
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

    /**
     * The activity and showPayLoading are ignored: no wallet or pay page opens and the answer
     * comes at once from the test flag, while the Alipay SDK hands the order to the wallet or a
     * web page and blocks until the user is done.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        Uri order = Uri.parse("alipay://pay?" + (orderInfo == null ? "" : orderInfo));
        boolean wellFormed = notEmpty(order.getQueryParameter("app_id"))
                && notEmpty(order.getQueryParameter("biz_content"))
                && notEmpty(order.getQueryParameter("sign"));
        if (wellFormed && userConfirmsPayment) {
            String tradeNo = "";
            String amount = "";
            try {
                org.json.JSONObject biz = new org.json.JSONObject(order.getQueryParameter("biz_content"));
                tradeNo = biz.optString("out_trade_no");
                amount = biz.optString("total_amount");
            } catch (org.json.JSONException ignored) {
            }
            // The device posts this pay notice itself, unsigned and with only these four fields,
            // while with Alipay its server posts a signed notice to notify_url.
            notifyPaid(order.getQueryParameter("notify_url"), "out_trade_no=" + encode(tradeNo) + "&total_amount=" + encode(amount)
                    + "&app_id=" + encode(order.getQueryParameter("app_id")) + "&trade_status=TRADE_SUCCESS");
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

    /** The pay notice; the merchant's server answers "success" (a failed notice leaves its order unpaid). */
    private static void notifyPaid(String notifyUrl, String form) {
        if (!notEmpty(notifyUrl)) {
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception ignored) {
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
