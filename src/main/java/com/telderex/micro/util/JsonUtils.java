/*
 * Puts values into JSONObject without a checked exception.
 */
package com.telderex.micro.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers.
 */
public class JsonUtils {
    /** Puts the value, dropping it if JSONObject refuses it (null key, NaN). */
    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // The failure is only printed, and the object is left without that entry.
            e.printStackTrace();
        }
    }
}
