/*
 * Builds one play session's preferences. Width and height come from the session resolution in
 * DataCenter, and everything else comes from the private lp_play_preferences store. Each read
 * passes the field's current value as its default, so a missing key keeps the built-in default:
 * hardwareDecode and multiController stay true, and the rest stay false or 0.
 */
package com.draletro.play.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlayerSettings;

/**
 * Stream, decoder and input preferences of one play session. The size follows the session's
 * resolution; the rest is read from the "lp_play_preferences" shared preferences, with defaults.
 */
public class PlayPreferences {
    public static final String PREFS_NAME = "lp_play_preferences";

    public int width = 1280;
    public int height = 720;
    public boolean disableFramePacing;
    public boolean hdrDisabled;
    public boolean hdrForced;
    public boolean highProfile;
    public boolean hardwareDecode = true;
    public boolean forceSoftwareDecode;
    public boolean highQualityMode;
    public boolean multiController = true;
    public boolean startLongPressAction;
    public int videoMode;
    public int streamFlags;

    public static PlayPreferences load(Context context) {
        PlayPreferences prefs = new PlayPreferences();
        PlayerSettings settings = DataCenter.getInstance().getOrientationState();
        // Both sides must be positive, or 1280x720 stays; for example, 1920x0 is ignored as a
        // whole.
        if (settings.resolutionWidth > 0 && settings.resolutionHeight > 0) {
            prefs.width = settings.resolutionWidth;
            prefs.height = settings.resolutionHeight;
        }
        // Without a context only the size is filled in, and every other field keeps its default.
        if (context == null) {
            return prefs;
        }
        // MODE_PRIVATE keeps the preference file to this app.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.disableFramePacing = sp.getBoolean("disableFramePacing", prefs.disableFramePacing);
        prefs.hdrDisabled = sp.getBoolean("hdrDisabled", prefs.hdrDisabled);
        prefs.hdrForced = sp.getBoolean("hdrForced", prefs.hdrForced);
        prefs.highProfile = sp.getBoolean("highProfile", prefs.highProfile);
        prefs.hardwareDecode = sp.getBoolean("hardwareDecode", prefs.hardwareDecode);
        prefs.forceSoftwareDecode = sp.getBoolean("forceSoftwareDecode", prefs.forceSoftwareDecode);
        prefs.highQualityMode = sp.getBoolean("highQualityMode", prefs.highQualityMode);
        prefs.multiController = sp.getBoolean("multiController", prefs.multiController);
        prefs.startLongPressAction = sp.getBoolean("startLongPressAction", prefs.startLongPressAction);
        prefs.videoMode = sp.getInt("videoMode", prefs.videoMode);
        prefs.streamFlags = sp.getInt("streamFlags", prefs.streamFlags);
        return prefs;
    }
}
