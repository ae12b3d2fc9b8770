/*
 * Holds the JSON key names and tuning values used by the reporting units, plus scaleByFactor,
 * which rescales a value by a cloud-configured factor. Every field is public static and non-final,
 * so any code can change one at runtime and affect every later report.
 */
package com.draletro.play.binding.monitor.handle;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.play.config.UnionNetApi;

public class StreamStatKeys {
    /**
     * AppDispatchUnit adds this to preset only when preset is non-zero.
     */
    public static int rateOffset = 500;
    /**
     * Read only by AppDispatchUnit's default layout; the second layout caps with its own literal.
     */
    public static int responseDelayCap = 499;
    public static int cloudFactorMin = 0;
    /**
     * Divisor in scaleByFactor, so a factor equal to it leaves the value unchanged.
     */
    public static int cloudFactorBase = 256;
    public static int captureLatencyAveValue = 1;
    public static int captureLatencyMaxValue = 1;
    public static int encodeLatencyAveValue = 4;
    public static int encodeLatencyMaxValue = 4;
    public static float bitrateScale = 0.95f;
    public static String lossRateKey = "loss_rate";
    public static String recvFpsKey = "recv_fps";
    public static String decodeFpsKey = "decode_fps";
    public static String streamBitrateKey = "stream_bitrate";
    public static String videoResolutionKey = "video_resolution";
    public static String networkDelayKey = "network_delay";
    public static String decodeDelayKey = "decode_delay";
    public static String streamFormatKey = "stream_format";
    public static String areaTypeKey = "area_type";
    public static String downloadSpeedKey = "downloadSpeed";
    public static String realFpsKey = "real_fps";
    public static String actualResolutionKey = "actual_steam_resolution";
    public static String streamServerIpKey = "stream_server_ip";
    public static String responseDelayKey = "response_delay";
    public static String fpsKey = "fps";
    public static String rttKey = "rtt";
    public static String laggedKey = "lagged";
    public static String laggedCountKey = "lagged_count";
    public static String captureLatencyAveKey = "captureLatencyAve";
    public static String captureLatencyMaxKey = "captureLatencyMax";
    public static String encodeLatencyAveKey = "encodeLatencyAve";
    public static String encodeLatencyMaxKey = "encodeLatencyMax";
    public static String bitrateKbpsKey = "bitrateKbps";
    public static String decodeLatencyAveKey = "decodeLatencyAve";
    public static String decodeLatencyMaxKey = "decodeLatencyMax";
    public static String renderLatencyAveKey = "renderLatencyAve";
    public static String renderLatencyMaxKey = "renderLatencyMax";

    /**
     * Applies only under one UnionNetApi flag, and only when the cloud config body exists. The
     * factor must be above cloudFactorMin and at most four times cloudFactorBase, which is 1 to
     * 1024 with the defaults; otherwise target is returned unscaled. The math is done in long
     * arithmetic and multiplies before dividing, so only the final result is truncated. For
     * example, 40 with factor 384 gives 40 × 384 / 256 = 60.
     */
    public static int scaleByFactor(long target) {
        if (UnionNetApi.getInstance().isMigu()) {
            if (CloudConfigCenter.getInstance().getBody() != null) {
                int factor = CloudConfigCenter.getInstance().getBody().getFactor();
                if (factor > cloudFactorMin && factor <= cloudFactorBase * 4) {
                    return (int) (target * factor / cloudFactorBase);
                }
            }
        }
        return (int) target;
    }
}
