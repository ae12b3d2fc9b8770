/*
 * Connects the shared analytics interface to the ThinkingData SDK: onCreate reads an app id and
 * server URL from platform info, builds the SDK instance, registers super properties, auto-tracked
 * lifecycle events and a first-device event, and publishes the SDK's distinct and device ids into
 * PlatformInfo. The remaining overrides turn JSON text arguments into SDK calls. The only field is
 * instance, which stays null when configuration is missing; every method that uses it checks for
 * null first, except the two private helpers onCreate calls right after assigning it.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDPresetProperties;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TDSDKImpl extends TDSDKUtil {
    /**
     * Null until onCreate finds both configuration values, and also null if onCreate never runs.
     */
    private ThinkingAnalyticsSDK instance;

    @Override
    public void onCreate(Application application) {
        String appID = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_APP_ID", "");
        String serverUrl = PlatformInfo.getInfoWithKey(application.getApplicationContext(), "TD_SERVER_URL", "");
        // With either value empty, returning here leaves instance null and turns every later
        // tracking call into a no-op.
        if (appID.equals("") || serverUrl.equals("")) {
            Log.d("TDSDKUtil", "parameter is empty");
            return;
        }
        TDConfig config = TDConfig.getInstance(application, appID, serverUrl);
        config.setMode(TDConfig.ModeEnum.NORMAL);
        // The steps below dereference instance without a null check, so they must stay after this
        // assignment.
        this.instance = ThinkingAnalyticsSDK.sharedInstance(config);
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.apple.com");
        // Copies the SDK-assigned identifiers into PlatformInfo's static fields for other code to
        // read.
        PlatformInfo.distinctId = this.instance.getDistinctId();
        PlatformInfo.tdDeviceId = this.instance.getDeviceId();
        ThinkingAnalyticsSDK.enableTrackLog(true);
        initProperties(application);
        enableAutoTrack();
        trackFirstDeviceAdd();
    }

    private void initProperties(Context context) {
        try {
            JSONObject superProperties = new JSONObject();
            // PLATFORM_ID and CHANNEL_ID must be decimal integer text, since only JSONException is
            // caught here and a non-numeric value throws out of onCreate; absent keys fall back to
            // 2118 and 0.
            superProperties.put("platform", Integer.parseInt(PlatformInfo.getInfoWithKey(context, "PLATFORM_ID", "2118")));
            superProperties.put("channel", Integer.parseInt(PlatformInfo.getInfoWithKey(context, "CHANNEL_ID", "0")));
            superProperties.put("app_version_code", getVersionCode(context));
            Log.i("TDSDKUtil", "set superProperties:" + superProperties.toString());
            this.instance.setSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void enableAutoTrack() {
        // Install, start, end and crash are the four lifecycle events handed to the SDK for
        // automatic tracking.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventList = new ArrayList<>();
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        this.instance.enableAutoTrack(eventList);
        Log.d("TDSDKUtil", "enableAutoTrack");
    }

    @Override
    public void login(String extra) {
        try {
            // optString yields "" when accountId is absent, and an empty id is ignored rather than
            // sent as a login.
            JSONObject jsonObject = new JSONObject(extra);
            String accountId = jsonObject.optString("accountId");
            if (accountId.equals("")) {
                return;
            }
            setAccountId(accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAccountId(String accountId) {
        if (this.instance == null) {
            return;
        }
        this.instance.login(accountId);
    }

    @Override
    public void logout() {
        if (this.instance == null) {
            return;
        }
        this.instance.logout();
    }

    @Override
    public void setSuperProperties(String extra) {
        if (this.instance == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(extra);
            this.instance.setSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDynamicSuperPropertiesTracker() {
        if (this.instance == null) {
            return;
        }
        // The tracker builds a new object on each call, carrying only dynamicTime as an empty
        // string.
        this.instance.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject dynamicSuperProperties = new JSONObject();
                try {
                    dynamicSuperProperties.put("dynamicTime", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return dynamicSuperProperties;
            }
        });
    }

    @Override
    public void trackEvent(String extra) {
        if (this.instance == null) {
            return;
        }
        try {
            // Expects eventName plus eventJson, where eventJson is itself JSON text parsed a
            // second time; for example {"eventName":"pay","eventJson":"{\"amount\":6}"} tracks pay
            // with amount 6. A missing key or malformed inner text is logged and nothing is
            // tracked.
            JSONObject extJson = new JSONObject(extra);
            String name = extJson.getString("eventName");
            String eventJson = extJson.getString("eventJson");
            JSONObject eventJsonObject = new JSONObject(eventJson);
            this.instance.track(name, eventJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void timeEvent(String eventName) {
        if (this.instance == null) {
            return;
        }
        this.instance.timeEvent(eventName);
    }

    @Override
    public void userSet(String properties) {
        if (this.instance == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(properties);
            this.instance.user_set(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userSetOnce(String properties) {
        if (this.instance == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(properties);
            this.instance.user_setOnce(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userAdd(String properties) {
        if (this.instance == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(properties);
            this.instance.user_add(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackFirstDeviceAdd() {
        if (this.instance == null) {
            return;
        }
        JSONObject eventProperties = new JSONObject();
        // Wrapping the event in TDFirstEvent instead of a plain track call hands the SDK a
        // first-event with empty properties; onCreate sends it as its last setup step.
        this.instance.track(new TDFirstEvent("first_device_add", eventProperties));
    }

    @Override
    public JSONObject getPresetProperties() {
        JSONObject prop = new JSONObject();
        // SDK not initialized (missing config): nothing to report
        if (this.instance == null) {
            return prop;
        }
        // Copies twelve preset fields under snake_case keys; the manufacturer key is read from the
        // SDK's manufacture field.
        TDPresetProperties properties = this.instance.getPresetProperties();
        try {
            prop.put("carrier", properties.carrier);
            prop.put("os", properties.os);
            prop.put("device_id", properties.device_id);
            prop.put("screen_height", properties.screen_height);
            prop.put("bundle_id", properties.bundle_id);
            prop.put("manufacturer", properties.manufacture);
            prop.put("device_model", properties.device_model);
            prop.put("screen_width", properties.screen_width);
            prop.put("system_language", properties.system_language);
            prop.put("os_version", properties.os_version);
            prop.put("network_type", properties.network_type);
            prop.put("zone_offset", properties.zone_offset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return prop;
    }

    @Override
    public void calibrateTime(Long timestamp) {
        long currTimestamp = System.currentTimeMillis();
        // timestamp is unboxed for the logged offset, so it must be non-null; for example, device
        // time 1000000 and timestamp 1005000 log an offset of 5000 ms. Unlike the other calls,
        // this one does not need instance, because the SDK method is static.
        Log.d("TDSDKUtil", "current device time:" + currTimestamp + " set time:" + timestamp + " offset:" + (timestamp.longValue() - currTimestamp));
        ThinkingAnalyticsSDK.calibrateTime(timestamp);
    }

    private int getVersionCode(Context context) {
        // Stays 0 if the package manager cannot find this app's own package.
        int verCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            verCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }
}
