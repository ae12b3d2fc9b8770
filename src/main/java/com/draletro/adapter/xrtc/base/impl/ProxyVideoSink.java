/*
 * Stands between the RTC video pipeline and a replaceable target VideoSink, forwarding frames
 * unless paused. All methods share the object lock, so setSink, pauseSink and resumeSink wait for
 * any frame delivery in progress. After creation or a resume, the first forwarded frame raises
 * event 2 on VideoEventBus; pausing raises event 3.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.graphics.Bitmap;

import com.draletro.adapter.xrtc.base.event.VideoEventBus;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.play.utils.FrameCaptureManager;

import io.welvilio.EglRenderer;
import io.welvilio.SurfaceViewRenderer;
import io.welvilio.VideoFrame;
import io.welvilio.VideoSink;

public class ProxyVideoSink implements VideoSink {

    private volatile VideoSink sink;
    private boolean paused = false;
    private boolean firstFrameRendered = false;
    private FrameCaptureManager config = FrameCaptureManager.getInstance();

    public synchronized void setSink(VideoSink sink) {
        this.sink = sink;
    }


    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (!paused) {
            if (sink != null) {
                // While frame capture is enabled, a new full-scale listener is added to the
                // renderer on every forwarded frame. Each bitmap a listener receives goes to
                // FrameCaptureManager.
                if (config.isEnabled() && sink instanceof SurfaceViewRenderer) {
                    ((SurfaceViewRenderer) sink).addFrameListener(new EglRenderer.FrameListener() {
                        @Override
                        public void onFrame(Bitmap bitmap, long timestamp) {
                            config.submitBitmap(bitmap);
                        }
                    }, 1.0f);

                }
                sink.onFrame(frame);
                // Sent only after the first delivered frame since creation or the last resume.
                if (!firstFrameRendered) {
                    firstFrameRendered = true;
                    VideoEventBus.getInstance().dispatchEvent(2, null, null);
                }
            }
        }
    }

    /**
     * Event 3 goes out before paused is set. Frames arriving afterwards are dropped until
     * resumeSink.
     */
    public synchronized void pauseSink() {
        XrtcLog.debug("ProxyVideoSink", "pauseSink");
        VideoEventBus.getInstance().dispatchEvent(3, null, null);
        paused = true;
    }

    public synchronized void resumeSink() {
        XrtcLog.debug("ProxyVideoSink", "resumeSink");
        paused = false;
        firstFrameRendered = false;
    }

    public synchronized void release() {
    }

}
