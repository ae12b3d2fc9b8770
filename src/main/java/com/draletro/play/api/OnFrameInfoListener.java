/*
 * Listener that receives frame timing information as a duration plus a text content.
 */
package com.draletro.play.api;

public interface OnFrameInfoListener {
    void onFrameMsInfo(long duration, String content);
}
