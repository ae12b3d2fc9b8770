/*
 * Bridges EventManager to the statistics endpoint: init stores the application and registers a
 * handler that turns each plain or custom event into one form post. Registering before enableEvent
 * means the events flushed by enabling already find this handler.
 */
package com.game.usdk.manager;

import android.app.Application;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.xutils.http.net.NetworkCallback;
import com.game.usdk.xutils.http.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's events to the statistics server: registers the "data_statistics" handler and
 * turns event delivery on, which also sends the events cached before.
 */
public class DataStatisticsManager {
    private static Application application;

    public static void init(Application app) {
        application = app;
        EventManager.registerEventHandler("data_statistics", new EventManager.EventHandler() {
            @Override
            public void onEvent(EventManager.Event event) {
                // Plain events have no parent, so their flag becomes the id and parent_id is
                // empty.
                send(String.valueOf(event.getFlag()), "", event.getTimeStamp(), event.getExtra());
            }

            @Override
            public void onCustomEvent(EventManager.CustomEvent event) {
                send(event.getEventId(), event.getEventParentId(), event.getTimeStamp(), event.getExtra());
            }
        });
        EventManager.enableEvent();
    }

    private static void send(String eventId, String parentId, long time, Map<String, String> extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", eventId);
        params.put("parent_id", parentId);
        params.put("time", String.valueOf(time));
        // Sent as an empty string if init has not stored an application.
        params.put("package", application == null ? "" : application.getPackageName());
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("uid", GameUSDK.getInstance().getGameUser().getUid());
        // The extra map is serialised as one JSON object string; with no extra the key is left out
        // entirely.
        if (extra != null) {
            params.put("extra", new org.json.JSONObject(extra).toString());
        }
        // Replies and failures are ignored here, and nothing is retried.
        NetworkUtils.getInstance().post(UrlConfig.URL_DATA_STATISTICS, null, params, new NetworkCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }
}
