/*
 * Hardware video decoder that feeds encoded frames into an Android MediaCodec, which renders them
 * straight onto a target Surface instead of handing frame buffers back to the caller. On the
 * decode thread, the class creates and starts the codec and copies each encoded frame into a codec
 * input buffer stamped with the current monotonic time in microseconds. It also rebuilds the codec
 * when the encoded size changes or the app returns to the foreground. A separate output thread
 * polls for decoded buffers, applies format changes, and decides for each buffer whether to render
 * it, optionally at a paced release time, or drop it, reporting render events as it goes. The two
 * threads share the codec, the running flag, the dimensions guarded by dimensionLock, and
 * shutdownException. initDecode must be called first, and every codec shutdown goes through
 * releaseInternal, which clears running and joins the output thread so the codec is stopped and
 * released there.
 */
package io.welvilio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import io.welvilio.vr.DecoderMonitor;
import io.welvilio.vr.RenderFpsDetector;
import io.welvilio.vr.VideoDump;
import io.welvilio.vr.VideoFrameReleaseHelper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one named MediaCodec decoder for one codec mime type; the caller owns the decode thread,
 * and this class starts and owns the output thread.
 */
class DirectVideoDecoder implements VideoDecoder {
    private static final String TAG = "DirectVideoDecoder";

    // Output thread runs a loop which polls MediaCodec for decoded output buffers with this timeout (0.1s).
    private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;
    /**
     * 500000 us is 0.5 s: decode waits up to this long for a free input buffer; a negative index
     * after that returns ERROR.
     */
    private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;
    /**
     * Format keys read by reformat; the crop values are inclusive pixel bounds, so a width is
     * right minus left plus one.
     */
    private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
    private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
    private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
    private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
    private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
    private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";
    // Maximum amount of time to wait for the decoder to release.
    private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;

    // Header type of SEI Data.
    private String seiHeaderType = "000165";
    /**
     * Used each time a codec is built, so every reinit creates a fresh codec by codecName.
     */
    private final MediaCodecWrapperFactory mediaCodecWrapperFactory;
    private final String codecName;
    private final VideoCodecMimeType codecType;

    /**
     * A non-null outputThread marks a live codec session: initDecodeInternal refuses to start a
     * second one, and releaseInternal treats null as nothing to stop.
     */
    private Thread outputThread;
    /**
     * The decoder checker is bound in initDecode and the output checker inside the output thread's
     * run, so each checks calls against the thread that created it.
     */
    private ThreadUtils.ThreadChecker decoderThreadChecker;
    private ThreadUtils.ThreadChecker outputThreadChecker;
    /**
     * Written by the decode thread in releaseInternal and initDecodeInternal, and by the output
     * thread in stopOnOutputThread; the output loop re-reads it on every pass, hence volatile.
     */
    private volatile boolean running;
    /**
     * Carries an error from the output thread to releaseInternal, which logs it, clears it and
     * returns ERROR.
     */
    private volatile Exception shutdownException;
    // Dimensions (width, height, stride, and sliceHeight) may be accessed by either the decode
    // thread, or the output thread, so synchronize access with dimensionLock.
    private final Object dimensionLock = new Object();
    private int width;
    private int height;
    private int stride;
    private int sliceHeight;
    /**
     * Set by the output thread once a buffer is delivered; after that, reformat treats any new
     * size as an error.
     */
    private boolean hasDecodedFirstFrame;
    /**
     * Set on every init and cleared after the first successful queue, so non-key frames are
     * rejected until a key frame reaches the codec.
     */
    private boolean keyFrameRequired;

    /**
     * Guards renderedTextureMetadata, which release() clears under this lock.
     */
    private final Object renderedTextureMetadataLock = new Object();
    private MediaCodecWrapper codec;
    private Callback callback;
    private DecodedTextureMetadata renderedTextureMetadata;
    /**
     * Fetched from VRtcContext on each init, in the foreground only; the codec renders into it
     * directly.
     */
    private Surface surface;

    /**
     * Created in the constructor only when mSmoothRender is set; every later use is guarded by the
     * same flag.
     */
    private VideoFrameReleaseHelper videoFrameReleaseHelper;
    /**
     * Guards the once-per-decoder first-frame receive event; reinit does not reset it.
     */
    private boolean mIsReceiveFirstFrame;

    private VideoDump mVideoDump;

    /**
     * Counts rendered frames; it is reported with each render event and passed to
     * RenderFpsDetector when input is queued.
     */
    private int mFrameIndex;

    private RenderFpsDetector mRenderFpsDetector;

    private DecoderMonitor mDecoderMonitor;

    /**
     * Last foreground state seen; decode compares it with the current state to detect transitions.
     */
    private volatile boolean mIsForeground;

    // Whether the first decoded frame has been rendered.
    private boolean mFirstFrameRendered;
    /**
     * Field initializers run before the constructor body, so the constructor's check sees true.
     */
    private boolean mSmoothRender = true;

    /**
     * One object is reused for every EVENT_RECEIVE_FRAME report; each decode overwrites the same
     * keys on the same instance.
     */
    public JSONObject mJSONObject = new JSONObject();

    @Override
    public String getImplementationName() {
        return codecName;
    }

    /**
     * Only builds helpers; no codec exists until initDecode.
     */
    public DirectVideoDecoder(
            MediaCodecWrapperFactory mediaCodecWrapperFactory, String codecName, VideoCodecMimeType codecType) {
        VRtcContext.logWrite(TAG, 9, "ctor name: " + codecName + " type: " + codecType);
        this.mediaCodecWrapperFactory = mediaCodecWrapperFactory;
        this.codecName = codecName;
        this.codecType = codecType;
        this.mIsReceiveFirstFrame = false;
        this.mRenderFpsDetector = new RenderFpsDetector();
        this.mDecoderMonitor = new DecoderMonitor();
        if (mSmoothRender) {
            this.videoFrameReleaseHelper = new VideoFrameReleaseHelper(VRtcContext.getContext());
        }
    }

    /**
     * Each pass blocks at most 0.1 s in dequeueOutputBuffer, so after running is cleared the loop
     * exits within about that time and then stops and releases the codec on this same thread.
     */
    private Thread createOutputThread() {
        return new Thread("AndroidVideoDecoder.outputThread") {
            @Override
            public void run() {
                // Created inside run so it binds to the output thread, which reformat and the
                // release path check.
                outputThreadChecker = new ThreadUtils.ThreadChecker();
                while (running) {
                    deliverDecodedFrame();
                }
                releaseCodecOnOutputThread();
            }
        };
    }

    /**
     * Decides for one decoded buffer whether to render or drop it, then reports the result; every
     * path returns the buffer to the codec exactly once.
     */
    private void deliverTextureFrame(
            final int index, final MediaCodec.BufferInfo info, final int rotation, final Integer decodeTimeMs) {
        boolean release;
        // In the background no frame is rendered; the FPS detector decides per frame in the
        // foreground.
        if (VRtcContext.isForeground()) {
            release = mRenderFpsDetector.renderRelease(decodeTimeMs);
        } else {
            release = false;
        }
        if (!release) {
            // Passing false hands the buffer back to MediaCodec without rendering, so the frame is
            // dropped.
            codec.releaseOutputBuffer(index, false);
        } else if (mSmoothRender) {
            // The helper adjusts a System.nanoTime value, and releaseOutputBuffer(int, long)
            // renders the buffer at that time on the same clock.
            final long renderTimestampNs = System.nanoTime();
            long releaseTime = videoFrameReleaseHelper.adjustReleaseTime(renderTimestampNs);
            codec.releaseOutputBuffer(index, releaseTime);
        } else {
            // Passing true renders the buffer as soon as possible.
            codec.releaseOutputBuffer(index, true);
        }

        // Only rendered frames advance mFrameIndex and produce a render event.
        if (release) {
            mFrameIndex++;
            Bundle bundle = new Bundle();
            bundle.putInt("frameIndex", mFrameIndex);
            bundle.putLong("renderMs", System.currentTimeMillis());
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_D_FRAME, bundle);
        }

        // Fires once until decode resets mFirstFrameRendered on moving to the background.
        if (release && !mFirstFrameRendered) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RENDER_FIRST_FRAME, null);
            mFirstFrameRendered = true;
        }
        // Copied to a local so release() nulling the field on the decode thread cannot take effect
        // between the null check and the call.
        final Callback callback = this.callback;
        if (callback != null) {
            // The frame is null because the image already went to the surface; only the decode
            // time is passed on.
            callback.onDecodedFrame(null, decodeTimeMs, null);
        }
    }

    /**
     * Looks for a fixed six-byte marker in the last 32 bytes of the written data and, if found,
     * reports the delay from a timestamp stored after it; returns whether the marker matched.
     */
    private boolean handleSeiData(ByteBuffer buffer, int size) {
        boolean isSei = true;
        //000001 06 05
        int pos = buffer.position();
        // Under 32 bytes it returns false without moving the buffer.
        if (size >= 32) {
            // This is an absolute index, so the window covers bytes size-32 through size-1 counted
            // from index 0.
            buffer.position(size - 32);
            for (int i = 0; i < 6; i++) {
                // Every one of the six bytes is read and compared, so any mismatch clears isSei.
                if (!isSeiData(i, buffer.get()))
                    isSei = false;
            }
            if (!isSei) {
                buffer.position(pos);
                return false;
            }
            // Skips one byte and two longs, then reads the third long: 6+1+8+8+8 = 31 bytes, which
            // fits in the 32-byte window.
            buffer.get();
            buffer.getLong();
            buffer.getLong();   //start_send_ms;
            long op_sendtime_ms = buffer.getLong();   //end_send_ms;
            // Wall-clock delay in ms; for example, a stamp of 1000 read at 1045 gives 45.
            long op = System.currentTimeMillis() - op_sendtime_ms;
            VRtcContext.logWrite(TAG, Log.INFO, "video_delay_op:" + op + "ms");
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_VIDEO_OP_DELAY, op);
            // Puts the position back to where the copy left it, so the caller sees the buffer
            // unchanged.
            buffer.position(pos);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets up the dimensions and, in the foreground with a surface, creates, configures and starts
     * the codec, then starts the output thread; it returns OK without a codec in the background or
     * without a surface.
     */
    private VideoCodecStatus initDecodeInternal(int width, int height) {
        decoderThreadChecker.checkIsOnValidThread();
        VRtcContext.logWrite(TAG, 8, "initDecodeInternal name: " + codecName + " type: " + codecType + " width: " + width + " height: " + height);

        // A still-running output thread means a session is live, so a second init is refused.
        if (outputThread != null) {
            VRtcContext.logWrite(TAG, Log.ERROR, "initDecodeInternal called while the codec is already running");
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        // Opened on every init when dumping is on; release() closes it under the same check.
        if (VRtcContext.getDumpVideo()) {
            mVideoDump = new VideoDump(VRtcContext.getContext(), codecType.name());
            mVideoDump.start();
        }

        // Stride and slice height default to the frame size until the codec reports its own in
        // reformat.
        this.width = width;
        this.height = height;
        stride = width;
        sliceHeight = height;

        hasDecodedFirstFrame = false;
        keyFrameRequired = true;
        mIsForeground = VRtcContext.isForeground();

        // In the background no codec is made; decode returns OK while backgrounded and calls
        // reinitDecode when the app comes back.
        if (!mIsForeground) {
            return VideoCodecStatus.OK;
        }

        // With no surface, codec stays null, so decode returns UNINITIALIZED until a later reinit,
        // for example from startRender.
        surface = VRtcContext.getTargetSurface();
        if (surface == null) {
            Log.e(TAG, "initDecodeInternal:surface null");
            return VideoCodecStatus.OK;
        }
        mDecoderMonitor.initDecoder(width, height);

        if (mSmoothRender) {
            videoFrameReleaseHelper.onStarted();
        }

        try {
            // A codec that cannot be created makes the caller fall back to software.
            codec = mediaCodecWrapperFactory.createByCodecName(codecName);
        } catch (IOException | IllegalArgumentException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Cannot create media decoder " + codecName);
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        try {
            // Reporting is best effort: a JSON failure is printed and init continues.
            VRtcContext.eventReport(
                    VRtcContext.VRTCEngineEvent.EVENT_CODEC_CREATE,
                    new JSONObject()
                            .put("codecName", codecName)
                            .put("mimeType", codecType.mimeType())
                            .put("width", width)
                            .put("height", height)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            MediaFormat format = MediaFormat.createVideoFormat(codecType.mimeType(), width, height);

            // max-width and max-height are set to the configured size on KitKat and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                format.setInteger("max-width", width);
                format.setInteger("max-height", height);
            }
            VRtcContext.logWrite(TAG, Log.DEBUG, "codec.configure surface = " + surface);
            // Configured with the output surface, no crypto and flags 0, which means decoding.
            codec.configure(format, surface, null, 0);

            codec.start();
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "initDecode failed, exception:" + e.getMessage());
            codec.release();
            codec = null;
            release();
            return VideoCodecStatus.FALLBACK_SOFTWARE;
        }

        // Set before the thread starts so the loop's first check of running sees true.
        running = true;
        outputThread = createOutputThread();
        outputThread.start();

        VRtcContext.logWrite(TAG, 8, "initDecodeInternal done");
        return VideoCodecStatus.OK;
    }

    /**
     * Linear scan of MediaCodecUtils.DECODER_COLOR_FORMATS for an exact match.
     */
    private boolean isSupportedColorFormat(int colorFormat) {
        for (int supported : MediaCodecUtils.DECODER_COLOR_FORMATS) {
            if (supported == colorFormat) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a new output format on the output thread: it derives the visible size from the crop
     * keys when all four exist, and from width and height otherwise.
     */
    private void reformat(MediaFormat format) {
        outputThreadChecker.checkIsOnValidThread();
        Log.d(TAG, "Decoder format changed: " + format.toString());
        final int newWidth;
        final int newHeight;
        if (format.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT) && format.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT)
                && format.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM) && format.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
            // Crop bounds are inclusive; for example, left 0 and right 1919 give 1 + 1919 - 0 =
            // 1920.
            newWidth = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT)
                    - format.getInteger(MEDIA_FORMAT_KEY_CROP_LEFT);
            newHeight = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM)
                    - format.getInteger(MEDIA_FORMAT_KEY_CROP_TOP);
        } else {
            newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        // Compare to existing width, height, and save values under the dimension lock.
        synchronized (dimensionLock) {
            // Once a frame has been delivered, a size change stops the loop and records an error
            // instead of updating the dimensions.
            if (hasDecodedFirstFrame && (width != newWidth || height != newHeight)) {
                stopOnOutputThread(
                        new RuntimeException("Unexpected size change. Configured " + width + "*" + height + ". New " + newWidth + "*" + newHeight));
                return;
            }
            width = newWidth;
            height = newHeight;
        }

        // A stride or slice-height key that is absent leaves the previous value in place.
        synchronized (dimensionLock) {
            if (format.containsKey(MEDIA_FORMAT_KEY_STRIDE)) {
                stride = format.getInteger(MEDIA_FORMAT_KEY_STRIDE);
            }
            if (format.containsKey(MEDIA_FORMAT_KEY_SLICE_HEIGHT)) {
                sliceHeight = format.getInteger(MEDIA_FORMAT_KEY_SLICE_HEIGHT);
            }
            Log.d(TAG, "Frame stride and slice height: " + stride + " x " + sliceHeight);
            // Clamps to at least the visible size; for example, a reported stride of 0 with width
            // 1920 becomes 1920.
            stride = Math.max(width, stride);
            sliceHeight = Math.max(height, sliceHeight);
        }
    }


    /**
     * Rebuilds the session at a new size; if release fails, its status is returned and no new
     * codec is made.
     */
    private VideoCodecStatus reinitDecode(int newWidth, int newHeight) {
        decoderThreadChecker.checkIsOnValidThread();
        VideoCodecStatus status = releaseInternal();
        if (status != VideoCodecStatus.OK) {
            return status;
        }
        return initDecodeInternal(newWidth, newHeight);
    }

    /**
     * Stop and release are caught separately so a failed stop still attempts release; only a
     * release failure is stored for releaseInternal.
     */
    private void releaseCodecOnOutputThread() {
        outputThreadChecker.checkIsOnValidThread();
        Log.d(TAG, "Releasing MediaCodec on output thread");
        try {
            codec.stop();
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder stop failed" + Log.getStackTraceString(e));
        }
        try {
            codec.release();
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder release failed" + Log.getStackTraceString(e));
            // Propagate exceptions caught during release back to the main thread.
            shutdownException = e;
        }
        Log.d(TAG, "Release on output thread done");
    }

    /**
     * Stops the output thread and waits for it to release the codec; returns OK when nothing is
     * running.
     */
    private VideoCodecStatus releaseInternal() {
        if (outputThread == null) {
            Log.d(TAG, "release: Decoder is not running.");
            return VideoCodecStatus.OK;
        }
        try {
            // Clearing running ends the output loop, which then releases the codec itself.
            running = false;
            if (outputThread != null) {
                // Waits up to 5000 ms; on timeout it returns TIMEOUT, although the finally block
                // still drops the references.
                if (!ThreadUtils.joinUninterruptibly(outputThread, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
                    // Log an exception to capture the stack trace and turn it into a TIMEOUT error.
                    VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder release timeout" + Log.getStackTraceString(new RuntimeException()));
                    return VideoCodecStatus.TIMEOUT;
                }
                // An error from stopOnOutputThread or from codec release surfaces here once, then
                // is cleared.
                if (shutdownException != null) {
                    // Log the exception and turn it into an error.
                    VRtcContext.logWrite(TAG, Log.ERROR, "Media decoder release error" + Log.getStackTraceString(new RuntimeException(shutdownException)));
                    shutdownException = null;
                    return VideoCodecStatus.ERROR;
                }
            }
        } finally {
            // Runs on every path, so a later init is never blocked by a stale thread or codec
            // reference.
            codec = null;
            outputThread = null;
        }
        return VideoCodecStatus.OK;
    }

    /**
     * Ends the loop from the output thread itself; the codec is then released on exit, and the
     * exception is reported by the next releaseInternal unless a release failure overwrites it.
     */
    private void stopOnOutputThread(Exception e) {
        outputThreadChecker.checkIsOnValidThread();
        running = false;
        shutdownException = e;
    }

    /**
     * Masks each byte with 0xFF to avoid sign extension and pads to two digits; for example, -1
     * gives "ff " and 5 gives "05 ", and null gives an empty string.
     */
    static public String toHexStringForLog(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        if (bs != null) {
            for (int i = 0; i < bs.length; i++) {
                String hex = Integer.toHexString(bs[i] & 0xFF) + " ";
                if (hex.length() == 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
        }

        return sb.toString();
    }

    /**
     * Runs on the decode thread: it handles foreground changes, checks the input, rebuilds the
     * codec on a size change, gates on key frames, then copies the frame into a codec input
     * buffer.
     */
    @Override
    public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        // Taken before any other work and reported as the receive time.
        final long revNs = System.nanoTime();
        decoderThreadChecker.checkIsOnValidThread();
        if (!mIsReceiveFirstFrame) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, null);
            mIsReceiveFirstFrame = true;
        }

        // foreground change
        if (mIsForeground != VRtcContext.isForeground()) {
            // On returning to the foreground, the codec is rebuilt at the last known size; on
            // leaving it, the codec is released and the first-render flag is reset.
            mIsForeground = VRtcContext.isForeground();

            if (mIsForeground) {
                VRtcContext.logWrite(TAG, Log.DEBUG, "Foreground: " + mIsForeground);
                reinitDecode(width, height);
            } else {
                VRtcContext.logWrite(TAG, Log.DEBUG, "Foreground: " + mIsForeground);
                mFirstFrameRendered = false;
                releaseInternal();
            }
        }

        // Backgrounded frames are accepted and discarded.
        if (!VRtcContext.isForeground())
            return VideoCodecStatus.OK;

        if (codec == null) {
            Log.d(TAG, "decode uninitalized, codec: " + (codec != null) + ", callback: " + callback);
            return VideoCodecStatus.UNINITIALIZED;
        }

        ByteBuffer buffer = frame.buffer;

        if (buffer == null) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - no input data");
            return VideoCodecStatus.ERR_PARAMETER;
        }

        // The remaining bytes are the frame's size; this is also the length queued to the codec.
        final int size = buffer.remaining();

        if (size == 0) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - input buffer empty");
            return VideoCodecStatus.ERR_PARAMETER;
        }

        // Receive metrics are reported before the size and key-frame checks, so rejected frames
        // are counted too.
        try {
          mJSONObject.put("size", size);
          mJSONObject.put("actualWidth", frame.encodedWidth);
          mJSONObject.put("actualHeight", frame.encodedHeight);
          mJSONObject.put("revNs", revNs);
          VRtcContext.eventReport(
                  VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FRAME,
                  mJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!mIsReceiveFirstFrame) {
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_RECEIVE_FIRST_FRAME, null);
            mIsReceiveFirstFrame = true;
        }

        // Check if the resolution changed.
        final int width;
        final int height;
        // Copied under the lock because reformat on the output thread may change these.
        synchronized (dimensionLock) {
            width = this.width;
            height = this.height;
        }
        final int newWidth = frame.encodedWidth;
        final int newHeight = frame.encodedHeight;
        // Only a positive product triggers a reinit, so a frame reporting 0x0 keeps the current
        // codec.
        if (newWidth * newHeight > 0 && (newWidth != width || newHeight != height)) {
            VideoCodecStatus status = reinitDecode(newWidth, newHeight);
            if (status != VideoCodecStatus.OK) {
                return status;
            }
        }

        // After init, frames before the first key frame get NO_OUTPUT and never reach the codec.
        if (keyFrameRequired && frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - key frame required first");
            return VideoCodecStatus.NO_OUTPUT;
        }

        final boolean isKeyFrame = frame.frameType == EncodedImage.FrameType.VideoFrameKey;
        mDecoderMonitor.decodeInput(isKeyFrame);

        int index;
        try {
            // Each failure point below reports its own code to the monitor and returns ERROR.
            index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
        } catch (Exception e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "dequeueInputBuffer failed" + Log.getStackTraceString(e));
            mDecoderMonitor.dequeueInputError(1);
            return VideoCodecStatus.ERROR;
        }

        if (index < 0) {
            // Decoder is falling behind.  No input buffers available.
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - no HW buffers available; decoder falling behind");
            mDecoderMonitor.dequeueInputError(2);
            return VideoCodecStatus.ERROR;
        }

        ByteBuffer inputBuffer;
        try {
            inputBuffer = codec.getInputBuffers()[index];
        } catch (IllegalStateException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "getInputBuffers failed" + Log.getStackTraceString(e));
            mDecoderMonitor.dequeueInputError(3);
            return VideoCodecStatus.ERROR;
        }

        // A frame larger than the codec's input buffer is rejected rather than truncated.
        if (inputBuffer.capacity() < size) {
            VRtcContext.logWrite(TAG, Log.ERROR, "decode() - HW buffer too small");
            mDecoderMonitor.dequeueInputError(4);
            return VideoCodecStatus.ERROR;
        }

        // Dump path: bytes are copied out and the frame buffer position is restored, then the copy
        // is written to both the dump and the codec; no SEI scan is done here.
        if (VRtcContext.getDumpVideo()) {
            int pos = frame.buffer.position();
            byte[] data = new byte[frame.buffer.remaining()];
            frame.buffer.get(data);
            frame.buffer.position(pos);
            mVideoDump.write(data);
            inputBuffer.put(data);
        } else {
            // This put advances frame.buffer to its limit; the SEI scan then reads the codec
            // buffer.
            inputBuffer.put(frame.buffer);
            handleSeiData(inputBuffer, size);
        }
        try {
            long timestamp;
            // The queue time in microseconds doubles as the presentation time, which the output
            // side uses to match buffers and compute decode latency.
            timestamp = TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
            codec.queueInputBuffer(index, 0 /* offset */, size, timestamp, 0 /* flags */);
            mRenderFpsDetector.queueInputBuffer(timestamp, mFrameIndex);
        } catch (IllegalStateException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "queueInputBuffer failed" + Log.getStackTraceString(e));
            mDecoderMonitor.dequeueInputError(5);
            return VideoCodecStatus.ERROR;
        }

        // Cleared only after a successful queue, so a key frame that fails to queue keeps the gate
        // closed.
        if (keyFrameRequired) {
            keyFrameRequired = false;
        }

        return VideoCodecStatus.OK;
    }

    /**
     * One pass of the output loop: it waits for a buffer, applies format changes, drops buffers
     * the FPS detector is not tracking, and passes the rest to deliverTextureFrame.
     */
    public void deliverDecodedFrame() {
        outputThreadChecker.checkIsOnValidThread();
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Block until an output buffer is available (up to 100 milliseconds).  If the timeout
            // is exceeded, deliverDecodedFrame() will be called again on the next iteration of
            // the output thread's loop.  Blocking here prevents the output thread from busy-waiting
            // while the codec is idle.
            int index = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
            // A format change carries no frame, so it returns after applying the change.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                reformat(codec.getOutputFormat());
                return;
            }
            // Any other negative code, such as a timeout, simply ends this pass.
            if (index < 0) {
                Log.v(TAG, "dequeueOutputBuffer returned " + index);
                return;
            }

            // Post metrics.
            VRtcContext.eventReport(VRtcContext.VRTCEngineEvent.EVENT_DECODED_FRAME, System.nanoTime());

            mDecoderMonitor.outputRender();

            // Buffers whose timestamp the detector does not track are dropped unrendered.
            if (!mRenderFpsDetector.isInQueue(info.presentationTimeUs)) {
                codec.releaseOutputBuffer(index, false);
                return;
            }

            // Both values are microseconds on the nanoTime clock; for example, queued at 5,000,000
            // and dequeued at 5,016,000 gives 16000 / 1000 = 16 ms.
            final int decodeTimeMs = (int) (System.nanoTime() / 1000 - info.presentationTimeUs) / 1000;
            final int rotation = 0;

            hasDecodedFirstFrame = true;
            deliverTextureFrame(index, info, rotation, decodeTimeMs);
        } catch (IllegalStateException e) {
            VRtcContext.logWrite(TAG, Log.ERROR, "deliverDecodedFrame failed" + Log.getStackTraceString(e));
        }
    }

    /**
     * Must be the first call: it binds the decode thread checker and stores the callback before
     * the codec is built.
     */
    @Override
    public VideoCodecStatus initDecode(Settings settings, Callback callback) {
        this.decoderThreadChecker = new ThreadUtils.ThreadChecker();
        this.callback = callback;

        return initDecodeInternal(settings.width, settings.height);
    }

    /**
     * Returns true only when i is 0 to 5 and x equals the marker byte at that index.
     */
    public boolean isSeiData(int i, byte x) {
        // 000001 06 05
        byte[] seiData = new byte[]{0x00, 0x00, 0x00, 0x01, 0x06, 0x05};
        if (i >= 0 && i <= 5) {
            if (x == seiData[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a buffer's position, limit and capacity for logging.
     */
    public String log(ByteBuffer buffer) {
        return "position:" + buffer.position() + ",limit:" + buffer.limit() + ",capacity" + buffer.capacity();
    }

    /**
     * Ends the session and clears the callback, then closes the dump and stops the monitor and the
     * release helper; it returns the status from releaseInternal.
     */
    @Override
    public VideoCodecStatus release() {
        decoderThreadChecker.checkIsOnValidThread();

        VRtcContext.logWrite(TAG, Log.DEBUG, "release");

        VideoCodecStatus status = releaseInternal();
        synchronized (renderedTextureMetadataLock) {
            renderedTextureMetadata = null;
        }
        callback = null;

        if (VRtcContext.getDumpVideo()) {
            mVideoDump.close();
        }

        mDecoderMonitor.release();
        if (mSmoothRender) {
            videoFrameReleaseHelper.onStopped();
        }
        return status;
    }

    /**
     * Rebuilds the codec at the last known size, for example after init found no surface; it does
     * nothing while either dimension is 0.
     */
    @Override
    public void startRender() {
        if (width == 0 || height == 0) {
            Log.e(TAG, "startRender: width height null");
            return;
        }

        reinitDecode(width, height);
    }

    // Extra metadata for a decoded texture frame.
    public static class DecodedTextureMetadata {
        public final long presentationTimestampUs;
        public final Integer decodeTimeMs;

        public DecodedTextureMetadata(long presentationTimestampUs, Integer decodeTimeMs) {
            this.presentationTimestampUs = presentationTimestampUs;
            this.decodeTimeMs = decodeTimeMs;
        }
    }

    /**
     * Immutable pair of a decode start time in ms and a rotation, both set only by the
     * constructor.
     */
    public static class FrameInfo {
        public final long decodeStartTimeMs;
        public final int rotation;

        public FrameInfo(long decodeStartTimeMs, int rotation) {
            this.decodeStartTimeMs = decodeStartTimeMs;
            this.rotation = rotation;
        }
    }
}
