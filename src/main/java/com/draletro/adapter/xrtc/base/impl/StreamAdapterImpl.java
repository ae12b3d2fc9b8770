/*
 * Holds one presenter and the listener handed to it at init, together with the app context. Each
 * view binding creates a new renderer, and a null view detaches only when a renderer is bound.
 * release drops the renderer reference after releasing the presenter, so a later binding starts
 * afresh.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.view.SurfaceView;

import com.draletro.adapter.xrtc.base.RtcEventListener;
import com.draletro.adapter.xrtc.base.RtcPresenter;
import com.draletro.adapter.xrtc.base.StreamAdapter;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.core.manager.ResourceHelper;

/**
 * Session adapter over one presenter: a view is shown through a fresh VRtcPlayView, the encode
 * switch reconnects through the presenter, every other call is passed on.
 */
public class StreamAdapterImpl implements StreamAdapter {
    private static final String TAG = "StreamAdapterImpl";

    private final RtcEventListener listener;
    private final RtcPresenter presenter;
    private VRtcPlayView playView;

    public StreamAdapterImpl(RtcEventListener listener, RtcPresenter presenter) {
        this.listener = listener;
        this.presenter = presenter;
    }

    @Override
    public void init() {
        presenter.init(ResourceHelper.getContext(), listener);
    }

    @Override
    public void setStreamView(SurfaceView surfaceView) {
        // Goes through the same path as setSurfaceView; the two names behave identically.
        setSurfaceView(surfaceView);
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        XrtcLog.debug(TAG, "setSurfaceView " + surfaceView);
        if (surfaceView == null) {
            if (playView != null) {
                // The bound renderer is passed with a null view, which the presenter treats as
                // detach-and-release; with nothing bound, null has no effect.
                presenter.setRender(playView, null);
                playView = null;
            }
            return;
        }
        // A new VRtcPlayView is made on every non-null call, and any earlier one is no longer
        // referenced here.
        playView = new VRtcPlayView();
        presenter.setRender(playView, surfaceView);
    }

    @Override
    public void start() {
        presenter.start();
    }

    @Override
    public void stop() {
        presenter.stop();
    }

    @Override
    public void pause() {
        presenter.pause();
    }

    @Override
    public void resume() {
        presenter.resume();
    }

    @Override
    public void release() {
        presenter.release();
        playView = null;
    }

    @Override
    public void setMuted(boolean hevc) {
        presenter.changeEncodeFormat(hevc);
    }
}
