/*
 * Builds a fresh map of the fixed public fields of an app-pay request for one app id, with the
 * chosen signing type and the current time.
 */
package com.lanrato.h5gamessdk.alipay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the public parameters of an Alipay app-pay order. The signed order string itself comes
 * from the pay server, so this map is informational only.
 */
public class OrderInfoUtil {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Locale.US keeps the digits ASCII on any device locale; the time is in the device's
        // default time zone.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        return params;
    }
}
