/*
 * Queries the Android MediaCodecList and reports on video decoders as text. findDecoderByName and
 * dumpCodecs walk the codec list the same way, skipping entries that cannot be read and every
 * encoder. describeDecoder finds a decoder by name, then appends its size, frame-rate,
 * adaptive-playback, profile and color-format capabilities for one MIME type. It guards the calls
 * that depend on the API level and logs failures through XrtcLog. None of the methods keeps state.
 */
package com.draletro.adapter.xrtc.base.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import com.draletro.play.binding.video.MediaClock;
import com.draletro.player.utils.StackTraceUtils;

public class DecoderInfoHelper {

    /**
     * A decoder appears in dumpCodecs when any of its supported types matches one of these
     * entries, ignoring case.
     */
    public static final String[] SUPPORTED_MIME_TYPES = {
            "video/avc", "video/hevc",
            "video/x-vnd.on2.vp8", "video/x-vnd.on2.vp9" };

    /**
     * Returns the first non-encoder codec whose name matches ignoring case, or null when none
     * does.
     */
    private static MediaCodecInfo findDecoderByName(String name) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            MediaCodecInfo info = null;
            try {
                // An index that getCodecInfoAt rejects is treated like an absent entry and
                // skipped, instead of ending the search.
                info = MediaCodecList.getCodecInfoAt(i);
            } catch (IllegalArgumentException e) {
            }
            if (info == null) {
                continue;
            }
            if (info.isEncoder()) {
                continue;
            }
            if (info.getName().equalsIgnoreCase(name))
                return info;
        }
        return null;
    }

    /**
     * Each listed decoder yields one line such as "name[video/avc,]", with every supported type
     * followed by a comma, including types outside SUPPORTED_MIME_TYPES.
     */
    public static String dumpCodecs() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
            MediaCodecInfo info = null;
            try {
                info = MediaCodecList.getCodecInfoAt(i);
            } catch (IllegalArgumentException e) {
            }
            if (info == null) {
                continue;
            }
            if (info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            if (supportsVideoType(types)) {
                sb.append(info.getName());
                sb.append("[");
                for (String t : types) {
                    sb.append(t);
                    sb.append(",");
                }
                sb.append("]");
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the collected text, or null when an exception escapes the guarded sections. If the
     * name matches no decoder, the header line prints "(none)".
     */
    public static String describeDecoder(String name, String mimeType) {
        try {
            StringBuilder info = new StringBuilder();
            MediaCodecInfo _decoder = findDecoderByName(name);
            info.append("AVC Decoder: ").append(_decoder != null ? _decoder.getName() : "(none)").append("\n");
            // VideoCapabilities and its range queries need API 21, so on older devices, or when no
            // decoder was found, only the name, profile and color-format lines are attempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && _decoder != null) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = _decoder.getCapabilitiesForType(mimeType);
                MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                Range<Integer> supportedWidths = videoCapabilities.getSupportedWidths();
                Range<Integer> supportedHeights = videoCapabilities.getSupportedHeights();
                info.append("AVC supported width range: " + supportedWidths.getLower() + " - " +supportedWidths.getUpper()).append("\n");
                info.append("AVC supported height range: " + supportedHeights.getLower() + " - " +supportedHeights.getUpper()).append("\n");

                Range<Integer> frameRateRange = videoCapabilities.getSupportedFrameRates();
                info.append("AVC supported FrameRate range: " + frameRateRange.getLower() + " - " +frameRateRange.getUpper()).append("\n");
                try {
                    // getSupportedFrameRatesFor throws IllegalArgumentException for a size the
                    // decoder cannot handle, so each size sits in its own try and a failure drops
                    // just that line.
                    Range<Double> rangeFor720 = videoCapabilities.getSupportedFrameRatesFor(1280, 720);
                    info.append("AVC supported FrameRate range for" + "(1280, 720): " + rangeFor720.getLower() + " - " +rangeFor720.getUpper()).append("\n");
                } catch (Exception e) {
                    XrtcLog.fatal("DecoderInfoHelper-1", "generateText Exception: " +  e.getMessage());
                }

                try {
                    Range<Double> rangeFor1080 = videoCapabilities.getSupportedFrameRatesFor(1920, 1080);
                    info.append("AVC supported FrameRate range for" + "(1920, 1080): " + rangeFor1080.getLower() + " - " +rangeFor1080.getUpper()).append("\n");
                } catch (Exception e) {
                    XrtcLog.fatal("DecoderInfoHelper-2", "generateText Exception: " +  e.getMessage());
                }

                // getAchievableFrameRatesFor exists from API 23 and may return null when the
                // device publishes no measured rates, which is why the result is checked for null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    try {
                        Range<Double> achievableRange = videoCapabilities.getAchievableFrameRatesFor(1920, 1080);
                        if (achievableRange != null) {
                            info.append("AVC Achievable FrameRate range for" + "(1920, 1080): " + achievableRange.getLower() + " - " + achievableRange.getUpper()).append("\n");
                        }
                    } catch (Exception e) {
                        XrtcLog.fatal("DecoderInfoHelper-3", "generateText Exception: " +  e.getMessage());
                    }
                }
            }
            if (_decoder != null) {
                info.append("Adaptive playback: ").append(MediaClock.describeAdaptivePlayback(_decoder)).append("\n");
            }
            // Unlike the adaptive-playback line, this line is written even when no decoder was
            // found, because it does not use _decoder.
            info.append("AVC profile ability: ").append(MediaClock.describeProfiles(MediaClock.getProfiles())).append("\n");
            try {
                // When no decoder was found, _decoder is null here, so the resulting exception is
                // caught and logged under the DecoderInfoHelper-4 tag and the color-format line is
                // left out.
                String colorFormats = StackTraceUtils.formatIntArray(_decoder.getCapabilitiesForType(mimeType).colorFormats);
                info.append("AVC ColorFormats: ").append(colorFormats);
            } catch (Exception e) {
                XrtcLog.fatal("DecoderInfoHelper-4", "generateText Exception: " +  e.getMessage());
            }
            return info.toString();
        } catch (Exception e) {
            XrtcLog.fatal("DecoderInfoHelper", "generateText Exception: " +  e.getMessage());
            return null;
        }
    }

    /**
     * Returns true as soon as any one type matches any entry of SUPPORTED_MIME_TYPES ignoring
     * case; an empty array gives false.
     */
    private static boolean supportsVideoType(String[] types) {
        for (String type: types) {
            for (String supportedType : SUPPORTED_MIME_TYPES) {
                if (supportedType.equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
