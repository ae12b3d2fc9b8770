// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import java.nio.ByteBuffer;

/**
 * Events of one endpoint: negotiation, connection, the data channel, stats, and the decoder hooks
 * through which the client decodes the received video itself.
 */
public interface EndpointObserver {
    void onLocalDescription(String remotePeer, String type, String sdp);

    void onIceCandidate(String remotePeer, String sdpMid, int sdpMLineIndex, String candidateSdp);

    void onConnected(String remotePeer);

    void onDisconnected(String remotePeer);

    void onError(String remotePeer, int errorCode, String errorMessage);

    void onDataOpened(String remotePeer, String label);

    void onDataClosed(String remotePeer, String label);

    void onDataMessage(String remotePeer, String label, ByteBuffer data, boolean binary);

    void onStatsReady(String remotePeer, String statsReport);

    VideoCodecStatus onVideoDecodeInit(String remotePeer, int width, int height, VideoCodecInfo codecInfo);

    VideoCodecStatus onVideoDecodeFrame(String remotePeer, EncodedImage frame);

    VideoCodecStatus onVideoDecodeRelease(String remotePeer);
}
