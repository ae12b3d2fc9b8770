/*
 * Reports game and SDK activity to the report servers and remembers the latest server and role.
 * The two role-report entry points first merge the game's Bundle into the cached server and role
 * fields, then reportRoleData sends them with the user, GUID, a time in seconds and an MD5 sign.
 * Custom events reuse the cached server and role ids. Every report looks up its URL by key in
 * UrlManager and is skipped when that URL is empty, and replies are only logged. The instance is a
 * lazily created singleton.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.MonitorItem;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the game's role reports (choose server 1001, create role 1002, enter game 1000/1003),
 * custom events (3000), float clicks, Tuia conversions and monitor steps to the report servers,
 * and keeps the current server and role for the other managers and the pages.
 */
public class DataReportManager {

    private static DataReportManager instance;

    /**
     * Public and mutable; sent as guid with every role report and also returned by getGUID.
     */
    public String GUID = "";

    /**
     * Latest server and role values from the game's role reports; empty until a report carries
     * them.
     */
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";

    private DataReportManager() {
    }

    public static DataReportManager getInstance() {
        if (instance == null) {
            synchronized (DataReportManager.class) {
                if (instance == null) {
                    instance = new DataReportManager();
                }
            }
        }
        return instance;
    }

    public String getGUID() {
        return GUID;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * 1001 choose server, 1002 create role.
     */
    public void reportEnterGameServerData(Activity activity, Bundle gameInfo, int dataType) {
        // Keys missing from gameInfo keep their previous values, so a later report may carry only
        // what changed.
        saveRoleInfo(gameInfo);
        // Any type other than 1002 uses the pre-enter-server URL, for example 1001.
        String key = dataType == 1002 ? "DATA_REPORT_CREATE_ROLE" : "DATA_REPORT_PRE_ENTER_GAME_SERVER";
        reportRoleData(activity, key, dataType);
    }

    /**
     * 1000 logged in (enter the game server), 1003 enter the game.
     */
    public void reportEnterGameData(Activity activity, Bundle gameInfo, int dataType) {
        saveRoleInfo(gameInfo);
        // Any type other than 1003 uses the enter-server URL, so 1000 and any unexpected type land
        // there.
        String key = dataType == 1003 ? "DATA_REPORT_ENTER_GAME" : "DATA_REPORT_ENTER_GAME_SERVER";
        reportRoleData(activity, key, dataType);
    }

    public void reportCustomEvent(Activity activity, Bundle gameInfo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId());
        params.put("game_id", UserInformation.getInstance().getAppid());
        params.put("device_code", UserInformation.getInstance().getData_device_code());
        params.put("server_id", serverId);
        params.put("role_id", roleId);
        // Unix time in seconds, sent as text.
        params.put("time", "" + System.currentTimeMillis() / 1000);
        // Without gameInfo the event field is left out entirely; a missing extData sends an empty
        // event.
        if (gameInfo != null) {
            params.put("event", "" + gameInfo.getString("extData", ""));
        }
        request(activity, "URL_CUSTOM_EVENT_REPORT", params);
    }

    /**
     * Reports a Tuia conversion (subType 3 = registration). Only an install that came from a Tuia
     * ad carries the click id (a_oId in the referer param); without it there is nothing to report.
     */
    public void reportTuiaInfo(Activity activity, String subType) {
        // The referer param is parsed as a query string; for example "x=1&a_oId=42" yields "42".
        String aOId = queryValue(UserInformation.getInstance().getData_referer_param(), "a_oId");
        if (TextUtils.isEmpty(aOId)) {
            return;
        }
        String url = UrlManager.getInstance().getUrlByName("DATA_TUIA_REPORT");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("a_oId", aOId);
        params.put("subType", subType);
        params.put("advertKey", UserInformation.getInstance().getData_adparam());
        // Sent straight to DoRequestUtils rather than through request, because the URL was already
        // checked above.
        DoRequestUtils.doRequest(activity, logCallback("tuia"), new RequestModel(url, activity, params, false));
    }

    public void reportFloatClickEvent(Activity activity, String viewElement) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId());
        params.put("game_id", UserInformation.getInstance().getAppid());
        params.put("device_code", UserInformation.getInstance().getData_device_code());
        params.put("element", viewElement);
        params.put("time", "" + System.currentTimeMillis() / 1000);
        request(activity, "URL_FLOAT_CLICK_EVENT_REPORT", params);
    }

    public void monitorDataReport(Context context, MonitorItem item) {
        if (item == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("biz_id", item.getBizId());
        params.put("step", item.getStep());
        params.put("result", item.getResult());
        params.put("log_info", item.getLogInfo());
        params.put("cost_time", "" + item.getCostTime());
        params.put("game_id", UserInformation.getInstance().getAppid());
        params.put("device_code", UserInformation.getInstance().getData_device_code());
        // The same fixed version string is also sent by FaceRecognitionNetworkManager.userParams.
        params.put("sdk_version", "4.5.1");
        request(context, "URL_MONITOR", params);
    }

    private void saveRoleInfo(Bundle gameInfo) {
        if (gameInfo == null) {
            return;
        }
        // Bundle.getString falls back to the current value when the key is absent, which keeps
        // earlier values.
        serverId = gameInfo.getString("serverId", serverId);
        serverName = gameInfo.getString("serverName", serverName);
        roleId = gameInfo.getString("roleId", roleId);
        roleName = gameInfo.getString("roleName", roleName);
        roleLevel = gameInfo.getString("roleLevel", roleLevel);
    }

    private void reportRoleData(Context context, String urlKey, int dataType) {
        String time = "" + System.currentTimeMillis() / 1000;
        String uid = userId();
        // Passed to request's HashMap parameter, so HttpRequestEntity is a HashMap.
        HttpRequestEntity params = new HttpRequestEntity(null, true);
        params.put("data_type", dataType);
        params.put("uid", uid);
        // The "" + prefix turns a null login account into the text "null" instead of throwing.
        params.put("login_account", "" + UserInformation.getInstance().getmUser().getLogin_account());
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("guid", GUID);
        params.put("time", time);
        // Example: uid "7" at time "100" signs the MD5 of "7100" followed by the DATE_REPORT_KEY
        // value. The uid and time sent above must be the same ones used here.
        params.put("sign", CommonUtils.getMd5EncryptionStr(uid + time + UrlManager.getInstance().getUrlByName("DATE_REPORT_KEY")));
        request(context, urlKey, params);
    }

    private void request(Context context, String urlKey, HashMap<String, Object> params) {
        // A null context or a key with no URL skips the report without any message.
        String url = UrlManager.getInstance().getUrlByName(urlKey);
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        DoRequestUtils.doRequest(context, logCallback(urlKey), new RequestModel(url, context, params, false));
    }

    private String userId() {
        // A null uid becomes empty, so report params never hold a null uid.
        String uid = UserInformation.getInstance().getmUser().getUid();
        return uid == null ? "" : uid;
    }

    /**
     * Splits on & and returns the text after the first = of the first pair whose name matches
     * exactly. Pairs with no = or an empty name are skipped, and nothing is URL-decoded. Returns
     * empty when nothing matches.
     */
    private static String queryValue(String query, String name) {
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return pair.substring(eq + 1);
            }
        }
        return "";
    }

    /**
     * The shared callback only logs, tagged with the URL key or "tuia".
     */
    private static DataCallback<JSONObject> logCallback(final String name) {
        return new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                Logger.d("report " + name + " done: " + result);
            }

            @Override
            public void callbackError(String error) {
                Logger.w("report " + name + " failed: " + error);
            }
        };
    }
}
