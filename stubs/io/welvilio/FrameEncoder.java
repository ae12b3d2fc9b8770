// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

/**
 * Encoder handed out by the factories: it takes settings and a callback, but a VideoFrame here
 * carries no pixels, so encode answers UNINITIALIZED before initEncode and ERROR after it.
 */
class FrameEncoder implements VideoEncoder {
    private final VideoCodecInfo info;
    private Callback callback;

    FrameEncoder(VideoCodecInfo info) {
        this.info = info;
    }

    @Override
    public VideoCodecStatus initEncode(Settings settings, Callback encodeCallback) {
        this.callback = encodeCallback;
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus release() {
        callback = null;
        return VideoCodecStatus.OK;
    }

    @Override
    public VideoCodecStatus encode(VideoFrame frame, EncodeInfo encodeInfo) {
        return callback == null ? VideoCodecStatus.UNINITIALIZED : VideoCodecStatus.ERROR;
    }
}
