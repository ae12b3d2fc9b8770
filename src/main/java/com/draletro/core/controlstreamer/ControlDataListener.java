/*
 * Callback interface that hands an implementer a byte array and an int length.
 */
package com.draletro.core.controlstreamer;

public interface ControlDataListener {
    
    void onData(byte[] data, int length);
}
