/*
 * Turns a JSON array of stats reports into an RTParams snapshot of receive-side video and audio
 * quality. parseStats copies cumulative counters from inbound-rtp, track and candidate-pair
 * entries into a new StatsSample. It then derives rates by differencing that sample against the
 * one kept from the previous call, so the rates mean something only between consecutive calls on
 * the same instance. reset drops the kept sample, and onFrameDecoded feeds a locally counted
 * decoded-frame total that replaces the reported one. The two sliding windows are only rebuilt by
 * reset and printed by describeWindows.
 */
package com.draletro.adapter.xrtc.base.stat;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.draletro.adapter.xrtc.base.util.StatValues;

public class CodecBlockParser {
    /**
     * Sample from the previous parseStats call and the baseline for every delta; it is null before
     * the first call and after reset.
     */
    private volatile StatsSample lastSample;

    private SlidingWindow<Integer> receiveWindow = new SlidingWindow<Integer>(5);
    private SlidingWindow<Integer> decodeWindow = new SlidingWindow<Integer>(20);

    // When positive, used instead of the framesDecoded value reported in the stats
    private volatile int decodedFrameOverride = 0;

    /**
     * Each matching entry overwrites the sample fields, so when the array holds several entries of
     * one kind the last one wins. Fields absent from the JSON come back from optInt and optLong as
     * 0. On the first call, or the first call after reset, every rate field of the result stays 0
     * and only frame size and RTT are filled.
     */
    public RTParams parseStats(String statsJson) throws JSONException {
        RTParams rt = new RTParams();
        final StatsSample nowSample = new StatsSample();

        JSONArray items = new JSONArray(statsJson);
        for (int i = 0; i < items.length(); ++i) {
            JSONObject jsonObject = items.getJSONObject(i);
            String type = jsonObject.optString("type", "");
            if (type.equals("inbound-rtp")) {
                String mediaType = jsonObject.optString("mediaType", "");
                if (mediaType.equals("video")) {
                    nowSample.videoBytesReceived = StatValues.toLong(jsonObject.optLong("bytesReceived"));
                    nowSample.videoPacketsLost = StatValues.toInt(jsonObject.optInt("packetsLost"));
                    nowSample.videoPacketsReceived = StatValues.toInt(jsonObject.optInt("packetsReceived"));
                    // Once onFrameDecoded has run at least once, its counter replaces the reported
                    // framesDecoded in every later sample, so fps and decode latency are taken
                    // from that count.
                    nowSample.framesDecoded = decodedFrameOverride > 0 ?  decodedFrameOverride : StatValues.toInt(jsonObject.optInt("framesDecoded"));
                    nowSample.totalDecodeTime = StatValues.toFloat(jsonObject.optDouble("totalDecodeTime"));
                    nowSample.timestamp = StatValues.toLong(jsonObject.optLong("timestamp"));
                } else if (mediaType.equals("audio")) {
                    nowSample.audioBytesReceived = StatValues.toLong(jsonObject.optLong("bytesReceived"));
                    nowSample.audioPacketsLost = StatValues.toInt(jsonObject.optInt("packetsLost"));
                    nowSample.audioPacketsReceived = StatValues.toInt(jsonObject.optInt("packetsReceived"));
                }
            } else if (type.equals("track")) {
                String kind = jsonObject.optString("kind", "");
                // Track entries without framesReceived are skipped, so they cannot zero the
                // received-frame count or the frame size.
                if (kind.equals("video") && jsonObject.has("framesReceived")) {
                    nowSample.framesReceived = StatValues.toInt(jsonObject.optInt("framesReceived"));
                    rt.frameWidth = StatValues.toInt(jsonObject.optInt("frameWidth"));
                    rt.frameHeight = StatValues.toInt(jsonObject.optInt("frameHeight"));
                }
            } else if(type.equals("candidate-pair")){
                // optDouble yields NaN when the key is missing, and casting NaN*1000 to int gives
                // 0. Multiplying seconds by 1000 gives milliseconds, so 0.0425 becomes 42.
                double tmpTotalRtt = jsonObject.optDouble("totalRoundTripTime");
                rt.totalRtt = (int)(tmpTotalRtt * 1000);
                double tmpNowRtt = jsonObject.optDouble("currentRoundTripTime");
                rt.nowRtt = (int)(tmpNowRtt * 1000);
            }
        }

        // Reading the volatile field once keeps the null check and all the deltas on the same
        // sample.
        final StatsSample previous = lastSample;
        if (null != previous) {
            rt.videoRTBitrateKbps = videoBitrateKbps(nowSample, previous);
            // When no video bytes arrived in the interval, the loss rate is reported as 0 instead
            // of the 10000 that videoLossRate returns for an empty interval.
            rt.videoRTLossRate = rt.videoRTBitrateKbps == 0 ? 0 : videoLossRate(nowSample, previous);
            rt.videoRTFps = videoFps(nowSample, previous);
            rt.videoRevRTFps = videoRevFps(nowSample, previous);
            rt.decodeLatencyMs = decodeLatencyMs(nowSample, previous);
            rt.audioRTBitrateKbps = audioBitrateKbps(nowSample, previous);
            rt.audioRTLossRate = audioLossRate(nowSample, previous);
        }
        // Stored only after the deltas are computed, so the next call differences against this
        // sample.
        lastSample = nowSample;
        return rt;
    }

    public String describeWindows() {
        StringBuilder sb = new StringBuilder();
        sb.append("CodecBlock receiveWnd=");
        String r = windowToString(receiveWindow);
        sb.append(r);
        sb.append(", decodeWnd=");
        r = windowToString(decodeWindow);
        sb.append(r);
        return sb.toString();
    }

    /**
     * The comma test checks whether anything beyond the opening brace has been written, so a
     * window holding 3, 4 and 5 prints as {3,4,5} and an empty window prints as {}.
     */
    private static String windowToString(SlidingWindow<Integer> sw){
        StringBuilder s = new StringBuilder();
        s.append("{");
        Iterator<Integer> it = sw.iterator();
        while (it.hasNext()){
            if(s.length() != 1){
                s.append(",");
            }
            s.append(it.next());
        }
        s.append("}");
        return s.toString();
    }

    public void reset() {
        lastSample = null;
        receiveWindow = new SlidingWindow<Integer>(5);
        decodeWindow = new SlidingWindow<Integer>(10);
    }

    public void onFrameDecoded(){
        // Each call adds one to the cumulative decoded-frame total that the next parseStats reads.
        ++decodedFrameOverride;
    }

    private static int videoBitrateKbps(StatsSample nowSample, StatsSample lastSample) {
        // The byte delta is scaled by 1000*1000/1024 in long arithmetic, then divided by the
        // timestamp delta and multiplied by 8. For example, 128000 bytes over a timestamp delta of
        // 1000000 gives 125000000 / 1000000 * 8 = 1000. Equal timestamps divide by 0.0, which
        // gives Integer.MAX_VALUE for a positive byte delta and 0 when the byte delta is also 0.
        return (int)(((double) ((nowSample.videoBytesReceived - lastSample.videoBytesReceived) * 1000L * 1000L / 1024L)) / (nowSample.timestamp - lastSample.timestamp) * 8);
    }

    public static int videoLossRate(StatsSample nowSample, StatsSample lastSample) {
        int totalPackets = nowSample.videoPacketsReceived - lastSample.videoPacketsReceived + nowSample.videoPacketsLost - lastSample.videoPacketsLost;
        // Lost packets are scaled to parts per 10000 of all packets the interval accounted for, so
        // 5 lost and 995 received give 5 * 10000 / 1000 = 50. An interval with no packets reports
        // 10000. Math.abs turns a negative lost delta into a positive rate.
        return totalPackets > 0 ? Math.abs((nowSample.videoPacketsLost - lastSample.videoPacketsLost) * 10000 / totalPackets) : 10000;
    }

    public static int videoFps(StatsSample nowSample, StatsSample lastSample) {
        // The frame delta is multiplied by 1000000 in int arithmetic before the double cast; 30
        // frames over a timestamp delta of 1000000 gives 30.
        return (int)(((double) ((nowSample.framesDecoded - lastSample.framesDecoded) * 1000 * 1000)) / (nowSample.timestamp - lastSample.timestamp));
    }

    public static int videoRevFps(StatsSample nowSample, StatsSample lastSample) {
        // Uses the same formula as videoFps, applied to frames received from track entries rather
        // than frames decoded.
        return (int)(((double) ((nowSample.framesReceived - lastSample.framesReceived) * 1000 * 1000)) / (nowSample.timestamp - lastSample.timestamp));
    }

    public static int decodeLatencyMs(StatsSample nowSample, StatsSample lastSample) {
        int frameCount = nowSample.framesDecoded - lastSample.framesDecoded;
        float decodeTime = nowSample.totalDecodeTime - lastSample.totalDecodeTime;
        // Decode time in seconds over the interval becomes the average milliseconds per decoded
        // frame: 0.15 s for 30 frames gives 5. With no new decoded frames the float division
        // yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        return (int)(decodeTime * 1000 / frameCount);
    }

    private static int audioBitrateKbps(StatsSample nowSample, StatsSample lastSample) {
        // Uses the same kbps formula as videoBitrateKbps, but with the audio byte counters and the
        // timestamps taken from the video entry.
        return (int)(((double) ((nowSample.audioBytesReceived - lastSample.audioBytesReceived) * 1000 * 1000 / 1024)) / (nowSample.timestamp - lastSample.timestamp) * 8);
    }

    public static int audioLossRate(StatsSample nowSample, StatsSample lastSample) {
        int totalPackets = nowSample.audioPacketsReceived - lastSample.audioPacketsReceived + nowSample.audioPacketsLost - lastSample.audioPacketsLost;
        // Follows the same parts-per-10000 rule as videoLossRate but without Math.abs, so a
        // falling lost count yields a negative rate, which RTParams.isValid rejects.
        return totalPackets > 0 ? (nowSample.audioPacketsLost - lastSample.audioPacketsLost) * 10000 / totalPackets : 10000;
    }

    /**
     * Holds a snapshot of cumulative counters, and its private constructor limits creation to
     * CodecBlockParser. timestamp is filled only from the video inbound-rtp entry, and both the
     * audio and video rates use it.
     */
    public static class StatsSample {
        public long videoBytesReceived;
        public int videoPacketsLost;
        public int videoPacketsReceived;
        public long audioBytesReceived;
        public int audioPacketsLost;
        public int audioPacketsReceived;
        public int framesReceived;
        public int framesDecoded;
        public float totalDecodeTime;
        public double timestamp;

        private StatsSample() {}
    }
}
