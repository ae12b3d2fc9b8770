/*
 * Maps the signaling client's callbacks onto the presenter's names. Four inherited methods get
 * default bodies that call the abstract methods declared here. An implementer therefore writes
 * onConnectedToRoom, onRemoteIceCandidate, onChannelClose and onChannelError, plus
 * onRemoteDescription, which has no default.
 */
package com.draletro.adapter.xrtc.base.signal;

/**
 * The presenter's names for the signaling callbacks; each VrtcSignalListener call is forwarded to
 * its counterpart here.
 */
public interface SignalingEvents extends VrtcSignalListener {

    void onConnectedToRoom(boolean success);

    void onRemoteIceCandidate(String remoteUid, String sdpMid, int sdpMLineIndex, String sdp);

    void onChannelClose();

    void onChannelError(String description);

    /**
     * In room mode the join was sent and this side makes the offer; in peer mode it waits for the
     * far end's offer, so it is not in a room of its own.
     */
    @Override
    default void onReady(boolean peerMode) {
        onConnectedToRoom(!peerMode);
    }

    @Override
    default void onRemoteCandidate(String remoteUid, String sdpMid, int sdpMLineIndex, String sdp) {
        // Arguments are passed through unchanged and in the same order.
        onRemoteIceCandidate(remoteUid, sdpMid, sdpMLineIndex, sdp);
    }

    @Override
    default void onClosed() {
        onChannelClose();
    }

    @Override
    default void onError(String description) {
        onChannelError(description);
    }
}
