/*
 * A contract for a render target: attached to a SurfaceView, initialised with a shared EglBase,
 * exposing a frame sink, and released when done.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceView;

import io.welvilio.EglBase;
import io.welvilio.VideoSink;

/**
 * A surface that can show the session's video.
 */
public interface RtcPlayView {

    /**
     * The view as a frame sink, or null when it cannot take frames.
     */
    VideoSink getSink();

    void setView(SurfaceView surfaceView);

    void setFrameListener(RtcFrameListener frameListener);

    void init(EglBase eglBase);

    void release();
}
