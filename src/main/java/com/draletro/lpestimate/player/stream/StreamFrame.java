/*
 * One parsed unit: its bytes, length, type and running frame index.
 */
package com.draletro.lpestimate.player.stream;

public class StreamFrame {
    public byte[] data;
    public int length;
    public int frameType;
    public int frameIndex;
}
