package com.draletro.adapter.xrtc.lite;

import com.draletro.adapter.xrtc.base.StreamAdapter;
import com.draletro.adapter.xrtc.base.RtcEventListener;
import com.draletro.adapter.xrtc.base.VRTCConnection;

/**
 * Connection variant that provides no session adapter.
 */
public class LiteAdapter extends VRTCConnection {
    @Override
    public StreamAdapter createSession(RtcEventListener eventListener) {
        // Always null, so callers must handle a missing session.
        return null;
    }
}
