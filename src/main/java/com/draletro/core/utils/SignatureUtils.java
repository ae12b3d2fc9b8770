package com.draletro.core.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a union request (V3): the parameters sorted by name form the query, and
 * HMAC-SHA1(secret, "POST&" + encode(path) + "&" + encode(query) + "&" + encode(body)) in Base64
 * is appended as Signature.
 */
public class SignatureUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The signed query string (without the leading '?'). */
    public static String sign(Map<String, ?> params, String body, String secret, String path) throws Exception {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getKey().length() > 0) {
                sorted.put(entry.getKey(), entry.getValue());
            }
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(CommonUtils.encode(entry.getKey())).append('=')
                    .append(CommonUtils.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        String stringToSign = "POST&" + CommonUtils.encode(path) + "&" + CommonUtils.encode(query.toString())
                + "&" + CommonUtils.encode(body == null ? "" : body);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes(UTF8), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(stringToSign.getBytes(UTF8)), Base64.NO_WRAP);
        return query + "&Signature=" + CommonUtils.encode(signature);
    }
}
