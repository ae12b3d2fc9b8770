/*
 * Lets debug switches be flipped at runtime through broadcast intents: registerToolReceiver builds
 * a filter of fifteen actions and registers one shared receiver on the application context,
 * onReceive maps each action to a flag or setting elsewhere in the program, and
 * unRegisterToolReceiver detaches it. The static instance and appContext fields link the two
 * static methods, so unregistering does anything only after a registration. Most actions come in
 * open/close pairs that set one target to true or false.
 */
package com.draletro.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.api.APIFactory;
import com.draletro.core.common.LogFlags;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.play.areaping.AreaPing;

import io.welvilio.Logging;

public class LightPlayToolReceiver extends BroadcastReceiver {

    /**
     * Receiver currently registered, or null before registration and after a successful
     * unregister; the unregister path uses it to know what to detach.
     */
    public static LightPlayToolReceiver instance;

    /**
     * Captured at registration so unregistering uses the same context the receiver was registered
     * on; it is never cleared.
     */
    public static Context appContext;

    /**
     * 注销
     */
    public static void unRegisterToolReceiver() {
        VIULogger.water(9, "LightPlayToolReceiver", "unRegisterToolReceiver: ");
        // Exceptions are only printed, so if unregisterReceiver throws, instance is not cleared.
        try {
            // Does nothing when no receiver was registered.
            if (instance != null && appContext != null) {
                appContext.unregisterReceiver(instance);
                instance = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    public static void registerToolReceiver(Context context) {
        if (context == null) return;
        VIULogger.water(9, "LightPlayToolReceiver", "registerToolReceiver: ");
        appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.lightplay.writeToLocalLog_open");
        filter.addAction("android.lightplay.writeToLocalLog_close");
        filter.addAction("android.lightplay.showOnTerminate_open");
        filter.addAction("android.lightplay.showOnTerminate_close");
        filter.addAction("android.lightplay.showStreamInfo_open");
        filter.addAction("android.lightplay.showStreamInfo_close");
        filter.addAction("android.lightplay.debugLog_open");
        filter.addAction("android.lightplay.debugLog_close");
        filter.addAction("android.lightplay.rtclog_open");
        filter.addAction("android.lightplay.rtclog_close");
        filter.addAction("android.lightplay.channel_log_open");
        filter.addAction("android.lightplay.channel_log_close");
        filter.addAction("android.lightplay.inputevent_log_open");
        filter.addAction("android.lightplay.inputevent_log_close");
        filter.addAction("android.lightplay.area_ping_rtt");
        // A new receiver replaces instance without unregistering any earlier one, so
        // unRegisterToolReceiver should run before registering again.
        instance = new LightPlayToolReceiver();
        // The actions are sent by adb from outside the app, so on Android 13+ the receiver is
        // registered as exported (required for such actions from Android 14 on), taking them only
        // from senders that hold DUMP, as the adb shell does.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(instance, filter, android.Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
        } else {
            // Before API 33 the receiver is registered with no permission or export flag.
            appContext.registerReceiver(instance, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VIULogger.water(9, "LightPlayToolReceiver", "onReceive: " + intent.getAction());

        // Every comparison is called on the literal, so a null action matches nothing and is
        // ignored.
        String action = intent.getAction();
        if ("android.lightplay.writeToLocalLog_open".equalsIgnoreCase(action)) {
            LogFlags.writeToLocalLog = true;
        } else if ("android.lightplay.writeToLocalLog_close".equalsIgnoreCase(action)) {
            LogFlags.writeToLocalLog = false;
        } else if ("android.lightplay.showOnTerminate_open".equalsIgnoreCase(action)) {
            LogFlags.showOnTerminate = true;
        } else if ("android.lightplay.showOnTerminate_close".equalsIgnoreCase(action)) {
            LogFlags.showOnTerminate = false;
        } else if ("android.lightplay.showStreamInfo_open".equalsIgnoreCase(action)) {
            // Both showStreamInfo actions pass the same key to debug_set on a freshly created
            // ILightPlay, differing only in the Boolean value.
            APIFactory.createILightPlay().debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2005", Boolean.TRUE, null, null, null);
        } else if ("android.lightplay.showStreamInfo_close".equalsIgnoreCase(action)) {
            APIFactory.createILightPlay().debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2005", Boolean.FALSE, null, null, null);
        } else if ("android.lightplay.debugLog_open".equals(action)) {
            ReceiverDebugLog.setLogEnable(true);
        } else if ("android.lightplay.debugLog_close".equals(action)) {
            ReceiverDebugLog.setLogEnable(false);
        } else if ("android.lightplay.rtclog_open".equalsIgnoreCase(action)) {
            // rtclog switches two settings together: StreamConfig's EGL flag and the Logging
            // output level, verbose on open and none on close.
            StreamConfig.setEglEnabled(true);
            Logging.enableLogToDebugOutput(Logging.Severity.LS_VERBOSE);
        } else if ("android.lightplay.rtclog_close".equalsIgnoreCase(action)) {
            StreamConfig.setEglEnabled(false);
            Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE);
        } else if ("android.lightplay.channel_log_open".equalsIgnoreCase(action)) { //显示channel
            // Channel and input-event logging flags live on DataCenter's display state.
            DataCenter.getInstance().getDisplayState().setControlLogEnable(true);
        } else if ("android.lightplay.channel_log_close".equalsIgnoreCase(action)) {
            DataCenter.getInstance().getDisplayState().setControlLogEnable(false);
        } else if ("android.lightplay.inputevent_log_open".equalsIgnoreCase(action)) {//显示输入事件
            DataCenter.getInstance().getDisplayState().setInputLogEnable(true);
        } else if ("android.lightplay.inputevent_log_close".equalsIgnoreCase(action)) {
            DataCenter.getInstance().getDisplayState().setInputLogEnable(false);
        } else if ("android.lightplay.area_ping_rtt".equalsIgnoreCase(action)) { //区域ping
            // Area ping has no close action here; each broadcast sets the enabled flag and calls
            // start again.
            AreaPing.areaPingState.enabled = true;
            AreaPing.getInstance().start();
        }
    }
}
