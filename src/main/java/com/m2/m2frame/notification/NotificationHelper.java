/*
 * Shows a local notification described by a JSON string, and schedules such notifications as exact
 * alarms that fire a broadcast. setAlarm writes the message, id, badge flag, once flag, time and
 * optional sound into JSON under EXTRA, and showNotification reads the same keys back. A
 * notification that is not one-shot schedules itself again one day later through setAlarm.
 * cancelAlarm rebuilds the same broadcast intent and request code so AlarmManager can match the
 * alarm and drop it. On Android O and later, the default channel comes from
 * createNotificationChannel.
 */
package com.m2.m2frame.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * setAlarm writes these keys and showNotification reads them, so a key renamed on only one
     * side is silently ignored.
     */
    public static final String STR_MSG = "message";
    public static final String STR_SOUND = "sound";
    public static final String INT_ID = "notification_id";
    public static final String BOOL_ADD_NUM = "add_number";
    public static final String BOOL_ONCE = "is_once";
    public static final String LONG_TIME = "time";
    public static final String EXTRA = "extra";

    static final String ACTION_SUFFIX = ".M2RECEIVER";
    static String CHANNEL_ID = "M2";
    static String CHANNEL_NAME = "M2Push";

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older devices skip channel setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(true);

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        // The platform keeps an existing channel's settings, so calling this on every start is
        // harmless.
        notificationManager.createNotificationChannel(channel);
    }

    static final String TAG = "NotificationHelper";
    public static void showNotification(Context context, String info) {
        // These defaults stand for any key that is absent. If parsing fails partway, values read
        // before the failure are kept.
        int nId = 0;
        String message = "";
        boolean bAddNum = false;
        boolean bOnce = true;
        long timeToLive = 0;
        //客户端准备的声音
        String sound = "";
        try {
            JSONObject obj = new JSONObject(info);
            if(obj.has(STR_MSG)) {
                message = obj.getString(STR_MSG);
            }

            if(obj.has(INT_ID)) {
                nId = obj.getInt(INT_ID);
            }

            if(obj.has(BOOL_ADD_NUM) && obj.getBoolean(BOOL_ADD_NUM)) {
                bAddNum = true;
            }

            // Only an explicit false makes the notification repeat; a missing key leaves it
            // one-shot.
            if(obj.has(BOOL_ONCE) && !obj.getBoolean(BOOL_ONCE)) {
                bOnce = false;
            }

            if(obj.has(LONG_TIME)) {
                timeToLive = obj.getLong(LONG_TIME);
            }

            if(obj.has(STR_SOUND)) {
                sound = obj.getString(STR_SOUND);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Class<?> activity = null;
        try {
            // The target activity is loaded by name. If that class is absent, nothing is shown and
            // no repeat is scheduled.
            activity = Class.forName("org.cocos2dx.lua.RichAppActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if(activity == null) {
            return;
        }

        int nFlag = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nFlag = PendingIntent.FLAG_IMMUTABLE;
        }

        Intent nIntent = new Intent(context, activity);
        nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The fixed request code 1002 means every notification shares one content PendingIntent.
        // This works because the intent carries no extras.
        PendingIntent pit = PendingIntent.getActivity(context, 1002, nIntent, nFlag);

        // A non-empty sound name is also used as the channel id. On O and later, a channel with
        // that id has to exist for the notification to appear.
        String channel = CHANNEL_ID;
        if(!sound.equals("")) {
            channel = sound;
        }

        // getIdentifier returns 0 when no drawable named push_icon exists.
        int icon = context.getResources().getIdentifier("push_icon", "drawable", context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(getApplicationName(context))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pit)
                .setAutoCancel(true);

        if(!sound.equals("")) {
            Log.i(TAG, "packageName:" + context.getPackageName());
            int identifier = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            // An identifier of 0 means there is no raw resource with that name, so the builder
            // keeps the default sound.
            if(identifier > 0) {
                Log.i(TAG, "find sound:" + identifier);
                Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + identifier);
                builder.setSound(path);
            }
        }

        Notification notification = builder.build();

        NotificationManagerCompat mgr = NotificationManagerCompat.from(context);
        if(bAddNum) {
            // number is changed on the built Notification, so it goes from the default 0 to 1.
            notification.number++;
        }
        // Posting with an nId already on screen replaces that notification.
        mgr.notify(nId, notification);

        if(bOnce) {
            return;
        }

        // The next fire time is the stored time plus 86,400,000 ms. For example, a time of
        // 1,000,000 gives 87,400,000. A missing time of 0 gives a moment in the past, so the alarm
        // fires at once. The sound is not passed on, so repeats use the default channel.
        setAlarm(context, message, timeToLive + AlarmManager.INTERVAL_DAY, bAddNum, nId, bOnce);
    }

    /**
     *
     * @param context 上下文
     * @param contentText 弹窗内容
     * @param time 弹出时间
     * @param bAddNumber 是否增加数字角标
     * @param nId 通知编号
     * @param bOnce 是否一次性
     */
    public static void setAlarm(Context context, String contentText, long time, boolean bAddNumber, int nId, boolean bOnce) {
        // An empty sound means no sound key is written.
        setAlarm(context, contentText, time, "", bAddNumber, nId, bOnce);
    }

    /**
     * 设置推送通知
     * @param context 上下文
     * @param contentText 弹窗内容
     * @param time 弹出时间
     * @param sound 音效
     * @param bAddNumber 是否增加数字角标
     * @param nId 通知编号
     * @param bOnce 是否一次性
     */
    public static void setAlarm(Context context, String contentText, long time, String sound, boolean bAddNumber, int nId, boolean bOnce) {
        // time is wall-clock milliseconds since the epoch, because the alarm uses RTC_WAKEUP.
        JSONObject obj = new JSONObject();
        try {
            obj.put(STR_MSG, contentText);
            obj.put(BOOL_ADD_NUM, bAddNumber);
            obj.put(INT_ID, nId);
            obj.put(BOOL_ONCE, bOnce);
            obj.put(LONG_TIME, time);
            // The key is omitted, not written empty, so showNotification falls back to CHANNEL_ID.
            if(!sound.equals("")) {
                obj.put(STR_SOUND, sound);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        String action = context.getPackageName() + ACTION_SUFFIX;
        intent.setAction(action);

        Log.i(TAG, action);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O onward, manifest receivers get few implicit broadcasts, so the intent names
            // the receiver class explicitly.
            intent.setClass(context.getApplicationContext(), AlarmBroadcast.class);
        }

        intent.putExtra(EXTRA, obj.toString());
        // FLAG_UPDATE_CURRENT makes a later alarm with the same nId replace the stored payload,
        // and the new alarm replaces the earlier one.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // nId is the request code, so each distinct id keeps its own independent alarm.
        PendingIntent pit = PendingIntent.getBroadcast(context, nId, intent, flag);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The alarm fires at the exact time even while the device is in Doze.
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pit);
        } else {
            mgr.setExact(AlarmManager.RTC_WAKEUP, time, pit);
        }

        Log.i(TAG, "send notification:" + obj.toString());
    }

    //取消广播
    public static void cancelAlarm(Context context, int nId) {
        // The action, class and request code must equal those in setAlarm to match; extras are not
        // compared.
        Intent intent = new Intent();
        String action = context.getPackageName() + ACTION_SUFFIX;
        intent.setAction(action);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setClass(context.getApplicationContext(), AlarmBroadcast.class);
        }
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pit = PendingIntent.getBroadcast(context, nId, intent, flag);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(pit);
    }

    //获取app名字
    private static String getApplicationName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            ApplicationInfo info = ctx.getApplicationInfo();
            // Any failure falls through to an empty title.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (Exception error) {
            error.printStackTrace();
        }
        return "";
    }
}
