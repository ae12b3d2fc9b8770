package com.draletro.lpestimate.player.helper;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.draletro.lpestimate.util.Logger;

/**
 * Decoder lookup and the millisecond clock the renderers share (monotonic, System.nanoTime based,
 * so it lines up with the microsecond timestamps queued by the renderers).
 */
public class CodecHelper {
    private static final String TAG = "CodecHelper";

    private static Context appContext;

    /**
     * Keeps the application context; label only names the caller in the log.
     */
    public static void initialize(Context context, String label) {
        appContext = context.getApplicationContext();
        Logger.log(TAG, "initialize " + label + ", " + Build.MODEL);
    }

    public static long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    public static long currentTimeMs() {
        return nowMillis();
    }

    public static long currentTimeMillis() {
        return nowMillis();
    }

    private static MediaCodecInfo[] decoders() {
        return new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
    }

    private static boolean supports(MediaCodecInfo info, String mime) {
        if (info.isEncoder()) {
            return false;
        }
        for (String type : info.getSupportedTypes()) {
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Software decoders are the platform's own (OMX.google.*, c2.android.*) or, from API 29, any
     * the platform says is not hardware accelerated.
     */
    private static boolean isHardware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 29) {
            return info.isHardwareAccelerated();
        }
        String name = info.getName().toLowerCase();
        return !name.startsWith("omx.google.") && !name.startsWith("c2.android.");
    }

    private static boolean supportsProfile(MediaCodecInfo info, String mime, int profile) {
        if (profile < 0) {
            return true;
        }
        try {
            for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(mime).profileLevels) {
                if (level.profile == profile) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "profiles of " + info.getName() + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * First decoder of any kind for the mime type, or null.
     */
    public static MediaCodecInfo findDecoder(String mime) {
        for (MediaCodecInfo info : decoders()) {
            if (supports(info, mime)) {
                return info;
            }
        }
        return null;
    }

    /**
     * First hardware decoder for the mime type that supports the profile (-1: any profile), or
     * null.
     */
    public static MediaCodecInfo findHardwareDecoder(String mime, int profile) {
        return findHardwareDecoder(mime, profile, false);
    }

    /**
     * As above; with allowSoftware the first matching software decoder stands in when no hardware
     * one matches.
     */
    public static MediaCodecInfo findHardwareDecoder(String mime, int profile, boolean allowSoftware) {
        MediaCodecInfo fallback = null;
        for (MediaCodecInfo info : decoders()) {
            if (!supports(info, mime) || !supportsProfile(info, mime, profile)) {
                continue;
            }
            if (isHardware(info)) {
                return info;
            }
            if (fallback == null) {
                fallback = info;
            }
        }
        return allowSoftware ? fallback : null;
    }

    public static boolean isAdaptivePlaybackSupported(MediaCodecInfo info) {
        if (info == null) {
            return false;
        }
        for (String type : info.getSupportedTypes()) {
            try {
                if (info.getCapabilitiesForType(type).isFeatureSupported(
                        MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback)) {
                    return true;
                }
            } catch (Exception e) {
                Logger.warn(TAG, "capabilities of " + info.getName() + ": " + e.getMessage());
            }
        }
        return false;
    }
}
