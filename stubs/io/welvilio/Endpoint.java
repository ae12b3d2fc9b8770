// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import java.nio.ByteBuffer;

/**
 * One peer connection of the router. The media and network work lives in the native router; the
 * stand-in keeps the call state and reports through the observer that no native router is there
 * to negotiate with (error ERROR_NO_ROUTER on callOrAnswer, addRemoteDescription and
 * addRemoteIceCandidate). Data can only be delivered on an open channel, which never opens here.
 */
public class Endpoint {
    public static final int ERROR_NO_ROUTER = -1;

    private final String id;
    private final EndpointObserver observer;
    private int[] audioCodecs = new int[0];
    private int[] videoCodecs = new int[0];
    private CallProfile profile;
    private boolean hungUp;

    Endpoint(String id, EndpointObserver observer) {
        this.id = id;
        this.observer = observer;
    }

    public String getId() {
        return id;
    }

    public void setSupportAudioCodecs(int[] codecs) {
        audioCodecs = codecs.clone();
    }

    public void setSupportVideoCodecs(int[] codecs) {
        videoCodecs = codecs.clone();
    }

    /**
     * Null type and sdp make this side the caller, otherwise it answers the given offer.
     */
    public void callOrAnswer(CallProfile profile, String type, String sdp) {
        this.profile = profile;
        reportNoRouter(type == null ? "call" : "answer " + type);
    }

    public void addRemoteDescription(String type, String sdp) {
        reportNoRouter("remote description " + type);
    }

    public void addRemoteIceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        reportNoRouter("remote candidate " + sdpMid + ":" + sdpMLineIndex);
    }

    /**
     * False: no channel is open.
     */
    public boolean deliverData(String label, ByteBuffer data) {
        return false;
    }

    public void hangup() {
        hungUp = true;
    }

    private void reportNoRouter(String what) {
        if (!hungUp && observer != null) {
            observer.onError(id, ERROR_NO_ROUTER, what + ": native xrtc_router not loaded");
        }
    }
}
