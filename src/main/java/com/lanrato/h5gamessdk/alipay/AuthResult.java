/*
 * Parses the map returned by an Alipay auth call. resultStatus, result and memo are copied as they
 * are. Then result is split into key=value pairs and three known keys are kept. Any field that is
 * not set stays null.
 */
package com.lanrato.h5gamessdk.alipay;

import java.util.Map;

/**
 * The answer of an Alipay auth call: resultStatus, and the result string whose
 * "key=value&key=value" pairs hold result_code, auth_code and alipay_open_id.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String authCode;
    private String alipayOpenId;

    /**
     * @param removeBrackets strip the quotes/braces that may wrap each value
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map, or one with no result entry, leaves the parsed fields null rather than
        // throwing.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        // Example: the result result_code="200"&auth_code="abc" with removeBrackets true gives
        // resultCode 200 and authCode abc; any other key is ignored.
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            // Only the first '=' splits a pair, so a value may contain '='. A pair with no '=' or
            // an empty key is skipped.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (removeBrackets) {
                value = strip(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            }
        }
    }

    /**
     * Strips every leading and trailing quote or brace, not just one, so {"x"} becomes x. An empty
     * value comes back empty.
     */
    private static String strip(String value) {
        String v = value;
        while (v.length() > 0 && (v.charAt(0) == '"' || v.charAt(0) == '{')) {
            v = v.substring(1);
        }
        while (v.length() > 0 && (v.charAt(v.length() - 1) == '"' || v.charAt(v.length() - 1) == '}')) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }
}
