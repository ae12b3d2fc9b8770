// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * Receives video frames.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
