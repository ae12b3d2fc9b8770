// Stand-in for the ThinkingData analytics SDK (not served): keeps the tracked events and user properties in memory and logs them; sends nothing.
package cn.thinkingdata.android;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_INSTALL, APP_START, APP_END, APP_CRASH }

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    private static final String TAG = "ThinkingAnalyticsSDK";
    private static ThinkingAnalyticsSDK instance;
    private static long timeOffset;
    private static boolean trackLog;

    private final TDConfig config;
    private final String deviceId;
    private String distinctId = UUID.randomUUID().toString();
    private String accountId = "";
    private final JSONObject superProperties = new JSONObject();
    private final JSONObject userProperties = new JSONObject();
    private DynamicSuperPropertiesTracker dynamicTracker;
    private List<AutoTrackEventType> autoTrack = new ArrayList<>();
    /**
     * Events tracked so far, each as {event, account, time, properties}.
     */
    public final List<JSONObject> events = new ArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        this.deviceId = config.context.getSharedPreferences("td_stand_in", Context.MODE_PRIVATE)
                .getString("device_id", UUID.randomUUID().toString());
        config.context.getSharedPreferences("td_stand_in", Context.MODE_PRIVATE).edit().putString("device_id", deviceId).apply();
    }

    /**
     * Only the first config counts here: later calls return the same instance whatever app id they
     * carry, unlike the SDK, which keeps one instance per app id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
        }
        return instance;
    }

    /**
     * This only logs; the SDK fetches the time from the NTP server and offsets event times by it.
     */
    public static void calibrateTimeWithNtp(String ntpServer) {
        Log.i(TAG, "calibrate with ntp " + ntpServer + " (not reached by the stand-in)");
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    /**
     * Only APP_START is handled, as one event at the call; the SDK also tracks the other types as
     * they happen.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack = new ArrayList<>(types);
        if (autoTrack.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", new JSONObject());
        }
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        this.accountId = "";
    }

    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        this.dynamicTracker = tracker;
    }

    /**
     * Events are only kept in events and optionally logged; the SDK queues and uploads them.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicTracker != null) {
            merge(all, dynamicTracker.getDynamicSuperProperties());
        }
        merge(all, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("account", accountId);
            event.put("distinct_id", distinctId);
            event.put("time", System.currentTimeMillis() + timeOffset);
            event.put("properties", all);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        events.add(event);
        if (trackLog) {
            Log.i(TAG, config.appId + " " + event);
        }
    }

    public void track(TDFirstEvent event) {
        String key = "first_" + event.eventName;
        if (!config.context.getSharedPreferences("td_stand_in", Context.MODE_PRIVATE).getBoolean(key, false)) {
            config.context.getSharedPreferences("td_stand_in", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
            track(event.eventName, event.properties);
        }
    }

    /**
     * This records a separate ta_time_event_start event; the SDK instead starts a timer and adds
     * the duration to the next event of that name.
     */
    public void timeEvent(String eventName) {
        track("ta_time_event_start", props("name", eventName));
    }

    public void user_set(JSONObject properties) {
        merge(userProperties, properties);
    }

    public void user_setOnce(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!userProperties.has(key)) {
                merge(userProperties, props(key, properties.opt(key)));
            }
        }
    }

    public void user_add(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            double sum = userProperties.optDouble(key, 0) + properties.optDouble(key, 0);
            merge(userProperties, props(key, sum));
        }
    }

    public TDPresetProperties getPresetProperties() {
        TDPresetProperties p = new TDPresetProperties();
        DisplayMetrics dm = config.context.getResources().getDisplayMetrics();
        p.device_id = deviceId;
        p.screen_height = dm.heightPixels;
        p.screen_width = dm.widthPixels;
        p.bundle_id = config.context.getPackageName();
        p.manufacture = Build.MANUFACTURER;
        p.device_model = Build.MODEL;
        p.system_language = Locale.getDefault().getLanguage();
        p.os_version = Build.VERSION.RELEASE;
        p.zone_offset = TimeZone.getDefault().getRawOffset() / 3600000.0;
        return p;
    }

    private static JSONObject props(String key, Object value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
