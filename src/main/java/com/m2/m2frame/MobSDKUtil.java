/*
 * Wraps the MobPush SDK for the game's channel layer. It schedules and removes local notifications
 * described by JSON strings, caches the push registration id and reports it through ChannelUtils,
 * and swaps the single language tag. The instance is created lazily and kept in a static field, so
 * the cached id, language and tag flag are shared by every caller. getRegistrationId's callback
 * must have fired before getRId reports an id, and addPushReceiver must be registered before
 * addTags can lead to the new tag being added.
 */
package com.m2.m2frame;

import android.content.Context;
import android.util.Log;

import com.m2.sdk.ChannelUtils;
import com.mob.MobSDK;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushLocalNotification;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.mob.tools.utils.DeviceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MobSDKUtil {

    private static final String TAG = "MobSDKUtil";
    private static MobSDKUtil mMobSDKUtil;
    /**
     * Filled only by the getRegistrationId callback; until then getRId reports this initial value.
     */
    private String mRegistrationId = "";
    /**
     * Language tag to add after the next tag clear; set by addTags and read by the receiver's tag
     * callback.
     */
    private String curlang = "";
    /**
     * Guards the tag callback so curlang is added once per addTags call; addTags resets it to
     * false.
     */
    private Boolean hasinit = false;
    public static MobSDKUtil getInstance() {
        if (mMobSDKUtil == null) {
            mMobSDKUtil = new MobSDKUtil();
        }
        return mMobSDKUtil;
    }
    /**
     * Expects JSON with notificationId, content and currentChooseTime, the last two holding
     * integers as strings and the delay given in seconds.
     */
    public void showLocalPush(String ext) {
        String notificationId = "";
        String content = "";
        String currentChooseTime = "";
        // A missing key stops parsing at that key and leaves the later locals at their initial
        // values.
        try {
            JSONObject jObj = new JSONObject(ext);
            notificationId = jObj.getString("notificationId");
            content = jObj.getString("content");
            currentChooseTime = jObj.getString("currentChooseTime");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The trigger time is now plus the delay in milliseconds, so a currentChooseTime of "60"
        // gives currentTimeMillis() + 60000.
        MobPushLocalNotification localNotify = new MobPushLocalNotification();
        localNotify.setTitle(DeviceHelper.getInstance(MobSDK.getContext()).getAppName());
        localNotify.setContent(content);
        //设置通知的唯一标识
        localNotify.setNotificationId(Integer.parseInt(notificationId));
        //设置推送的具体时间（毫秒）
        localNotify.setTimestamp(System.currentTimeMillis()+Integer.parseInt(currentChooseTime)*1000);
        //添加本地推送
        MobPush.addLocalNotification(localNotify);
    }
    /**
     * Removes the scheduled notification whose id matches the notificationId field, the same id
     * given to showLocalPush.
     */
    public void clearLocalPushById(String ext) {
        String notificationId = "";

        try {
            JSONObject jObj = new JSONObject(ext);
            notificationId = jObj.getString("notificationId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        MobPush.removeLocalNotification(Integer.parseInt(notificationId));
    }
    public void clearLocalPush() {
        MobPush.clearLocalNotifications();
    }
    /**
     * Reports the cached id to the channel layer as {"registrationId": ...} under the name
     * mobsdkGetRId; it does not query MobPush itself.
     */
    public void getRId() {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("registrationId", mRegistrationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String name = "mobsdkGetRId";
        Log.d("MobPush"," mobsdkGetRId registrationId ="+mRegistrationId);
        ChannelUtils.onExtenInterRespone(name, jObj.toString());
    }

    /**
     * Records a granted policy result with MobSDK, then requests the id asynchronously; the
     * callback stores it in mRegistrationId for later getRId calls.
     */
    public void getRegistrationId() {
        MobSDK.submitPolicyGrantResult(true, null);

        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String sid) {
                mRegistrationId = sid;
                Log.d("MobPush","mRegistrationId ="+mRegistrationId);
            }
        });
    }

    /**
     * Only clears all tags and remembers serverLang; the new tag is added later, by the receiver's
     * onTagsCallback, once the clear reports back.
     */
    public void addTags(String ext) {
        try {
            JSONObject jObj = new JSONObject(ext);
            curlang = jObj.getString("serverLang");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MobPush","ext ="+ext);
        // Reset so the next successful callback adds the new language even if an earlier addTags
        // already added one.
        hasinit = false;
        MobPush.cleanTags();
    }
    public void setAppForegroundHiddenNotification() {
        MobPush.setAppForegroundHiddenNotification(true);
    }
    /**
     * Removes just the tag named by serverLang; unlike addTags it leaves curlang and hasinit
     * untouched.
     */
    public void deleteTags(String ext) {
        String lang = "";
        try {
            JSONObject jObj = new JSONObject(ext);
            lang = jObj.getString("serverLang");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MobPush","ext ="+ext);
        MobPush.deleteTags(new String[]{lang});
    }
    public void addPushReceiver() {
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                //自定义消息的回调方法

            }
            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                //在通知消息接收时调用

            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
                //在通知消息打开时调用

            }
            @Override
            public void onTagsCallback(Context context, String[] tags, int operation, int errorCode) {

                // once the tags are cleared, add the current server language a single time
                if (errorCode == 0 && operation == 3) {
                    if(!hasinit) {
                        MobPush.addTags(new String[]{curlang});
                        hasinit = true;
                    }
                }
                Log.d("MobPush","operation ="+operation);
                Log.d("MobPush","tags ="+tags);
                Log.d("MobPush","errorCode ="+errorCode);


            }

            @Override
            public void onAliasCallback(Context context, String alias, int operation, int errorCode) {
            }
        });
    }

}
