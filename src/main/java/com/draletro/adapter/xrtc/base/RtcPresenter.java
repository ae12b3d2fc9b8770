/*
 * The session lifecycle contract: init with a context and an event listener, attach a renderer,
 * then start, stop, pause and resume. sendData pushes raw bytes out, and release ends the session.
 */
package com.draletro.adapter.xrtc.base;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The engine side of a session: signaling, the media endpoint and the control data channel.
 */
public interface RtcPresenter {

    void init(Context context, RtcEventListener listener);

    /**
     * A null view detaches the renderer and releases it.
     */
    void setRender(VideoRenderer renderer, SurfaceView surfaceView);

    void start();

    void stop();

    void pause();

    void resume();

    /**
     * Reconnects signaling so the far end switches to H.265 (true) or H.264.
     */
    void changeEncodeFormat(boolean hevc);

    void sendData(byte[] data);

    void release();
}
