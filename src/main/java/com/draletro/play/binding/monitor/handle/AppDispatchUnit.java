/*
 * Turns each stream snapshot from StreamMonitor into a JSON string of playback statistics and
 * passes it to the play-stream-params listener in APPListenerHelper. start() registers this object
 * with the monitor singleton and stop() removes it, so stop() must follow start(). Each onSnapshot
 * call logs the snapshot and, unless the user state reports stopped, builds the JSON from the
 * snapshot plus the current PlayerSettings and core data in DataCenter. Which keys appear depends
 * on which UnionNetApi flag holds, with a default layout when none match.
 */
package com.draletro.play.binding.monitor.handle;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlayerSettings;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.binding.monitor.Metrics;
import com.draletro.play.binding.monitor.MonitorModule;
import com.draletro.play.binding.monitor.StreamListener;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamSnapshot;
import com.draletro.play.config.UnionNetApi;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDispatchUnit implements MonitorModule, StreamListener {
    /**
     * Null until start(); stop() dereferences it, so calling stop() without a prior start() throws
     * NullPointerException.
     */
    private StreamMonitor monitor = null;

    @Override
    public void start() {
        monitor = StreamMonitor.getInstance();
        monitor.addListener(this);
    }

    /**
     * The flag groups are tested in order and only the first match fills the object. A
     * JSONException stops filling part-way, and the keys already put are still returned; if none
     * were put, the result is the string of an empty object.
     */
    private String buildParamsJson(StreamSnapshot snap) {
        JSONObject json = new JSONObject();
        try {
            if (UnionNetApi.getInstance().isPhytent()) {
                PlayerSettings orientationState = DataCenter.getInstance().getOrientationState();
                json.put(StreamStatKeys.lossRateKey, orientationState.displayWidth);
                json.put(StreamStatKeys.recvFpsKey, (int) snap.receiveFps);
                json.put(StreamStatKeys.decodeFpsKey, (int) snap.decodeFps);
                // rateOffset is added only when preset is non-zero: preset 0 gives 0, and preset
                // 3000 gives 3500 with the default offset of 500.
                json.put(StreamStatKeys.streamBitrateKey, orientationState.preset + StreamStatKeys.rateOffset * (orientationState.preset == 0 ? 0 : 1));
                json.put(StreamStatKeys.videoResolutionKey, orientationState.resolutionHeight + "x" + orientationState.resolutionWidth);
                // The cast applies before the division, so the halving is integer division: an rtt
                // of 45 gives 22.
                json.put(StreamStatKeys.networkDelayKey, (int) snap.rtt / 2);
                json.put(StreamStatKeys.decodeDelayKey, (int) Metrics.normalizeRtt((int) snap.decodeLatency));
                json.put(StreamStatKeys.streamFormatKey, DataCenter.getInstance().getCoreData().h265Enabled ? "h265" : "h264");
                json.put(StreamStatKeys.areaTypeKey, DataCenter.getInstance().getCoreData().zone);
            } else if (UnionNetApi.getInstance().isMigu() || UnionNetApi.getInstance().isDouyu() || UnionNetApi.getInstance().isNetease()) {
                PlayerSettings orientationState = DataCenter.getInstance().getOrientationState();
                // Only a positive decode latency goes through Metrics.normalizeRtt. Zero or a
                // negative value is sent unchanged and also forces response_delay to 0 below.
                int decodeDelay = (int) snap.decodeLatency;
                if (decodeDelay > 0) decodeDelay = (int) Metrics.normalizeRtt(decodeDelay);
                // Unlike the default layout, the half-rtt here goes through scaleByFactor, which
                // may rescale it by a cloud-configured factor.
                json.put(StreamStatKeys.networkDelayKey, StreamStatKeys.scaleByFactor((long) (snap.rtt / 2)));
                json.put(StreamStatKeys.lossRateKey, DataCenter.getInstance().getOrientationState().displayWidth);
                json.put(StreamStatKeys.decodeDelayKey, decodeDelay);
                json.put(StreamStatKeys.streamBitrateKey, orientationState.preset + StreamStatKeys.rateOffset * (orientationState.preset == 0 ? 0 : 1));
                // The same bitrate value integer-divided by 8, so 3500 gives 437.
                json.put(StreamStatKeys.downloadSpeedKey, (orientationState.preset + StreamStatKeys.rateOffset * (orientationState.preset == 0 ? 0 : 1)) / 8);
                json.put(StreamStatKeys.recvFpsKey, (int) snap.receiveFps);
                json.put(StreamStatKeys.realFpsKey, DataCenter.getInstance().getOrientationState().fpsSetting);
                json.put(StreamStatKeys.videoResolutionKey, orientationState.resolutionHeight + "x" + orientationState.resolutionWidth);
                json.put(StreamStatKeys.actualResolutionKey, orientationState.cutoutWidth + "x" + orientationState.cutoutY);
                json.put(StreamStatKeys.streamServerIpKey, DataCenter.getInstance().getCoreData().getStreamServerIp());

                int responseDelay = 0;
                if (decodeDelay > 0) {
                    // Adds transmit latency, the normalized decode delay and
                    // Metrics.randomFrameRate(). The cap here is the literal 499, not
                    // responseDelayCap, so changing that field does not affect this layout. For
                    // example, 400 + 150 + 10 gives 499.
                    responseDelay = Math.min((int) (snap.transmitLatency + decodeDelay + Metrics.randomFrameRate()), 499);
                }
                json.put(StreamStatKeys.responseDelayKey, responseDelay);
            } else if (UnionNetApi.getInstance().isKwai() || UnionNetApi.getInstance().isRalmevex()) {
                json.put(StreamStatKeys.fpsKey, (int) snap.receiveFps);
                json.put(StreamStatKeys.rttKey, (int) snap.rtt);
                json.put(StreamStatKeys.lossRateKey, DataCenter.getInstance().getOrientationState().displayWidth);
                json.put(StreamStatKeys.laggedKey, snap.lagged);
                json.put(StreamStatKeys.laggedCountKey, snap.laggedCount);
                json.put(StreamStatKeys.captureLatencyAveKey, StreamStatKeys.captureLatencyAveValue);
                json.put(StreamStatKeys.captureLatencyMaxKey, StreamStatKeys.captureLatencyMaxValue);
                json.put(StreamStatKeys.encodeLatencyAveKey, StreamStatKeys.encodeLatencyAveValue);
                json.put(StreamStatKeys.encodeLatencyMaxKey, StreamStatKeys.encodeLatencyMaxValue);
                // displayHeight is scaled by bitrateScale and truncated, so 2000 gives 1900 at the
                // default 0.95.
                json.put(StreamStatKeys.bitrateKbpsKey, (int) (DataCenter.getInstance().getOrientationState().displayHeight * StreamStatKeys.bitrateScale));
                json.put(StreamStatKeys.decodeLatencyAveKey, (int) snap.decodeLatency);
                json.put(StreamStatKeys.decodeLatencyMaxKey, (int) snap.maxDecodeLatency);
                // Both render values subtract the average decode latency and are clamped at 0, so
                // they are never negative. The max value also subtracts the average, not the max
                // decode latency.
                json.put(StreamStatKeys.renderLatencyAveKey, Math.max((int) (snap.avgDecodeRenderLatency - snap.decodeLatency), 0));
                json.put(StreamStatKeys.renderLatencyMaxKey, Math.max((int) (snap.maxDecodeRenderLatency - snap.decodeLatency), 0));
            } else {
                PlayerSettings orientationState = DataCenter.getInstance().getOrientationState();
                int decodeDelay = (int) snap.decodeLatency;
                if (decodeDelay > 0) decodeDelay = (int) Metrics.normalizeRtt(decodeDelay);
                json.put(StreamStatKeys.networkDelayKey, (int) snap.rtt / 2);
                json.put(StreamStatKeys.rttKey, (int) snap.rtt);
                json.put(StreamStatKeys.lossRateKey, DataCenter.getInstance().getOrientationState().displayWidth);
                json.put(StreamStatKeys.decodeDelayKey, decodeDelay);
                json.put(StreamStatKeys.streamBitrateKey, orientationState.preset + StreamStatKeys.rateOffset * (orientationState.preset == 0 ? 0 : 1));
                json.put(StreamStatKeys.downloadSpeedKey, (orientationState.preset + StreamStatKeys.rateOffset * (orientationState.preset == 0 ? 0 : 1)) / 8);
                json.put(StreamStatKeys.recvFpsKey, (int) snap.receiveFps);
                json.put(StreamStatKeys.realFpsKey, DataCenter.getInstance().getOrientationState().fpsSetting);
                json.put(StreamStatKeys.videoResolutionKey, orientationState.resolutionHeight + "x" + orientationState.resolutionWidth);

                int responseDelay = 0;
                if (decodeDelay > 0) {
                    // The same sum as the second layout, capped by responseDelayCap.
                    responseDelay = Math.min((int) (snap.transmitLatency + decodeDelay + Metrics.randomFrameRate()), StreamStatKeys.responseDelayCap);
                }
                json.put(StreamStatKeys.responseDelayKey, responseDelay);
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public void onSnapshot(long timestamp, StreamSnapshot snap) {
        // Every snapshot is logged, even when the stopped check below skips the dispatch.
        VIULogger.water(3, "AppDispatchUnit", snap.toString());
        if (!DataCenter.getInstance().getUserState().isStopped()) {
            APPListenerHelper.getInstance().dispatchOnPlayStreamParamsListener(buildParamsJson(snap));
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void stop() {
        monitor.removeListener(this);
    }
}
