/*
 * Static bridge from the game's script side to a single ChannelBase. createChannel builds a
 * MainChannelBase and reads PAYDATA_URL from PlatformInfo. Every later call (init, login, logout,
 * pay, extenInter, userCenter) is wrapped in a Runnable and posted to the activity's UI thread.
 * createChannel must run first, because onUiThread drops calls while channel is null. The platform
 * id is only stored and returned here.
 */
package com.m2.sdk;

import android.app.Activity;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.ChannelBase;
import com.m2.m2frame.MainChannelBase;
import com.m2.m2frame.PlatformInfo;

/**
 * The channel as the game's script side calls it: holds the channel the game activity created
 * and runs each call on the UI thread; also the platform id and the pay-data url of this build.
 */
public class ChannelAndroid {
    /**
     * Url of the game's pay-data server (meta-data PAYDATA_URL).
     */
    public static String getPaydataUrl = "";
    /**
     * Plain static int, set by setPlatform and read back by getCurrentPlatform; nothing in this
     * class interprets it.
     */
    private static int currentPlatform;
    /**
     * Shared by all the static calls and replaced on each createChannel.
     */
    private static ChannelBase channel;

    public static void setPlatform(int platform) {
        currentPlatform = platform;
    }

    public static int getCurrentPlatform() {
        return currentPlatform;
    }

    public static ChannelBase createChannel() {
        channel = new MainChannelBase();
        // Read again on every createChannel, with "" passed as the fallback value.
        getPaydataUrl = PlatformInfo.getInfoWithKey("PAYDATA_URL", "");
        return channel;
    }

    public static ChannelBase getChannel() {
        return channel;
    }

    /**
     * A call made while there is no activity or no channel is dropped, not queued. The Runnable
     * reads the static channel field when it runs, so it uses whatever channel is current at that
     * moment.
     */
    private static void onUiThread(Runnable runnable) {
        Activity activity = AppActivity.getActivity();
        if (activity != null && channel != null) {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise. Either
            // way the caller does not wait for the channel's answer.
            activity.runOnUiThread(runnable);
        }
    }

    public static void init(final String ext) {
        onUiThread(new Runnable() {
            public void run() {
                channel.init(ext);
            }
        });
    }

    public static void login(final String ext) {
        onUiThread(new Runnable() {
            public void run() {
                channel.login(ext);
            }
        });
    }

    public static void logout(final String ext) {
        onUiThread(new Runnable() {
            public void run() {
                channel.logout(ext);
            }
        });
    }

    public static void pay(final String ext) {
        onUiThread(new Runnable() {
            public void run() {
                channel.pay(ext);
            }
        });
    }

    /**
     * Both strings reach the channel unchanged; type selects which extended call is meant.
     */
    public static void extenInter(final String type, final String ext) {
        onUiThread(new Runnable() {
            public void run() {
                channel.extenInter(type, ext);
            }
        });
    }

    public static void userCenter() {
        onUiThread(new Runnable() {
            public void run() {
                channel.userCenter();
            }
        });
    }
}
