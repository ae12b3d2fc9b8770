/*
 * Static helpers for shaping log and URL text, making random ids and nonces, reading wall and
 * monotonic clocks, and reading device and network facts. They also map screen, decoder and
 * session sizes onto PlayQualityLevel. The device and size methods read shared session state from
 * DataCenter and take the context from its auth session. When that context is null, they fall back
 * to system resources. Several methods only delegate to one base method under another name, so
 * changing the base method changes all of them.
 */
package com.draletro.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.dns.DnsManager;
import com.draletro.play.api.PlayQualityLevel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.UUID;

/**
 * Text, id, clock and device helpers shared by the SDK core.
 */
public class CommonUtils {
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Every randomString call draws from this one SecureRandom instance.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * formatForLog cuts at this many characters and then appends "...", so a cut line is 2051
     * characters long.
     */
    private static final int MAX_LOG_LENGTH = 2048;

    // ---- text ----

    /** URL-encodes a value (UTF-8); null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not reached in practice.
            return value;
        }
    }

    /** URL-decodes a message; text that is not URL-encoded comes back as it is. */
    public static String decodeMessage(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** One log line: line breaks folded, cut to MAX_LOG_LENGTH. */
    public static String formatForLog(String text) {
        if (text == null) {
            return "";
        }
        // CR and LF each become one space, so "\r\n" turns into two spaces.
        String oneLine = text.replace("\r", " ").replace("\n", " ");
        return oneLine.length() > MAX_LOG_LENGTH ? oneLine.substring(0, MAX_LOG_LENGTH) + "..." : oneLine;
    }

    /** Collapses runs of white space, then formatForLog. */
    public static String compact(String text) {
        // Runs of white space, line breaks included, collapse to one space before the trim. So "
        // a \n b  " becomes "a b" before it is length-checked.
        return text == null ? "" : formatForLog(text.replaceAll("\\s+", " ").trim());
    }

    public static String format(String text) {
        return compact(text);
    }

    public static String toLogText(String text) {
        return compact(text);
    }

    public static String encodeText(String text) {
        // Compacting first means each run of spaces encodes as one '+'; "a   b" becomes "a+b".
        return encode(compact(text));
    }

    /** A JSON text re-printed without white space; other text is compacted. */
    public static String formatJson(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        try {
            if (t.startsWith("{")) {
                return formatForLog(new JSONObject(t).toString());
            }
            if (t.startsWith("[")) {
                return formatForLog(new JSONArray(t).toString());
            }
        } catch (Exception ignored) {
            // not JSON
        }
        // Text that starts with a brace or bracket but fails to parse also ends up here.
        return compact(t);
    }

    /** Class and identity of an object for log lines. */
    public static String describe(Object obj) {
        if (obj == null) {
            return "null";
        }
        // identityHashCode tells instances apart even when their class overrides hashCode.
        return obj.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(obj));
    }

    public static String formatDeviceInfo(Object deviceInfo) {
        return deviceInfo == null ? "" : compact(deviceInfo.toString());
    }

    // ---- ids ----

    public static String newMessageId() {
        return UUID.randomUUID().toString();
    }

    public static String generateUuid() {
        return newMessageId();
    }

    /** A random 16-character nonce for request signing. */
    public static String createNonce() {
        return randomString(16);
    }

    public static String generateNonce() {
        return createNonce();
    }

    public static String randomString(int length) {
        // A negative capacity would throw, hence the max. A zero or negative length returns an
        // empty string because the loop never runs.
        StringBuilder sb = new StringBuilder(Math.max(0, length));
        for (int i = 0; i < length; i++) {
            // Each character is drawn from 36 lower-case letters and digits, so a 16-character
            // nonce has 36^16 possible values.
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    // ---- clocks ----

    /** Wall-clock milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    /** Monotonic milliseconds since boot. */
    public static long getClockTime() {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, which suits
        // measuring durations; getCurrentTime is for timestamps.
        return SystemClock.elapsedRealtime();
    }

    // ---- device ----

    private static Context appContext() {
        return DataCenter.getInstance().getAuthSession().context;
    }

    public static DisplayMetrics getDisplayMetrics() {
        Context context = appContext();
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        // A context passed in wins over the session context.
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : getDisplayMetrics();
        return dm.widthPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Not readable by apps on current Android; the Android id stands in. */
    public static String getImei(Context context) {
        return DeviceUtils.getAndroidID(context);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceSerial(Context context) {
        return DeviceUtils.getAndroidID(context);
    }

    /** The device's IPv4 address on the local network, or defaultValue when there is none. */
    public static String getLocalAddress(String defaultValue) {
        try {
            // getNetworkInterfaces may return null. Collections.list then throws, and the catch
            // returns defaultValue.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Only private-range IPv4 addresses qualify. The first one in enumeration
                    // order is returned, so with several interfaces the result depends on that
                    // order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
            // no interfaces readable
        }
        return defaultValue;
    }

    /** Resolves a domain, waiting at most timeoutMs; an IP literal comes back as it is. */
    public static String[] parseDomain(String domain, int timeoutMs) {
        if (TextUtils.isEmpty(domain)) {
            return new String[0];
        }
        return DnsManager.getInstance(appContext()).resolve(domain, timeoutMs);
    }

    // ---- video sizes ----

    private static int[] sizeOf(PlayQualityLevel level) {
        switch (level) {
            case P360: return new int[]{640, 360};
            case P480: return new int[]{854, 480};
            case P720: return new int[]{1280, 720};
            case P1440: return new int[]{2560, 1440};
            case P4K: return new int[]{3840, 2160};
            // Any level not listed above falls back to 1920x1080.
            case P1080:
            default: return new int[]{1920, 1080};
        }
    }

    private static PlayQualityLevel levelOf(int longSide) {
        // The thresholds are the long sides from sizeOf, so levelOf(sizeOf(x)[0]) returns x. A
        // long side between two thresholds rounds down: 2400 gives P1080.
        if (longSide >= 3840) return PlayQualityLevel.P4K;
        if (longSide >= 2560) return PlayQualityLevel.P1440;
        if (longSide >= 1920) return PlayQualityLevel.P1080;
        if (longSide >= 1280) return PlayQualityLevel.P720;
        if (longSide >= 854) return PlayQualityLevel.P480;
        return PlayQualityLevel.P360;
    }

    /** The level the screen can show: its long side in pixels. */
    public static PlayQualityLevel getDisplayQualityLevel() {
        DisplayMetrics dm = getDisplayMetrics();
        // Using the longer side makes the result the same in either orientation. A 1080x2400
        // portrait screen has a long side of 2400, so it gets P1080.
        return levelOf(Math.max(dm.widthPixels, dm.heightPixels));
    }

    /** The highest level the H.264 decoders can decode (1080p when none reports its sizes). */
    public static PlayQualityLevel getVideoCapabilitiesLevel() {
        int best = 0;
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps != null) {
                            // The upper bound of supported widths is the largest width at any
                            // height, and the maximum over all AVC decoders is kept. A decoder
                            // reporting 4096 makes the result P4K.
                            best = Math.max(best, caps.getSupportedWidths().getUpper());
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // no codec list
        }
        // best stays 0 when no AVC decoder reports video capabilities or when listing the codecs
        // throws.
        return best == 0 ? PlayQualityLevel.P1080 : levelOf(best);
    }

    public static boolean isSupport4K(String platform) {
        // The "android-tv" platform counts as 4K without probing decoders; any other platform
        // probes the codec list on every call.
        return "android-tv".equals(platform) || getVideoCapabilitiesLevel() == PlayQualityLevel.P4K;
    }

    /** Width and height of the chosen quality level, landscape. */
    public static int[] getDesiredSize() {
        PlayQualityLevel level = DataCenter.getInstance().getOrientationState().qualityLevel;
        // A null level is replaced before the call because switching on a null enum throws.
        return sizeOf(level == null ? PlayQualityLevel.P720 : level);
    }

    public static int[] getDesiredResolution() {
        return getDesiredSize();
    }

    /** Width and height (landscape) of the stream resolution set for the session. */
    public static int[] getRealVideoSize() {
        int a = DataCenter.getInstance().getOrientationState().resolutionHeight;
        int b = DataCenter.getInstance().getOrientationState().resolutionWidth;
        // The result is in landscape order whatever the session stores: height 1920 and width 1080
        // give {1920, 1080}.
        return new int[]{Math.max(a, b), Math.min(a, b)};
    }

    // ---- build facts of the device for the log header ----

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }
}
