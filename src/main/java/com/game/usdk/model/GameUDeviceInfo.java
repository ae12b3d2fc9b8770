/*
 * Collects device id, brand, model, OS version, screen and package into a fresh JSON object on
 * every call and returns it serialised; nothing is cached, so each call queries the device again.
 */
package com.game.usdk.model;

import android.content.Context;
import android.os.Build;

import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DeviceUUIDFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device description sent with orders and reports, as one JSON string.
 */
public class GameUDeviceInfo {
    private final Context context;

    public GameUDeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("dev", DeviceUUIDFactory.getInstance(context).getDeviceUUID());
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("screen", CommonUtils.getScreenResolution(context));
            info.put("package", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
