/*
 * Lets any RtcPlayView serve as a presenter's renderer. The defaults forward setSurfaceView,
 * getVideoSink and setEglBase to setView, getSink and init, so implementers write only the
 * RtcPlayView methods.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceView;

import io.welvilio.EglBase;
import io.welvilio.VideoSink;

/**
 * The renderer a presenter drives; its parts are the RtcPlayView ones under the presenter's
 * names.
 */
public interface VideoRenderer extends RtcPlayView {

    /**
     * The presenter is not needed to render; the call only tells the renderer who drives it.
     */
    default void setPresenter(RtcPresenter presenter) {
    }

    default void setSurfaceView(SurfaceView surfaceView) {
        setView(surfaceView);
    }

    default VideoSink getVideoSink() {
        return getSink();
    }

    default void setEglBase(EglBase eglBase) {
        init(eglBase);
    }
}
