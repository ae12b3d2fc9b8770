package com.draletro.adapter.xrtc.lite;

import com.draletro.adapter.xrtc.base.StreamAdapter;
import com.draletro.adapter.xrtc.base.RtcEventListener;
import com.draletro.adapter.xrtc.base.VRTCConnection;
import com.draletro.adapter.xrtc.full.FullAdapter;

/**
 * Connection variant for the lite protocol; its session is built the same way as the full one,
 * over the same XRTC router and presenter.
 */
public class LiteAdapter extends VRTCConnection {
    @Override
    public StreamAdapter createSession(RtcEventListener eventListener) {
        return new FullAdapter().createSession(eventListener);
    }
}
