/*
 * A lifecycle contract that mirrors RtcPresenter's start, stop, pause, resume and release. View
 * binding takes two methods, and the encode switch goes under the name setMuted.
 */
package com.draletro.adapter.xrtc.base;

import android.view.SurfaceView;

/**
 * One RTC session as the connection sees it: set up, bound to a view, started and stopped.
 */
public interface StreamAdapter {

    void init();

    /**
     * Binds the play view's stream view; null detaches the current one.
     */
    void setStreamView(SurfaceView surfaceView);

    void setSurfaceView(SurfaceView surfaceView);

    void start();

    void stop();

    void pause();

    void resume();

    void release();

    /**
     * The encode switch: true asks the far end for H.265, false for H.264.
     */
    void setMuted(boolean hevc);
}
