/*
 * Decodes H.265 units through an Android MediaCodec that draws to a surface, with the same input
 * and output flow as the H.264 renderer but without statistics. submitDecodeUnit runs on the
 * stream thread. It caches VPS, SPS and PPS, sends them as one codec-config buffer when a PPS
 * arrives or prepends them to the next frame, and queues frames stamped with the current time in
 * microseconds; flags 1 adds the end-of-stream flag. prepare() configures the codec with the
 * surface set earlier and starts a thread that renders only the newest ready output. The volatile
 * stopped flag, set by stop() or by a failed setup, ends both the input wait and the output loop.
 */
package com.draletro.lpestimate.player.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.draletro.lpestimate.player.PlayerFacade.PlayerOptions;
import com.draletro.lpestimate.player.helper.CodecHelper;
import com.draletro.lpestimate.player.utils.PlaybackThrottle;
import com.draletro.lpestimate.util.Clock;
import com.draletro.lpestimate.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H265Renderer implements VideoRenderer, Runnable {
    private MediaCodec codec;
    private ByteBuffer[] inputBuffers;

    private Surface surface;

    private byte[] vps;
    private byte[] sps;
    private byte[] pps;

    private PlayerOptions config;

    private PlaybackThrottle timestamps;

    private MediaCodecInfo codecInfo;
    private boolean adaptivePlayback;
    private String codecName;
    /**
     * Set when a PPS arrives after the first config buffer on an adaptive codec; the next frame
     * then carries the cached sets.
     */
    private boolean needsParameterSets;
    private boolean keyFrameSent;

    private Thread thread;
    /**
     * Read by the stream thread in dequeueInputIndex and by the output thread, and written by
     * stop() and by configureCodec on failure.
     */
    private volatile boolean stopped;

    public H265Renderer(PlayerOptions config) {
        this.config = config;
        // 获取首选的处理器
        this.codecInfo = selectCodecInfo();

        // 是否支持自适应播放
        this.adaptivePlayback = CodecHelper.isAdaptivePlaybackSupported(codecInfo);
        Logger.info("H265MediaRender",  "AdaptivePlayback: " + adaptivePlayback);
        this.codecName = codecInfo.getName();

        // 创建表面播放控制器
        timestamps = new PlaybackThrottle();
    }

    /**
     * 获取输入 buffer，失败时返回 null
     */
    private ByteBuffer getInputBuffer(int index) {
        ByteBuffer whatBuffer = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // 支持 lollipop 以上的系统
                whatBuffer = codec.getInputBuffer(index);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // 从预定义数组创建
            whatBuffer = inputBuffers[index];
            ((Buffer) whatBuffer).clear();
        }
        return whatBuffer;
    }

    /**
     * 输入数据
     *
     * @return 是否输入成功
     */
    private boolean queueInput(int index, int offset, int whatSize, long timestamp, int what) {
        try {
            // 设置新的时间戳
            timestamps.markFrame(timestamp);
            // 设定输入队列
            codec.queueInputBuffer(index, offset, whatSize, timestamp, what);
            // 返回输入队列成功
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // 返回输入失败
        return false;
    }

    /**
     * 获取输入索引
     *
     * @return 输入索引，失败时小于 0
     */
    private int dequeueInputIndex() {
        int index = -1;
        long timestamp = CodecHelper.nowMillis();
        try {
            // Try to get a decoder input buffer
            while (index < 0 && !stopped) {
                // Use a 10 ms timeout
                index = codec.dequeueInputBuffer(10000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        // Get the time delta in milliseconds
        int elapsedMs = (int)(CodecHelper.nowMillis() - timestamp);

        // If it took a wildly long time to get a buffer, we might have a stalled decoder
        if (elapsedMs >= 20) {
            Logger.info("H265MediaRender",  "Dequeue input buffer ran long: " + elapsedMs + " ms");
        }

        // If it took 5 seconds or more without a buffer, assume the decoder is dead and give up
        if (index < 0 && elapsedMs >= 5000) {
            throw new IllegalArgumentException("dequeue too long!");
        }

        // Return the index
        return index;
    }

    // 查找可用的解码器 codecInfo
    private MediaCodecInfo selectCodecInfo() {
        // 查找可用的解码器 codecInfo
        return CodecHelper.findHardwareDecoder("video/hevc", -1, true);
    }


    // 配置解码器
    private void configureCodec() {
        // 构建解码器 codec
        try {
            // If creation fails, codec stays null and the configure call below throws, which the
            // catch turns into stopped = true.
            this.codec = MediaCodec.createByCodecName(codecName);
        } catch (Exception ex) {
            Logger.warn("H265MediaRender",  "createByCodecName exception:" + ex.getMessage());
            ex.printStackTrace();
        }
        // 根据配置的宽、高构建 MediaFormat
        MediaFormat format = MediaFormat.createVideoFormat("video/hevc", config.getWidth(), config.getHeight());

        if (adaptivePlayback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, config.getWidth());
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, config.getHeight());
        }

        // API23 以上
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            format.setInteger(MediaFormat.KEY_OPERATING_RATE, Short.MAX_VALUE);
        }
        // This put replaces the Short.MAX_VALUE above, so the codec gets the clip frame rate as
        // its operating rate on any API level.
        format.setInteger(MediaFormat.KEY_OPERATING_RATE, config.getClipFps());

        try {
            // 配置媒体格式，默认对surface开放，不支持加密
            codec.configure(format, surface, null /* crypto */, 0 /* flags */);
            // 配置视频渲染缩放模式为缩放适应
            codec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);

            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                codec.setOnFrameRenderedListener(new MediaCodec.OnFrameRenderedListener() {
                    @Override public void onFrameRendered(MediaCodec codec, long presentationTimeUs, long nanoTime) {
                    }
                }, null);
            }

            Logger.info("H265MediaRender",  "Using codec " + codecName + " for hardware decoding video/hevc");
            this.codec.start();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 适应 lollipop 以前的版本
                inputBuffers = this.codec.getInputBuffers();

                // The output buffers are fetched only to log their count.
                ByteBuffer[] outputBuffers = this.codec.getOutputBuffers();
                Logger.info("H265MediaRender", "InputBuffer.size: " + inputBuffers.length + ", outputBuffer.size: " + outputBuffers.length);
            }
        } catch (Exception ex) {
            Logger.info("H265MediaRender",  "setup exception:" + ex.getMessage());
            ex.printStackTrace();
            // A failed setup stops the renderer, so the output thread ends at once.
            this.stopped = true;
        }
    }

    private void startThread() {
        // The field is assigned before start() because run() reads it for its interrupt check.
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void prepare(MediaFormat format) {
        configureCodec();
        startThread();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void submitDecodeUnit(byte[] data, int length, int type, int frameNumber, int flags) {
        // SPS
        if (type == 1) {
            // Each set is copied so the cache keeps its own bytes after this call returns.
            sps = new byte[length];
            System.arraycopy(data, 0, sps, 0, length);
        }
        else if (type == 3) {
            vps = new byte[length];
            System.arraycopy(data, 0, vps, 0, length);
        }
        // PPS
        else if (type == 2) {
            pps = new byte[length];
            System.arraycopy(data, 0, pps, 0, length);

            // In case we don't submit an IDR frame to the depacketizer before getting this
            // PPS vector, we'll need to try to send it with the next I-frame
            if (keyFrameSent && adaptivePlayback) {
                needsParameterSets = true;
            } else {
                int index = dequeueInputIndex();
                if (index < 0) {
                    Logger.info("H265MediaRender",  "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                    return;
                }

                ByteBuffer inputBuffer = getInputBuffer(index);
                if (inputBuffer == null) {
                    Logger.info("H265MediaRender",  "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                    return;
                }
                // 输入参数集
                if (vps != null) {
                    inputBuffer.put(vps);
                }
                if (sps != null) {
                    inputBuffer.put(sps);
                }
                if (pps != null) {
                    inputBuffer.put(pps);
                }

                int operatingFrame = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                // flags 1 also marks this config buffer as the end of the stream, and after it the
                // codec takes no more input.
                if (flags == 1) {
                    operatingFrame = MediaCodec.BUFFER_FLAG_CODEC_CONFIG | MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }

                // 提交给解码
                if (!queueInput(index, 0, inputBuffer.position(), Clock.nowMicros(), operatingFrame)) {
                    Logger.info("H265MediaRender",  "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                    return;
                }
                // This is set only after a successful queue, so a failed attempt leaves the next
                // PPS on the immediate path.
                keyFrameSent = true;
                // Release the parameter sets since we submitted them
                vps = null;
                sps = null;
                pps = null;
            }
        } else {
            // 处理非参数集的帧数据
            int index = dequeueInputIndex();
            if (index < 0) {
                Logger.info("H265MediaRender",  "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                return;
            }

            ByteBuffer inputBuffer = getInputBuffer(index);
            if (inputBuffer == null) {
                Logger.info("H265MediaRender",  "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                return;
            }

            // Prepends the sets cached since a deferred PPS, then clears the flag even if some of
            // them are null.
            if (needsParameterSets) {
                if (vps != null) {
                    inputBuffer.put(vps);
                }
                if (sps != null) {
                    inputBuffer.put(sps);
                }
                if (pps != null) {
                    inputBuffer.put(pps);
                }
                needsParameterSets = false;
            }

            // 提交视频帧数据至解码器
            inputBuffer.put(data, 0, length);

            int operatingFrame = 0;
            // flags 1 queues this frame as the last one, with the end-of-stream flag.
            if (flags == 1) {
                operatingFrame = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            if (!queueInput(index, 0, inputBuffer.position(), Clock.nowMicros(), operatingFrame)) {
                Logger.info("H265MediaRender",  "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                return;
            }

        }
    }

    @Override
    public boolean isEnabled() {
        // Returns false, so PlayerImpl reports decode time and delay as -1 for this renderer.
        return false;
    }

    @Override
    public int getDecodeTime() {
        // Neither delay nor frame rate is counted here, and getFrameRate likewise returns 0.
        return 0;
    }

    @Override
    public int getFrameRate() {
        return 0;
    }

    @Override
    public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // 处理结果 buffer
        int index;
        // An exception from the codec leaves run() and ends the thread; stopped keeps its value.
        while (!thread.isInterrupted() && !stopped) {
            // 50毫秒轮询
            index = codec.dequeueOutputBuffer(bufferInfo,50 * 1000);
            if (index >= 0) {
                // 显示时间戳
                long rendertTime = bufferInfo.presentationTimeUs;
                long currentTime = System.nanoTime() / 1000;
                int prevIndex = index;
                // 取出所有可用输出，只保留最新的一帧
                while ((index = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
                    // 丢弃较旧的输出
                    codec.releaseOutputBuffer(prevIndex, false /* render */);
                    prevIndex = index;
                    rendertTime = bufferInfo.presentationTimeUs;
                }

                // 刷新到surface
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    timestamps.shouldDrop(rendertTime);
                    // From Lollipop the kept frame is rendered, with System.nanoTime() as its
                    // render time.
                    codec.releaseOutputBuffer(prevIndex, System.nanoTime());
                } else {
                    // Before Lollipop the throttle decides whether the kept frame is drawn.
                    boolean doRenders = !timestamps.shouldDrop(rendertTime);
                    codec.releaseOutputBuffer(prevIndex, doRenders);
                }

                long now = CodecHelper.nowMillis();
                long renderTimeMs = rendertTime / 1000;
            }
        }
    }

    @Override
    public void stop() {
        // thread is used without a null check, so calling stop before prepare throws. codec is
        // null when prepare could not create it.
        this.stopped = true;
        thread.interrupt();
        try {
            // Waiting for run() to exit before release means the output thread no longer uses the
            // codec; it leaves after its current poll of up to 50 ms.
            thread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        if (codec != null) {
            codec.release();
        }
    }
}
