/*
 * Callback interface for signaling events; SignalingEvents extends it and gives defaults for every
 * method except onRemoteDescription.
 */
package com.draletro.adapter.xrtc.base.signal;

/**
 * What VrtcSignalClient reports from the signaling server.
 */
public interface VrtcSignalListener {

    /**
     * The socket is open (and in room mode the join was sent).
     */
    void onReady(boolean peerMode);

    void onRemoteDescription(String remoteUid, String sdp, String type);

    /**
     * sdpMid and sdpMLineIndex identify the media section that the ICE candidate belongs to.
     */
    void onRemoteCandidate(String remoteUid, String sdpMid, int sdpMLineIndex, String sdp);

    void onClosed();

    void onError(String description);
}
