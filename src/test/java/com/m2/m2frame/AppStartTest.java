/*
 * Boots the app the way Android would, then checks startup and the channel bridge calls. The
 * Application and the launcher activity set up the login SDK and analytics.
 * ChannelAndroid.extenInter routes script calls to analytics and push, alarms raise notifications,
 * and a start without permissions goes through the permission screens before the SDK init. start
 * builds the activity and drains the main looper. lastEvent and lastScriptCall read the newest
 * matching entries the analytics SDK and the script bridge recorded.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKApplication;
import com.game.usdk.SdkServer;
import com.game.usdk.plugin.cloudgame.CloudGameActivity;
import com.game.usdk.xutils.permission.PermissionManager;
import com.galrotor.base.permissions.RequestPermissionsActivity;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.m2.m2frame.notification.NotificationHelper;
import com.m2.sdk.ChannelAndroid;
import com.mob.pushsdk.MobPush;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app as Android starts it: the manifest's Application, then the launcher AppActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * With grant false no permissions are granted, which is the case where startup asks for them.
     * setup takes the activity through create, start and resume, and the idle runs work posted to
     * the main looper, so startup has settled before the caller checks.
     */
    static AppActivity start(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ThinkingAnalyticsSDK analytics() {
        // Reaches the shared analytics instance so its recorded events list can be read.
        return ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(RuntimeEnvironment.getApplication(), "", ""));
    }

    /**
     * Scans from the newest event backwards, so a name recorded several times yields its latest
     * entry; returns null when none matches.
     */
    private static JSONObject lastEvent(String name) throws Exception {
        List<JSONObject> events = analytics().events;
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getString("event").equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }

    /** The last call of the function, once the script calls queued on the GL thread have run. */
    private static String lastScriptCall(String function) throws InterruptedException {
        // A marker queued behind the earlier GL events counts down when it is reached, so once the
        // await returns those events have run. The await's result is ignored, so after five
        // seconds the scan goes ahead anyway.
        CountDownLatch queued = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(queued::countDown);
        queued.await(5, TimeUnit.SECONDS);
        // Each recorded call is a pair of function name and argument. The scan holds the bridge
        // class's lock and returns the argument of the newest call to the function, or null.
        synchronized (Cocos2dxLuaJavaBridge.class) {
            for (int i = Cocos2dxLuaJavaBridge.calls.size() - 1; i >= 0; i--) {
                if (Cocos2dxLuaJavaBridge.calls.get(i)[0].equals(function)) {
                    return Cocos2dxLuaJavaBridge.calls.get(i)[1];
                }
            }
        }
        return null;
    }

    @Test
    public void startRunsApplicationListenerChannelSdkInitThenAnalytics() throws Exception {
        AppActivity activity = start(true);
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameUSDKApplication);
        // the APPLICATION_PROXY_NAME listener set up the login/pay SDK
        assertEquals("activity_test", SDKAppManager.getInstance().getResName("SDK_TEST_ACTIVITY"));
        // channel activityCreate -> usdk init -> SQPlatformSDK.initPlatform -> lanrato init
        assertSame(activity, SQGamesSDK.getInstance().getContext());
        assertTrue(GameUSDK.getInstance().isFeatureSupported(9));
        // analytics start once init finished; PLATFORM_ID is not in the manifest, so 2118
        JSONObject first = lastEvent("first_device_add");
        assertNotNull(first);
        assertEquals(2118, first.getJSONObject("properties").getInt("platform"));
    }

    @Test
    public void analyticsCallsOfExtenInter() throws Exception {
        start(true);
        // The first call sets the account that the tracked event is expected to carry. eventJson
        // is itself a JSON string, and its members become the event's properties.
        ChannelAndroid.extenInter("setAccountId", "{\"accountId\":\"acc9\"}");
        ChannelAndroid.extenInter("tdTrackEvent", "{\"eventName\":\"e1\",\"eventJson\":\"{\\\"a\\\":1}\"}");
        ChannelAndroid.extenInter("tdGetPresetProp", "");
        // The calls post work to the main looper, which runs here before the checks.
        ShadowLooper.idleMainLooper();
        JSONObject event = lastEvent("e1");
        assertEquals("acc9", event.getString("account"));
        assertEquals(1, event.getJSONObject("properties").getInt("a"));
        String preset = lastScriptCall("onExtenInterRespone");
        assertTrue(preset.startsWith("tdGetPresetProp|"));
        // The answer is the call's name, a bar, then JSON. tdGetPresetProp| is 16 characters long,
        // so substring(16) leaves only the JSON.
        assertEquals("com.pnyzj.game37", new JSONObject(preset.substring(16)).getString("bundle_id"));
    }

    @Test
    public void pushTagsAndLocalPush() throws Exception {
        start(true);
        ChannelAndroid.extenInter("mobsdkAddTags", "{\"serverLang\":\"en\"}");
        // Ids and times arrive as strings; the stored notification is then keyed by the number 5.
        ChannelAndroid.extenInter("mobsdkShowLocalPush", "{\"notificationId\":\"5\",\"content\":\"c\",\"currentChooseTime\":\"60\"}");
        ShadowLooper.idleMainLooper();
        // the old tags are cleaned first, then the server language is added
        assertEquals(Arrays.asList("en"), Arrays.asList(MobPush.getTags()));
        // The check only asks that the stored timestamp lie more than 50,000 ms after the test's
        // clock.
        assertTrue(MobPush.localNotifications.get(5).getTimestamp() > System.currentTimeMillis() + 50000);
        ChannelAndroid.extenInter("mobsdkClearLocalPushById", "{\"notificationId\":\"5\"}");
        ChannelAndroid.extenInter("mobsdkGetRId", "");
        ShadowLooper.idleMainLooper();
        assertFalse(MobPush.localNotifications.containsKey(5));
        // As with the preset answer, the mobsdkGetRId| prefix is cut off by its length before
        // parsing.
        assertTrue(new JSONObject(lastScriptCall("onExtenInterRespone").substring("mobsdkGetRId|".length()))
                .getString("registrationId").length() > 0);
    }

    @Test
    public void alarmShowsTheLocalNotification() {
        AppActivity activity = start(true);
        // Schedules notification 7 about one second ahead.
        NotificationHelper.setAlarm(activity, "hello", System.currentTimeMillis() + 1000, false, 7, true);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is fired by hand: its saved intent is broadcast from the
        // activity as the alarm would deliver it.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        activity.sendBroadcast(fired);
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 must carry the alarm's text as its big text.
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("hello", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void initAsksForPermissionsOncePer48Hours() throws Exception {
        AppActivity activity = start(false);
        // Without granted permissions, the first screen started is the permission request.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), asked.getComponent().getClassName());
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class, asked).setup().get();
        assertEquals("需要申请设备信息权限", screen.rationaleViewHolder.titleView.getText().toString());
        // Denies the first ask, after which the screen moves on to the storage ask.
        screen.onRequestPermissionsResult(190, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("需要申请储存权限", screen.rationaleViewHolder.titleView.getText().toString());
        // the SDK init goes out after the last answer
        assertNotSame(activity, SQGamesSDK.getInstance().getContext());
        screen.onRequestPermissionsResult(191, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After the last denial the init runs, the SDK context becomes the activity, and the time
        // limit counts as recorded.
        ShadowLooper.idleMainLooper();
        assertSame(activity, SQGamesSDK.getInstance().getContext());
        assertTrue(PermissionManager.getInstance().isTimeLimit(activity));

        // the next start asks no more: it inits at once and the cloud game is the next screen
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppActivity next = start(false);
        assertSame(next, SQGamesSDK.getInstance().getContext());
        assertEquals(CloudGameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
