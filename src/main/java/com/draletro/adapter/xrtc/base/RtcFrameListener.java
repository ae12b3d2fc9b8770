package com.draletro.adapter.xrtc.base;

/**
 * Marker for a listener of rendered frames; RtcPlayView accepts one but no frame reaches it.
 */
public interface RtcFrameListener {
}
