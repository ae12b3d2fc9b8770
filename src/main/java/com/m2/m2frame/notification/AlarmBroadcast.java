/*
 * Broadcast receiver that takes the text stored under NotificationHelper.EXTRA in an alarm's
 * intent and hands it to NotificationHelper to show.
 */
package com.m2.m2frame.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local-notification alarms set by NotificationHelper and shows them.
 */
public class AlarmBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showNotification(context, intent.getStringExtra(NotificationHelper.EXTRA));
    }
}
