/*
 * Adapts a SurfaceView to the VideoRenderer contract, and setView must come first because getSink,
 * init and release all act on the stored view. When that view is a SurfaceViewRenderer, init
 * prepares it on the shared EGL context with aspect-fill scaling and the hardware scaler off. It
 * also adds a listener that counts frames, records each frame end and dispatches it to app
 * listeners on SharedExecutor.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.SurfaceView;

import com.draletro.adapter.xrtc.base.RtcFrameListener;
import com.draletro.adapter.xrtc.base.VideoRenderer;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityCollector;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.utils.SharedExecutor;

import io.welvilio.EglBase;
import io.welvilio.EglRenderer;
import io.welvilio.RendererCommon;
import io.welvilio.SurfaceViewRenderer;
import io.welvilio.VideoSink;

public class VRtcPlayView implements VideoRenderer {

    private SurfaceView surfaceView;
    /**
     * Counts the frames seen by the listener added in init. It is not reset by release, so indices
     * keep climbing for the life of the object.
     */
    private int frameCount;

    public VRtcPlayView() {

    }

    @Override
    public VideoSink getSink() {
        // Returns null when no view is set or when the view is not a VideoSink.
        VideoSink sink = null;
        if (surfaceView != null && surfaceView instanceof VideoSink) {
            sink = (VideoSink) surfaceView;
        }
        return sink;
    }

    @Override
    public void setView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;

    }

    @Override
    public void setFrameListener(RtcFrameListener frameListener) {

    }


    @Override
    public void init(EglBase base) {
        // Other SurfaceView types are left untouched, and no frame counting happens for them.
        if (surfaceView != null && surfaceView instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer renderer = (SurfaceViewRenderer) surfaceView;
            renderer.init(base.getEglBaseContext(), null);
            renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            renderer.setEnableHardwareScaler(false);
            renderer.addFrameListener(new EglRenderer.FrameListener() {
                @Override
                public void onFrame(Bitmap bitmap, final long rt) {
                    frameCount++;
                    QualityCollector collector = QualityReportManager.getInstance().getCollector();
                    collector.recordFrameEnd(0, rt);
                    SharedExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            APPListenerHelper.getInstance().dispatchFrameRendered(frameCount, rt);
                        }
                    });
                }
            }, 0);
        }

    }

    @Override
    public void release() {
        VIULogger.water(Log.DEBUG, "VRTCPlayView", "release");
        // Only a SurfaceViewRenderer is released and forgotten; any other view stays stored.
        if (surfaceView != null && surfaceView instanceof SurfaceViewRenderer) {
            ((SurfaceViewRenderer) surfaceView).release();
            surfaceView = null;
        }
    }
}
