/*
 * Status listener that receives the video and screen dimensions plus a message.
 */
package com.draletro.play.api;

public interface OnPlayStatusListener {
    void onStatus(int videoWidth, int videoHeight, int screenWidth, int screenHeight, String msg);
}
