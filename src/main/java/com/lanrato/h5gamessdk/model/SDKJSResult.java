/*
 * Builds the code/msg/data JSON a page gets back; a new result defaults to success, with an empty
 * msg and no data.
 */
package com.lanrato.h5gamessdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer handed back to a page for a bridge call: code, msg and data.
 */
public class SDKJSResult<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_SUCH_METHOD = -1;

    private int code = CODE_SUCCESS;
    private String msg = "";
    private T data;

    /**
     * Overwrites this object's own state, so later toJson calls keep returning the failure.
     */
    public JSONObject getNoSuchMethodResult(String method) {
        code = CODE_NO_SUCH_METHOD;
        msg = "no such method: " + method;
        data = null;
        return toJson();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            // Null data is sent as an empty string, so the "data" key is still written.
            json.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
