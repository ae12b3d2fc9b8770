// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import java.nio.ByteBuffer;

/**
 * One encoded frame. retain and release count users; the buffer is dropped when the last one
 * releases it.
 */
public class EncodedImage {
    public enum FrameType {
        EmptyFrame, VideoFrameKey, VideoFrameDelta
    }

    public ByteBuffer buffer;
    public final int encodedWidth;
    public final int encodedHeight;
    public final int rotation;
    public final FrameType frameType;
    private int refCount = 1;

    public EncodedImage(ByteBuffer buffer, int encodedWidth, int encodedHeight, int rotation, FrameType frameType) {
        this.buffer = buffer;
        this.encodedWidth = encodedWidth;
        this.encodedHeight = encodedHeight;
        this.rotation = rotation;
        this.frameType = frameType;
    }

    public synchronized void retain() {
        refCount++;
    }

    public synchronized void release() {
        if (--refCount == 0) {
            buffer = null;
        }
    }
}
