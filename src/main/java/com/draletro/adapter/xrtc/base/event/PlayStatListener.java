/*
 * Turns RTC connection and statistics events into updates for the app's shared state. Each valid
 * stats sample is copied into the DataCenter orientation state, the StreamMonitor stats and the
 * QualityCollector. Its video and audio loss and bitrate also go to the PatchCallback when one is
 * set. Connecting sets the callback's volume to zero, and disconnecting sets its timestamp to
 * zero.
 */
package com.draletro.adapter.xrtc.base.event;

import com.draletro.adapter.xrtc.base.RtcEventListener;
import com.draletro.adapter.xrtc.base.stat.RTParams;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.QualityCollector;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamStats;
import com.telderex.micro.callback2.PatchCallback;

public class PlayStatListener implements RtcEventListener {
    private PatchCallback listener;

    @Override
    public void onConnected() {
        if (listener != null) {
            listener.setVolume(0);
        }
    }

    @Override
    public void onStats(RTParams stats) {
        // Samples that report themselves invalid change nothing, so the previous values stay in
        // place.
        if (!stats.isValid()) {
            return;
        }
        // Any exception from the sinks is printed and swallowed. Fields written before the failure
        // keep their new values.
        try {
            DataCenter.getInstance().getOrientationState().videoFps = stats.videoRTFps;
            StreamMonitor monitor = StreamMonitor.getInstance();
            StreamStats payload = monitor.getStats();
            payload.onFrameRate(stats.videoRTFps);
            payload.onAudioBitrate(stats.audioRTBitrateKbps);
            payload.onJitter(stats.decodeLatencyMs);
            payload.onFps(stats.videoRevRTFps);

            DataCenter.getInstance().getOrientationState().nowRtt = stats.nowRtt;
            DataCenter.getInstance().getOrientationState().totalRtt = stats.totalRtt;

            DataCenter.getInstance().getOrientationState().frameHeight = stats.frameHeight;
            DataCenter.getInstance().getOrientationState().frameWidth = stats.frameWidth;
            DataCenter.getInstance().getOrientationState().audioLossRate = stats.audioRTLossRate;
            DataCenter.getInstance().getOrientationState().audioBitrateKbps = stats.audioRTBitrateKbps;

            QualityCollector collector = QualityReportManager.getInstance().getCollector();
            collector.disableRecord(stats.videoRTBitrateKbps);

            if(listener != null){
                // The first argument separates the two calls: 2 carries video loss and bitrate,
                // and 4 carries audio. The last argument is always 0 here.
                listener.setRect(2, stats.videoRTLossRate, stats.videoRTBitrateKbps,0);
                listener.setRect(4, stats.audioRTLossRate,stats.audioRTBitrateKbps,0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnected() {
        if (listener != null) {
            listener.setTimestamp(0L);
        }
    }

    public void setListener(PatchCallback listener) {
        this.listener = listener;
    }
}
