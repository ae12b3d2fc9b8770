// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps a platform MediaCodec.
 */
class MediaCodecWrapperFactoryImpl implements MediaCodecWrapperFactory {

    @Override
    public MediaCodecWrapper createByCodecName(String name) throws IOException {
        final MediaCodec codec = MediaCodec.createByCodecName(name);
        return new MediaCodecWrapper() {
            @Override
            public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                codec.configure(format, surface, crypto, flags);
            }

            @Override
            public void start() {
                codec.start();
            }

            @Override
            public void stop() {
                codec.stop();
            }

            @Override
            public void release() {
                codec.release();
            }

            @Override
            public int dequeueInputBuffer(long timeoutUs) {
                return codec.dequeueInputBuffer(timeoutUs);
            }

            @Override
            public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
                codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
            }

            @Override
            public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
                return codec.dequeueOutputBuffer(info, timeoutUs);
            }

            @Override
            public void releaseOutputBuffer(int index, boolean render) {
                codec.releaseOutputBuffer(index, render);
            }

            @Override
            public void releaseOutputBuffer(int index, long renderTimestampNs) {
                codec.releaseOutputBuffer(index, renderTimestampNs);
            }

            @Override
            public MediaFormat getOutputFormat() {
                return codec.getOutputFormat();
            }

            @Override
            public ByteBuffer[] getInputBuffers() {
                return codec.getInputBuffers();
            }
        };
    }
}
