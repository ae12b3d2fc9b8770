/*
 * Listener called after a frame renders, with the frame's time and its render time.
 */
package com.draletro.play.api;

public interface OnFrameRenderedListener {
    void onFrameRendered(long frameTime, long renderTime);
}
