/*
 * Builds form-parameter maps and posts them to three report endpoints: named events, the device
 * activation report and role data. Each report starts from baseParams, which stamps app, platform,
 * pid, the current GUID, uid, SDK version and channel fields, then adds its own keys. Only the
 * activation report reads its reply, storing the returned guid in GUID so that every later map
 * from baseParams carries it.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.UrlConfig;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.xutils.http.net.NetworkCallback;
import com.game.usdk.xutils.http.net.NetworkUtils;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports to the SDK's data servers: tracked events, the device activation report (its reply
 * carries the GUID) and the game's role data.
 */
public class DataReportManager {
    private static DataReportManager instance;
    /**
     * Device GUID given by the activation report; cleared on logout.
     */
    public String GUID = "";

    /**
     * Lazily creates the one shared instance; synchronized so two first callers cannot build two
     * instances holding separate GUID values.
     */
    public static synchronized DataReportManager getInstance() {
        if (instance == null) {
            instance = new DataReportManager();
        }
        return instance;
    }

    public String getGUID() {
        return GUID;
    }

    public GameUChannel getGameChannel() {
        return GameUSDK.getInstance().getGameChannel();
    }

    public void reportEvent(TrackEventEnum event, String data) {
        HashMap<String, String> params = baseParams();
        params.put("event", event.getValue());
        // A null data is sent as an empty string, so the key is always present.
        params.put("data", data == null ? "" : data);
        post(UrlConfig.URL_REPORT_EVENT, params, null);
    }

    public void reportDeviceInfo(Context context, HashMap<String, String> extra) {
        HashMap<String, String> params = baseParams();
        params.put("device_info", new GameUDeviceInfo(context).getDeviceInfo());
        // putAll runs after the base keys are set, so an extra entry with the same name, such as
        // guid, replaces the base value in this request only.
        if (extra != null) {
            params.putAll(extra);
        }
        post(UrlConfig.URL_FIRST_REPORT_V2, params, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject data = new JSONObject(result).optJSONObject("data");
                    // GUID changes only when the reply has a data object with a non-empty guid; a
                    // reply like {"data":{"guid":""}} leaves the previous value in place, and
                    // unparsable JSON does too but logs a warning.
                    if (data != null && data.optString("guid").length() > 0) {
                        GUID = data.optString("guid");
                    }
                } catch (Exception e) {
                    LoggerU.w("activation report: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                LoggerU.w("activation report failed: " + msg);
            }
        });
    }

    /**
     * data must be non-null; its extData is not sent.
     */
    public void reportGameData(Context context, GameUGameData data) {
        HashMap<String, String> params = baseParams();
        params.put("data_type", String.valueOf(data.getDataType()));
        params.put("server_id", data.getZoneId());
        params.put("server_name", data.getZoneName());
        params.put("role_id", data.getRoleId());
        params.put("role_name", data.getRoleName());
        params.put("role_level", data.getRoleLevel());
        params.put("vip_level", data.getVipLevel());
        params.put("balance", data.getBalance());
        post(UrlConfig.URL_DATA_REPORT, params, null);
    }

    /**
     * Builds a fresh map on every call, so callers may add keys without touching other requests;
     * GUID is read now, so a request built before the activation reply carries the earlier value.
     */
    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("platform", GameUSDK.getInstance().getPlatformId());
        params.put("pid", GameUSDK.getInstance().getInterceptorPid());
        params.put("guid", GUID);
        params.put("uid", GameUSDK.getInstance().getGameUser().getUid());
        params.put("sdk_version", GameUSDKCheckList.SDK_VERSION);
        GameUChannel.wrapperChannelData(params);
        return params;
    }

    private void post(String url, Map<String, String> params, NetworkCallback callback) {
        // A null callback is swapped for one that ignores both outcomes, so NetworkUtils always
        // receives a non-null callback and fire-and-forget reports need no handler of their own.
        NetworkUtils.getInstance().post(url, null, params, callback != null ? callback : new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
