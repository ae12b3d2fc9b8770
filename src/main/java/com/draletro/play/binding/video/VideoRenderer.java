// Stand-in for the hardware video renderer: decodes the stream with MediaCodec onto the stream view's surface.
package com.draletro.play.binding.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlayerSettings;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamStats;
import com.telderex.micro.codec.FrameDecoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Renderer stand-in: decodes the Annex-B video stream with MediaCodec onto the stream view's
 * surface. Buffers of a type other than 0 are parameter sets and are gathered into the codec
 * configuration; type 0 is picture data. The first frame received and the first frame rendered
 * are reported to the VideoFrameListener once per configuration, so a stream restarted on this
 * renderer (re-enter, reconnect, codec switch) is reported again; the listener takes the report
 * once per connection.
 */
public class VideoRenderer extends FrameDecoder {
    private static final String TAG = "VideoRenderer";
    private static final long INPUT_TIMEOUT_US = 10000;

    private SurfaceHolder surfaceHolder;
    private VideoFrameListener frameListener;
    private VideoDisplay videoDisplay;
    private MediaCodec decoder;
    private String mime;
    private final ByteArrayOutputStream pendingConfig = new ByteArrayOutputStream();
    private byte[] config;
    private boolean configQueued;
    private boolean preferSoftware;
    private boolean framePacing;
    private volatile boolean rendering;
    private boolean firstReceived;
    private boolean firstRendered;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void setFrameListener(VideoFrameListener listener) {
        this.frameListener = listener;
    }

    public void setVideoDisplay(VideoDisplay display) {
        this.videoDisplay = display;
    }

    /**
     * Resets the per-stream state; the decoder is created on the first picture.
     */
    public boolean prepare(Object options, int flags, boolean meteredNetwork) {
        synchronized (this) {
            releaseDecoder();
            pendingConfig.reset();
            config = null;
            firstReceived = false;
            firstRendered = false;
        }
        VIULogger.water(8, TAG, "prepare, metered=" + meteredNetwork);
        return true;
    }

    public boolean isAvcSupported() {
        return MediaClock.findCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC, -1, false, false) != null;
    }

    public boolean isHevcMain10Hdr10Supported() {
        return MediaClock.findCodecInfo(MediaFormat.MIMETYPE_VIDEO_HEVC,
                MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10, false, false) != null;
    }

    /**
     * Pacing at 50 Hz needs a hardware decoder, which keeps up with the display.
     */
    public boolean supportsPacingAt50Hz() {
        return MediaClock.findCodecInfo(MediaFormat.MIMETYPE_VIDEO_AVC, -1, true, false) != null;
    }

    /**
     * Frames are then released with a render time, the time they were decoded at, for the display
     * to pace; the stream carries no presentation clock (the queued times are frame numbers).
     */
    public void enableFramePacing() {
        framePacing = true;
    }

    /**
     * The codec profile mask of this device (see MediaClock).
     */
    public int getCapabilities() {
        return MediaClock.getSupportedProfiles();
    }

    public void startRender() {
        rendering = true;
    }

    public void stopRender() {
        rendering = false;
    }

    public synchronized void stopDecoder() {
        releaseDecoder();
    }

    /**
     * Drops the decoder; the next picture creates a software or hardware one as asked.
     */
    public synchronized void switchDecoder(String reason, boolean software) {
        VIULogger.water(8, TAG, "switchDecoder: " + reason + ", software=" + software);
        preferSoftware = software;
        releaseDecoder();
    }

    /**
     * Re-creates the decoder on the current surface from the last parameter sets.
     */
    public synchronized void refresh() {
        releaseDecoder();
    }

    public synchronized void release() {
        releaseDecoder();
        rendering = false;
        frameListener = null;
        videoDisplay = null;
        surfaceHolder = null;
    }

    /**
     * Returns 0 when the buffer was taken and -1 when it could not be decoded, which makes the
     * stream ask for a key frame.
     */
    @Override
    public synchronized int decode(byte[] data, int size, int bufferType, int frameIndex,
                                   long queueStartTime, long queueEndTime,
                                   long decodeStartTime, long decodeEndTime) {
        if (data == null || size <= 0) {
            return 0;
        }
        if (bufferType != 0 && config != null && pendingConfig.size() == 0) {
            // Parameter sets after pictures start a new configuration.
            firstReceived = false;
            firstRendered = false;
        }
        if (!firstReceived) {
            firstReceived = true;
            notifyState(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RECEIVED);
        }
        if (bufferType != 0) {
            if (config != null && configQueued) {
                // New parameter sets start a new configuration.
                config = null;
                pendingConfig.reset();
            }
            pendingConfig.write(data, 0, Math.min(size, data.length));
            return 0;
        }
        // Each picture received counts for the stream monitor (receive fps, bitrate, lag), once it runs.
        StreamStats stats = StreamMonitor.getInstance().getStats();
        if (stats != null) {
            stats.onFrame(frameIndex, size);
        }
        if (pendingConfig.size() > 0) {
            byte[] newConfig = pendingConfig.toByteArray();
            pendingConfig.reset();
            String newMime = isHevc(newConfig) ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
            if (decoder != null && !newMime.equals(mime)) {
                releaseDecoder();
            }
            mime = newMime;
            config = newConfig;
            configQueued = false;
        }
        if (decoder == null && !createDecoder()) {
            return -1;
        }
        try {
            if (!configQueued && config != null) {
                if (!queue(config, config.length, MediaCodec.BUFFER_FLAG_CODEC_CONFIG, frameIndex)) {
                    return -1;
                }
                configQueued = true;
            }
            if (!queue(data, Math.min(size, data.length), 0, frameIndex)) {
                return -1;
            }
            drain();
            return 0;
        } catch (RuntimeException e) {
            VIULogger.water(6, TAG, "decode failed: " + e);
            releaseDecoder();
            return -1;
        }
    }

    private boolean queue(byte[] data, int size, int flags, int frameIndex) {
        int index = decoder.dequeueInputBuffer(INPUT_TIMEOUT_US);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = decoder.getInputBuffer(index);
        buffer.clear();
        buffer.put(data, 0, size);
        decoder.queueInputBuffer(index, 0, size, frameIndex * 1000L, flags);
        return true;
    }

    private void drain() {
        int index;
        while ((index = decoder.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index < 0) {
                // Format or buffer changes need nothing from us.
                continue;
            }
            boolean show = rendering;
            if (show && framePacing) {
                decoder.releaseOutputBuffer(index, System.nanoTime());
            } else {
                decoder.releaseOutputBuffer(index, show);
            }
            if (show && !firstRendered) {
                firstRendered = true;
                notifyState(VideoFrameListener.VideoEvent.FIRST_VIDEO_FRAME_RENDERED);
            }
        }
    }

    private boolean createDecoder() {
        if (config == null || mime == null) {
            // Pictures before the first parameter sets cannot be decoded.
            return false;
        }
        Surface surface = surfaceHolder != null ? surfaceHolder.getSurface() : null;
        if (surface == null || !surface.isValid()) {
            return false;
        }
        try {
            MediaCodecInfo info = MediaClock.findCodecInfo(mime, -1, false, preferSoftware);
            if (info == null) {
                info = MediaClock.findCodecInfo(mime, -1, false, false);
            }
            decoder = info != null ? MediaCodec.createByCodecName(info.getName()) : MediaCodec.createDecoderByType(mime);
            PlayerSettings settings = DataCenter.getInstance().getOrientationState();
            MediaFormat format = MediaFormat.createVideoFormat(mime,
                    settings.resolutionWidth > 0 ? settings.resolutionWidth : 1280,
                    settings.resolutionHeight > 0 ? settings.resolutionHeight : 720);
            decoder.configure(format, surface, null, 0);
            decoder.start();
            configQueued = false;
            VIULogger.water(8, TAG, "decoder started: " + mime);
            return true;
        } catch (Exception e) {
            VIULogger.water(6, TAG, "create decoder failed: " + e);
            releaseDecoder();
            return false;
        }
    }

    private void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception ignored) {
            }
            try {
                decoder.release();
            } catch (Exception ignored) {
            }
            decoder = null;
        }
        configQueued = false;
    }

    private void notifyState(VideoFrameListener.VideoEvent event) {
        VideoFrameListener listener = frameListener;
        if (listener != null) {
            listener.onStateChanged(event);
        }
    }

    private static boolean isHevc(byte[] config) {
        for (int i = 0; i + 3 < config.length; i++) {
            if (config[i] == 0 && config[i + 1] == 0 && config[i + 2] == 1 && (config[i + 3] & 0xFF) == 0x40) {
                return true;
            }
        }
        return false;
    }
}
