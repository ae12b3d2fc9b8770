/*
 * Plain holder for one interval's receive-quality figures as parseStats fills them: bitrates in
 * kbps, loss rates in parts per 10000, frame rates, decode latency and RTT in milliseconds, and
 * frame size. isValid checks the derived values for negatives, and toString renders every field
 * for logging.
 */
package com.draletro.adapter.xrtc.base.stat;

public class RTParams {
    public int videoRTBitrateKbps;
    public int videoRTLossRate;
    public int videoRTFps;
    public int videoRevRTFps;
    public int decodeLatencyMs;
    public boolean isCodecBlock;
    public int frameHeight;
    public int frameWidth;
    public int audioRTBitrateKbps;
    public int audioRTLossRate;
    public int nowRtt;
    public int totalRtt;



    /**
     * Only the nine rate and size fields are checked, so nowRtt, totalRtt and isCodecBlock never
     * affect the result. A negative audio loss rate, which occurs when the lost counter falls,
     * makes the whole snapshot invalid.
     */
    public boolean isValid() {
        return videoRTBitrateKbps >= 0 &&
                videoRTLossRate >= 0 &&
                videoRTFps >= 0 &&
                videoRevRTFps >= 0 &&
                decodeLatencyMs >= 0 &&
                frameHeight >= 0 &&
                frameWidth >= 0 &&
                audioRTBitrateKbps >= 0 &&
                audioRTLossRate >= 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RTParams{");
        sb.append("videoRTBitrateKbps=").append(videoRTBitrateKbps);
        sb.append(", videoRTLossRate=").append(videoRTLossRate);
        sb.append(", videoRTFps=").append(videoRTFps);
        sb.append(", videoRevRTFps=").append(videoRevRTFps);
        sb.append(", decodeLatencyMs=").append(decodeLatencyMs);
        sb.append(", isCodecBlock=").append(isCodecBlock);
        sb.append(", frameHeight=").append(frameHeight);
        sb.append(", frameWidth=").append(frameWidth);
        sb.append(", audioRTBitrateKbps=").append(audioRTBitrateKbps);
        sb.append(", audioRTLossRate=").append(audioRTLossRate);
        sb.append(", nowRtt=").append(nowRtt);
        sb.append(", totalRtt=").append(totalRtt);
        sb.append('}');
        return sb.toString();
    }
}
