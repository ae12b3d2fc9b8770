// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * A captured or decoded picture: its size, rotation and capture time (the pixels stay in the
 * native engine).
 */
public class VideoFrame {
    final int width;
    final int height;
    final int rotation;
    final long timestampNs;
    private int refCount = 1;

    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    /** Keeps the frame for a later user; each retain needs its own release. */
    public synchronized void retain() {
        refCount++;
    }

    public synchronized void release() {
        // Only counts down here; WebRTC frees the frame's buffer at zero.
        refCount--;
    }
}
