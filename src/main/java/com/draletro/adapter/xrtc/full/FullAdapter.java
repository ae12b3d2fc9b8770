/*
 * Builds a streaming session. It creates a presenter, wraps it together with the caller's event
 * listener in a StreamAdapterImpl and initialises it. If the play view manager currently holds a
 * view, that view's stream view is attached before the session is returned.
 */
package com.draletro.adapter.xrtc.full;

import com.draletro.adapter.xrtc.base.StreamAdapter;
import com.draletro.adapter.xrtc.base.RtcEventListener;
import com.draletro.adapter.xrtc.base.VRTCConnection;
import com.draletro.adapter.xrtc.base.impl.StreamAdapterImpl;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.video.LightPlayViewManager;

public class FullAdapter extends VRTCConnection {
    @Override
    public StreamAdapter createSession(RtcEventListener eventListener) {
        VRtcFullPresenter rtcFullPresenter = new VRtcFullPresenter();
        StreamAdapter sessionAdapter = new StreamAdapterImpl(eventListener, rtcFullPresenter);
        // init runs before any view is attached, so a view is only ever set on an adapter that is
        // already initialised.
        sessionAdapter.init();

        LightPlayView LightPlayView = com.draletro.play.binding.video.LightPlayViewManager.getInstance().getPlayView();
        // When the manager holds no play view, the session is returned without a stream view, and
        // the caller gets an adapter that has nothing to render into yet.
        if (LightPlayView != null) {
            sessionAdapter.setStreamView(LightPlayView.getStreamView());
        }
        return sessionAdapter;
    }
}
