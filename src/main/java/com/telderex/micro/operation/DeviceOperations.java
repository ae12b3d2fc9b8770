/*
 * Two JSON operations that share an envelope of operationType and operationData. One collects
 * device identifiers (Android ID, IMEI, MAC address, SDK level, serial) into such an envelope and
 * returns it as a string. The other reads a url from an envelope's operationData and opens it with
 * a browsable VIEW intent, letting the system pick the app that handles the URI.
 */
package com.telderex.micro.operation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.telderex.utils.DeviceUtils;
import com.telderex.utils.PhoneUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOperations {

    public static String buildDeviceInfoJson() throws JSONException {
        JSONObject dataContainer = new JSONObject();
        dataContainer.put("operationType", "device_info");
        JSONObject dataObject = new JSONObject();
        dataObject.put("androidId", DeviceUtils.getAndroidID());
        dataObject.put("imei", PhoneUtils.getIMEI());
        dataObject.put("mac", DeviceUtils.getMacAddress(null));
        dataObject.put("osVersion", Build.VERSION.SDK_INT);
        dataObject.put("serialNo", PhoneUtils.getSerial());
        dataContainer.put("operationData", dataObject);
        return dataContainer.toString();
    }

    public static void openUrl(Activity context, String jsonString) throws JSONException {
        JSONObject dataContainer = new JSONObject(jsonString);
        dataContainer = dataContainer.optJSONObject("operationData");
        // A missing or non-object operationData, or an empty url, returns without opening
        // anything. Malformed JSON text throws JSONException from the constructor instead.
        if (dataContainer == null) {
            return;
        }
        String url = dataContainer.optString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        context.startActivity(intent);
    }

}
