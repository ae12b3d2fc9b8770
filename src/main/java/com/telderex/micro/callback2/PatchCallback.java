/*
 * Declares a sink that takes byte buffers with a separate size argument, plus setters for mode,
 * path, state, volume, name, geometry, color and a millisecond timestamp; nothing in this
 * interface fixes the order of calls.
 */
package com.telderex.micro.callback2;

public interface PatchCallback {

    void close();

    void writeBytes(byte[] buf, int sz);
    void reset();
    void flush();
    void setMode(final int mode);
    void setPath(final String filepath);
    void setState(final int state);
    void setVolume(final int volume);
    void setName(final String name);
    void setRect(final int x, final int y, final int w, final int h);
    void setColor(final short r, final short g, final short b);
    void setTimestamp(final long tsMiliSec);
    void setNameAndLength(final String name, final long len);
}
