/*
 * Listener that receives vibration data encoded as a single string.
 */
package com.draletro.play.api;

public interface OnVibrateDataListener {
    void onVibrateData(String info);
}
