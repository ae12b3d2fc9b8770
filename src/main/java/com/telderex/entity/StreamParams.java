/*
 * Read-only holder of stream settings: seven ints with getters only, so values arrive by field
 * reflection and an absent key leaves 0. None of the ints is interpreted here.
 */
package com.telderex.entity;

/**
 * Stream parameters; names match the serialized keys.
 */
public class StreamParams {
    private int AVC;
    private int FPS;
    private int cutout;
    /**
     * orientation and cutout are handed on as raw ints; nothing here maps them to Android
     * constants.
     */
    private int orientation;
    private int resolution;
    private int stream;
    private int videoLevel;

    public int getAVC() {
        return AVC;
    }

    public int getFPS() {
        return FPS;
    }

    public int getCutout() {
        return cutout;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getResolution() {
        return resolution;
    }

    public int getStream() {
        return stream;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    @Override
    public String toString() {
        return "StreamParams{" +
                "AVC=" + AVC +
                ", FPS=" + FPS +
                ", cutout=" + cutout +
                ", orientation=" + orientation +
                ", resolution=" + resolution +
                ", stream=" + stream +
                ", videoLevel=" + videoLevel +
                '}';
    }
}
