/*
 * Callbacks a real-time session uses to report stats and connection changes.
 */
package com.draletro.adapter.xrtc.base;

import com.draletro.adapter.xrtc.base.stat.RTParams;

public interface RtcEventListener {

    void onStats(RTParams stats);
    void onConnected();
    void onDisconnected();

}
