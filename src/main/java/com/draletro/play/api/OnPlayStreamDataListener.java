/*
 * Host decoder hook: decodeInit gives the frame size and codec, then decodeFrame decodes each
 * buffer and returns its status.
 */
package com.draletro.play.api;

import java.nio.ByteBuffer;

public interface OnPlayStreamDataListener {
    void decodeInit(int width, int height, VideoCodecType codecType);

    VideoCodecDecodeStatus decodeFrame(ByteBuffer buffer, int length, int width, int height);
}
