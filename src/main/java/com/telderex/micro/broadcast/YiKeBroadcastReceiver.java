/*
 * Turns two custom broadcast actions into a debug switch: the open-log action enables debug and
 * the close-log action disables it through MicroManager. Any other action is only logged.
 */
package com.telderex.micro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.telderex.micro.core.MicroManager;

public class YiKeBroadcastReceiver extends BroadcastReceiver {
    public static YiKeBroadcastReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("YiKeBroadcastReceiver", "onReceive : " + action);

        boolean isDebug = false;

        if (TextUtils.equals("yike.intent.action.open.log", action)) {
            isDebug = true;
        } else if (TextUtils.equals("yike.intent.action.close.log", action)) {
            isDebug = false;
        } else {
            // Other actions return before MicroManager is called, so the current debug setting is
            // left unchanged.
            return;
        }

        MicroManager.setDebugEnable(isDebug);
    }

}
