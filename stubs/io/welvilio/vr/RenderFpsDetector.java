// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio.vr;

import java.util.ArrayDeque;

/**
 * Tracks the frames queued to the decoder by presentation time. A decoded frame is rendered only
 * if it is still the newest one waiting; when later frames are already queued behind it, it is
 * dropped so the picture catches up.
 */
public class RenderFpsDetector {
    private static final int MAX_PENDING = 64;

    private final ArrayDeque<Long> pending = new ArrayDeque<>();

    public synchronized void queueInputBuffer(long presentationTimeUs, int frameIndex) {
        if (pending.size() == MAX_PENDING) {
            pending.pollFirst();
        }
        pending.addLast(presentationTimeUs);
    }

    /**
     * True if the frame was queued here; it and every older frame leave the queue.
     */
    public synchronized boolean isInQueue(long presentationTimeUs) {
        if (!pending.contains(presentationTimeUs)) {
            return false;
        }
        while (!pending.isEmpty() && pending.pollFirst() != presentationTimeUs) {
            // frames older than this one were never output; they are forgotten
        }
        return true;
    }

    /**
     * Render when no newer frame is waiting to be decoded.
     */
    public synchronized boolean renderRelease(Integer decodeTimeMs) {
        return pending.isEmpty();
    }
}
