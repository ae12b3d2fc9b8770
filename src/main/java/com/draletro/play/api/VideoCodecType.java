/*
 * Two codecs, each tied to a fixed MIME string returned by mimeType, such as video/avc for H264.
 */
package com.draletro.play.api;

/**
 * Video codecs a host decoder may be asked to handle; mimeType() is the MediaCodec mime type.
 */
public enum VideoCodecType {
    H264("video/avc"),
    H265("video/hevc");

    private final String mimeType;

    VideoCodecType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String mimeType() {
        return mimeType;
    }
}
