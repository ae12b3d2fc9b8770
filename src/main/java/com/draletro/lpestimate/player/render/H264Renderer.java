/*
 * Decodes H.264 units through an Android MediaCodec that draws to a surface, and measures output
 * frame rate and decode delay. The stream thread feeds submitDecodeUnit. It caches parameter sets
 * and pushes them as a codec-config buffer when a PPS arrives, or prepends them to the next frame,
 * and it queues frame data stamped with the current time in microseconds. prepare() must run after
 * setSurface(): it configures the codec and starts a thread that drains output, renders only the
 * newest frame and feeds the counters. The stopped flag is shared by both threads; once stop() or
 * an output error sets it, input is ignored and the output loop ends.
 */
package com.draletro.lpestimate.player.render;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.LruCache;
import android.view.Surface;

import com.draletro.lpestimate.player.PlayerFacade.PlayerOptions;
import com.draletro.lpestimate.player.helper.CodecHelper;
import com.draletro.lpestimate.player.helper.MathUtils.BitrateCounter;
import com.draletro.lpestimate.player.helper.MathUtils.FrameRateCounter;
import com.draletro.lpestimate.player.utils.PlaybackThrottle;
import com.draletro.lpestimate.util.Clock;
import com.draletro.lpestimate.util.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H264Renderer implements VideoRenderer, Runnable {
    private MediaCodec codec;
    private ByteBuffer[] inputBuffers;
    private Surface surface;
    private byte[] vps;
    private byte[] sps;
    private byte[] pps;
    private PlayerOptions config;
    /**
     * Averages decode delay in milliseconds; getDecodeTime returns its current value truncated to
     * int.
     */
    private BitrateCounter decodeTimeAverage = new BitrateCounter(1000);
    private PlaybackThrottle timestamps;
    private FrameRateCounter frameRate;
    private MediaCodecInfo codecInfo;
    private boolean adaptivePlayback;
    private String codecName;
    /**
     * Set when a PPS arrives after a config buffer was already sent on an adaptive codec; the next
     * frame then carries the cached sets ahead of its data.
     */
    private boolean needsParameterSets;
    private boolean keyFrameSent;
    /**
     * Cleared when no input buffer frees up within 5 s; after that submitDecodeUnit ignores all
     * data and PlayerImpl reports decode time as -1.
     */
    private boolean enabled = true;
    /**
     * Records each queued timestamp; at most 300 entries are kept, and the least recently used is
     * dropped first.
     */
    private final LruCache<Long, Object> pendingFrames = new LruCache<>(300);
    private Object pendingToken = new Object();
    private Thread thread;
    /**
     * Written by stop() and by the output thread on error, and read by both threads, hence
     * volatile.
     */
    private volatile boolean stopped;

    public H264Renderer(PlayerOptions config) {
        this.config = config;
        // 获取首选的处理器
        this.codecInfo = selectCodecInfo();
        // 是否支持自适应播放
        this.adaptivePlayback = CodecHelper.isAdaptivePlaybackSupported(codecInfo);
        Logger.info("H264MediaRender", "AdaptivePlayback: " + adaptivePlayback);
        this.codecName = codecInfo.getName();
        // 创建表面播放控制器
        timestamps = new PlaybackThrottle();
        // 帧率统计
        frameRate = new FrameRateCounter(2000);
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
            // 记录缓存 key = timestamp, value = pendingToken(Object)
            pendingFrames.put(timestamp, pendingToken);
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
        // 超时阈值 1000 * 5 毫秒 = 5 秒，超出 5 秒则禁用
        long timeout = 1000 * 5;
        try {
            // Polls in 10 ms steps until a buffer frees up, stop() is called or 5 s pass. The
            // timeout argument is in microseconds. For example, a codec whose buffers stay busy
            // for 5 s leaves the loop with index -1 after about 500 tries.
            while (index < 0 && !stopped) {
                // 获取的超时时间为10毫秒
                index = codec.dequeueInputBuffer(10000);
                long elapsedMs = CodecHelper.nowMillis() - timestamp;
                if (elapsedMs >= timeout) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }

        // 获取输入队列运行的时间
        int elapsedMs = (int) (CodecHelper.nowMillis() - timestamp);

        // 如果输入队列时间>=20毫秒，则说明有问题
        if (elapsedMs >= 20) {
            Logger.info("H264MediaRender", "Dequeue input buffer ran long: " + elapsedMs + " ms");
        }
        // 如果输入队列失败，且超时5秒
        if (index < 0 && elapsedMs >= timeout) {
            // Disabling here makes submitDecodeUnit drop all later units; nothing in this class
            // sets enabled back to true.
            enabled = false;
            Logger.info("H264MediaRender", "Dequeue input buffer ran long disable support");
        }

        return index;
    }

    // 查找可用的解码器 codecInfo
    private static MediaCodecInfo selectCodecInfo() {
        // 查找可用的解码器 codecInfo
        MediaCodecInfo codecInfoInternal = CodecHelper.findHardwareDecoder("video/avc", 8);
        // Falls back to any decoder for the type when no hardware one matches.
        if (codecInfoInternal == null) {
            codecInfoInternal = CodecHelper.findDecoder("video/avc");
        }
        assert codecInfoInternal != null;
        return codecInfoInternal;
    }


    // 配置解码器
    private void configureCodec() {
        // 构建解码器 codec
        try {
            // If creation fails, codec stays null and configure below throws; the catch logs it,
            // and the output thread later fails on its first dequeue and sets stopped.
            this.codec = MediaCodec.createByCodecName(codecName);
        } catch (Exception ex) {
            Logger.warn("H264MediaRender", "createByCodecName exception:" + ex.getMessage());
            ex.printStackTrace();
        }
        // 根据配置的宽、高构建 MediaFormat
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", config.getWidth(), config.getHeight());

        // Max width and height let an adaptive decoder accept resolution changes up to the
        // configured size without being reconfigured.
        if (adaptivePlayback && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            format.setInteger(MediaFormat.KEY_MAX_WIDTH, config.getWidth());
            format.setInteger(MediaFormat.KEY_MAX_HEIGHT, config.getHeight());
        }

        // API23 以上
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            format.setInteger(MediaFormat.KEY_OPERATING_RATE, Short.MAX_VALUE);
        }
        // This second put on the same key replaces the earlier one, so the codec receives the clip
        // frame rate as its operating rate on every API level.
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

            Logger.info("H264MediaRender", "Using codec " + codecName + " for hardware decoding video/avc");
            this.codec.start();


            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // 适应 lollipop 以前的版本
                inputBuffers = this.codec.getInputBuffers();
            }
        } catch (Exception ex) {
            Logger.info("H264MediaRender", "setup exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void startThread() {
        // The field is assigned before start() because run() checks thread.isInterrupted() through
        // it.
        thread = new Thread(this);
        thread.start();
    }

    @Override public void prepare(MediaFormat format) {
        configureCodec();
        startThread();
    }

    @Override public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * H264 帧解析
     * <p>
     * type 1/3/2 分别缓存 SPS/VPS/PPS 参数集，其余类型作为帧数据送入解码器
     */
    @Override public void submitDecodeUnit(byte[] data, int length, int type, int frameNumber, int flags) {
        // 处于可用状态且未被停止
        if (enabled && !stopped) {
            // SPS
            if (type == 1) {
                // Each set is copied so the cache keeps its own bytes after this call returns.
                sps = new byte[length];
                System.arraycopy(data, 0, sps, 0, length);
            } else if (type == 3) {
                vps = new byte[length];
                System.arraycopy(data, 0, vps, 0, length);
            } // PPS
            else if (type == 2) {
                pps = new byte[length];
                System.arraycopy(data, 0, pps, 0, length);
                // In case we don't submit an IDR frame to the depacketizer before getting this
                // PPS vector, we'll need to try to send it with the next I-frame
                if (keyFrameSent && adaptivePlayback) {
                    needsParameterSets = true;
                } else {
                    int index = this.dequeueInputIndex();
                    if (index < 0) {
                        Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                        return;
                    }
                    // 获取预定义 buffer
                    ByteBuffer inputBuffer = this.getInputBuffer(index);
                    if (inputBuffer == null) {
                        Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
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
                    // 提交给解码
                    if (!queueInput(index, 0, inputBuffer.position(), Clock.nowMicros(), MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                        Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                        return;
                    }
                    // This is set only after a successful queue, so a failed attempt leaves later
                    // PPS units on the immediate path.
                    keyFrameSent = true;
                    // Release the parameter sets since we submitted them
                    vps = null;
                    sps = null;
                    pps = null;
                }
            } else {
                // 处理非参数集的帧数据
                int index = this.dequeueInputIndex();
                if (index < 0) {
                    Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(1),IDR frame request");
                    return;
                }

                ByteBuffer inputBuffer = getInputBuffer(index);
                if (inputBuffer == null) {
                    Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(2),IDR frame request");
                    return;
                }

                // Prepends the sets cached since the deferred PPS; the flag is cleared even when
                // some of them are null.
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
                // The size is everything put so far, so with prepended sets it covers the sets
                // plus the frame data.
                if (!queueInput(index, 0, inputBuffer.position(), Clock.nowMicros(), 0)) {
                    Logger.info("H264MediaRender", "submitDecodeUnit,DR_NEED_IDR(4),IDR frame request");
                }
            }

            // flags == 1 时中断解码线程
            if (flags == 1) {
                // flags 1 interrupts the output thread, and run() ends at its next loop check.
                thread.interrupt();
            }
        }
    }

    @Override public boolean isEnabled() {
        return this.enabled;
    }

    @Override public int getDecodeTime() {
        return (int) this.decodeTimeAverage.getBitrate();
    }

    @Override public int getFrameRate() {
        return (int) this.frameRate.getFps();
    }

    @Override public void run() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // 处理结果 buffer
        int index;
        while (!thread.isInterrupted() && !stopped) {
            try {
                // 50毫秒轮询
                index = codec.dequeueOutputBuffer(bufferInfo, 50 * 1000);
                if (index >= 0) {
                    // 显示时间戳
                    long presentationTimeUs = bufferInfo.presentationTimeUs;
                    long nanoTime = System.nanoTime() / 1000;
                    int prevIndex = index;
                    // 取出所有可用输出，只保留最新的一帧
                    while ((index = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
                        // 丢弃较旧的输出
                        codec.releaseOutputBuffer(prevIndex, false /* render */);
                        prevIndex = index;
                        presentationTimeUs = bufferInfo.presentationTimeUs;
                    }

                    // 刷新到surface
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                        // From Lollipop the kept frame is rendered, with System.nanoTime() as its
                        // render time.
                        timestamps.shouldDrop(presentationTimeUs);
                        codec.releaseOutputBuffer(prevIndex, System.nanoTime());
                    } else {
                        // Before Lollipop the throttle decides whether the kept frame is drawn or
                        // only released.
                        final boolean doRenders = !timestamps.shouldDrop(presentationTimeUs);
                        codec.releaseOutputBuffer(prevIndex, doRenders);
                    }

                    long now = CodecHelper.nowMillis();
                    this.frameRate.onFrame(now);
                    // presentationTimeUs holds the Clock.nowMicros() value from queue time, so the
                    // sample is its gap in ms to CodecHelper.nowMillis(). For example, a frame
                    // queued at 10,000,000 µs and output at 10,030 ms gives 30.
                    this.decodeTimeAverage.onData(now - presentationTimeUs/1000, now);
                    timestamps.shouldDrop(presentationTimeUs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any codec error, including a null codec after a failed setup, ends this loop and
                // makes submitDecodeUnit ignore later units.
                this.stopped = true;
            }
        }
    }

    @Override public void stop() {
        this.stopped = true;
        if (thread != null) {
            thread.interrupt();
            try {
                // Joining before stop and release waits until run() has exited, so the output
                // thread no longer uses the codec; it leaves after its current poll once stopped
                // is set.
                thread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            thread = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ex) {
                Logger.info("H264MediaRender", "MediaCodec.stop Exception: " + ex.getMessage());
            } finally {
                // release() runs even if stop() throws, and codec is set to null so a second
                // stop() skips this block.
                codec.release();
                codec = null;
            }
        }
    }
}
