package com.draletro.play.binding.video;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream's clock (ms since boot, so every stamp and tick compares with every other) and the
 * decoder capability lookups made on it.
 *
 * <p>Codec profiles are a bit mask: {@link #PROFILE_H264}, {@link #PROFILE_H265},
 * {@link #PROFILE_H265_MAIN10}.
 */
public class MediaClock {
    public static final int PROFILE_H264 = 1;
    public static final int PROFILE_H265 = 2;
    public static final int PROFILE_H265_MAIN10 = 4;

    private static Context appContext;
    private static String decoderHint = "";

    /**
     * Remembers the context; the hint names a decoder to skip ("" for none).
     */
    public static synchronized void init(Context context, String hint) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        decoderHint = hint == null ? "" : hint;
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    public static long currentTimeMs() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Stamp sent to the server and echoed back; compared with currentTime().
     */
    public static long getTimestamp() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * The first decoder for the mime type that supports the profile (-1 for any), limited to
     * hardware decoders or to software decoders when asked; null when there is none.
     */
    public static MediaCodecInfo findCodecInfo(String mime, int profile, boolean hardwareOnly, boolean softwareOnly) {
        MediaCodecInfo[] infos;
        try {
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (Exception e) {
            return null;
        }
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder() || (!decoderHint.isEmpty() && info.getName().equalsIgnoreCase(decoderHint))) {
                continue;
            }
            boolean software = isSoftware(info);
            if ((hardwareOnly && software) || (softwareOnly && !software)) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mime)) {
                    continue;
                }
                if (profile == -1) {
                    return info;
                }
                try {
                    for (MediaCodecInfo.CodecProfileLevel level : info.getCapabilitiesForType(type).profileLevels) {
                        if (level.profile == profile) {
                            return info;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    static boolean isSoftware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isSoftwareOnly();
        }
        String name = info.getName().toLowerCase();
        return name.startsWith("omx.google.") || name.startsWith("c2.android.");
    }

    /**
     * The profile mask this device can decode.
     */
    public static int getSupportedProfiles() {
        int mask = 0;
        if (findCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC, -1, false, false) != null) {
            mask |= PROFILE_H264;
        }
        if (findCodecInfo(MediaFormat.MIMETYPE_VIDEO_HEVC, -1, false, false) != null) {
            mask |= PROFILE_H265;
        }
        if (findCodecInfo(MediaFormat.MIMETYPE_VIDEO_HEVC,
                MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10, false, false) != null) {
            mask |= PROFILE_H265_MAIN10;
        }
        return mask;
    }

    /**
     * Whether the profile the server streams with can be decoded; 0 names no profile and passes.
     */
    public static boolean isProfileSupported(int profile) {
        return profile == 0 || (getSupportedProfiles() & profile) == profile;
    }

    /**
     * The mask as a comma list, e.g. "h264,h265".
     */
    public static String toProfilesString(int mask) {
        List<String> names = new ArrayList<>();
        if ((mask & PROFILE_H264) != 0) {
            names.add("h264");
        }
        if ((mask & PROFILE_H265) != 0) {
            names.add("h265");
        }
        if ((mask & PROFILE_H265_MAIN10) != 0) {
            names.add("h265main10");
        }
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * The AVC profiles of the first AVC decoder, empty when there is none.
     */
    public static int[] getProfiles() {
        MediaCodecInfo info = findCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC, -1, false, false);
        if (info == null) {
            return new int[0];
        }
        try {
            MediaCodecInfo.CodecProfileLevel[] levels =
                    info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).profileLevels;
            int[] profiles = new int[levels.length];
            for (int i = 0; i < levels.length; i++) {
                profiles[i] = levels[i].profile;
            }
            return profiles;
        } catch (Exception e) {
            return new int[0];
        }
    }

    public static String describeProfiles(int[] profiles) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < profiles.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("0x").append(Integer.toHexString(profiles[i]));
        }
        return sb.append(']').toString();
    }

    public static String describeAdaptivePlayback(MediaCodecInfo info) {
        StringBuilder sb = new StringBuilder();
        for (String type : info.getSupportedTypes()) {
            try {
                boolean adaptive = info.getCapabilitiesForType(type)
                        .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback);
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(type).append('=').append(adaptive);
            } catch (Exception ignored) {
            }
        }
        return sb.toString();
    }
}
