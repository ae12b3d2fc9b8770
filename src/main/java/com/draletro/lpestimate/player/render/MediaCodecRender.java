/*
 * Decodes compressed video frames pushed in by a caller with an Android MediaCodec decoder that
 * renders onto a Surface. setSurface has to come before configure, because configure hands the
 * stored surface to the codec, starts it and launches a decode thread running run(). submitFrame
 * blocks until an input buffer is free, copies the frame in and queues it. A null frame queues
 * end-of-stream instead. The decode thread drains output, shows only the newest ready frame, and
 * stops and releases the codec when it sees end-of-stream or is interrupted by stop().
 */
package com.draletro.lpestimate.player.render;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.draletro.lpestimate.player.helper.CodecHelper;
import com.draletro.lpestimate.util.Clock;
import com.draletro.lpestimate.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecRender implements VideoRenderer, Runnable {

    private Thread decodeThread;
    private MediaCodec codec;
    private ByteBuffer[] inputBuffers;
    private Surface surface;
    private boolean inputClosed = false;

    /**
     * From Lollipop on, the buffer comes from the codec, and any exception yields null. Older APIs
     * use the array cached in configure, cleared so that put starts at position 0.
     */
    private ByteBuffer getInputBuffer(int index) {
        ByteBuffer byteBuffer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                return codec.getInputBuffer(index);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            byteBuffer = inputBuffers[index];
            byteBuffer.clear();
        }
        return byteBuffer;
    }

    /**
     * Turns codec exceptions into a false result so submitFrame can give up on the frame quietly.
     */
    private boolean queueInput(int index, int offset, int size, long pts, int flags) {
        try {
            codec.queueInputBuffer(index, offset, size, pts, flags);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Polls in 10 ms steps (10000 µs) until the codec offers an input index, and returns -1 if the
     * codec throws. Waits of 20 ms or more are logged. Exiting without an index after 5000 ms or
     * more throws.
     */
    private int dequeueInput() {
        int inputIndex = -1;
        long startDequeue = CodecHelper.currentTimeMs();
        try {
            while (inputIndex < 0 && !inputClosed) {
                inputIndex = codec.dequeueInputBuffer(10000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        int dequeueLongMs = (int) (CodecHelper.currentTimeMs() - startDequeue);
        if (dequeueLongMs >= 20) {
            Logger.log("Mp4MediaRender","Dequeue input buffer ran long: " + dequeueLongMs + "");
        }

        if (inputIndex < 0) {
            if (dequeueLongMs >= 5000)
                throw new IllegalArgumentException("dequeue too long!");
        }
        return inputIndex;

    }

    @Override
    public void configure(MediaFormat format) {

        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The surface must already be set here, since the codec renders output straight to it.
        codec.configure(format, surface, null, 0);
        codec.start();

        // Pre-Lollipop input buffers can only be fetched as an array after start, so they are
        // cached once for getInputBuffer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = codec.getInputBuffers();
        }

        decodeThread = new Thread(this);
        decodeThread.start();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void submitFrame(byte[] bytes, int length, int frameType, int frameIndex, int nalFlag) {

        Logger.log("Mp4MediaRender","submitDecodeUnit");

        int inputIndex = dequeueInput();
        long pts = 0;
        int flags = 0;
        if (inputIndex < 0) {
            Logger.log("Mp4MediaRender","submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");

            return;
        }

        ByteBuffer byteBuffer = getInputBuffer(inputIndex);
        // A null frame signals end of stream: nothing is copied and only the end-of-stream flag is
        // queued.
        if (bytes == null) {
            length = 0;
            flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        } else {
            if (byteBuffer == null) return;
            //todo optimization by avoiding this copy
            byteBuffer.put(bytes);
            // Input is stamped with the current clock in microseconds, not with a time taken from
            // the stream.
            pts = Clock.nowUs();
        }

        if (!queueInput(inputIndex, 0, length, pts, flags))
            return;

    }

    @Override
    public boolean isLowLatency() {
        return false;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }


    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Each pass waits up to 50 ms for output, so an interrupt is noticed within roughly that
        // time.
        while (!decodeThread.isInterrupted()) {
            int outputIndex;
            outputIndex = codec.dequeueOutputBuffer(bufferInfo, 50 * 1000);
            if (outputIndex >= 0) {

                // We've got a frame in this buffer!
                // decode this content

                long framePresentationTimeUs = bufferInfo.presentationTimeUs;

                long nowUs = System.nanoTime() / 1000;

                int nextIndex;
                // If three decoded buffers are ready, the first two are released unrendered and
                // only the third is shown, keeping the picture current.
                while ((nextIndex = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
                    //We're behind! Just drop old frames.
                    codec.releaseOutputBuffer(outputIndex, false);
                    framePresentationTimeUs = bufferInfo.presentationTimeUs;
                    outputIndex = nextIndex;
                }


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Passing a timestamp of now asks the codec to render the buffer at once.
                    // Older APIs use the plain render flag.
                    codec.releaseOutputBuffer(outputIndex, System.nanoTime());
                } else {
                    codec.releaseOutputBuffer(outputIndex, true);
                }
                nowUs = CodecHelper.currentTimeMs();
                long ptsMs = framePresentationTimeUs / 1000;

            }


            // All decoded frames have been rendered, we can stop playing now
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }
        }

        // The codec is stopped and released on the decode thread itself, so the renderer cannot be
        // reused after the loop ends.
        codec.stop();
        codec.release();

    }

    @Override
    public void stop() {
        // Only requests the stop; the codec is released later, when run() leaves its loop.
        decodeThread.interrupt();
    }

}
