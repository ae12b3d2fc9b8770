/*
 * Connects a network stream to a hardware video renderer and reports playback figures. start()
 * builds a fresh renderer from the options and hands it the surface, then creates the stream for
 * the URL with this object as its frame sink. The stream then calls onFormatChanged to configure
 * the decoder and submitDecodeUnit for each unit, and both pass straight to the renderer. A
 * MessageTimer started in start() calls onTick, which gathers frame rate and decode time from the
 * renderer and posts them to the progress listener on the main thread. setSurface and setUrl must
 * be called before start(), because start() reads both.
 */
package com.draletro.lpestimate.player.impl;

import android.content.Context;
import android.media.MediaFormat;
import android.view.Surface;

import com.draletro.lpestimate.player.DecodeStats;
import com.draletro.lpestimate.player.PlaybackProgress;
import com.draletro.lpestimate.player.PlaybackProgressListener;
import com.draletro.lpestimate.player.PlayerFacade.PlayerOptions;
import com.draletro.lpestimate.player.VideoPlayer;
import com.draletro.lpestimate.player.helper.CodecHelper;
import com.draletro.lpestimate.player.helper.MathUtils.BitrateCounter;
import com.draletro.lpestimate.player.render.RenderFactory;
import com.draletro.lpestimate.player.render.VideoRenderer;
import com.draletro.lpestimate.player.stream.FrameSink;
import com.draletro.lpestimate.player.stream.StreamClient;
import com.draletro.lpestimate.player.stream.StreamFactory;
import com.draletro.lpestimate.util.MessageTimer;
import com.draletro.lpestimate.util.MessageTimer.TimerListener;
import com.telderex.micro.tools.AppExecutors;

public class PlayerImpl implements VideoPlayer, FrameSink, TimerListener {
    private MessageTimer timeout;
    private PlayerOptions config;
    private Surface surface;
    private String url;
    private PlaybackProgressListener statsListener;
    private DecodeStats videoParams;
    private Context context;
    private StreamClient stream;
    private VideoRenderer renderer;

    public PlayerImpl(Context context, PlayerOptions config) {
        new BitrateCounter(1000);
        this.context = context.getApplicationContext();
        this.config = config;

        CodecHelper.initialize(this.context, "");
        // The timer gets its listener only in start(); onStreamStopped and destroy remove it,
        // which ends the periodic reports.
        this.timeout = new MessageTimer(1, 30 * 1000);

    }

    /**
     * 时间计数 - 秒
     */
    @Override public void onTick(int tick) {
        // Each tick reads the renderer, which start() creates before it starts the timer.
        reportStats();
    }
    @Override public void onFinish() {
    }

    private void reportStats() {
        final PlaybackProgress progress = new PlaybackProgress();
        progress.frameRate = renderer.getFrameRate();
        progress.url = config.getUrl();
        progress.height = config.getHeight();
        progress.width = config.getWidth();
        progress.clipFps = config.getClipFps();
        // -1 marks decode time as unavailable; H265Renderer returns false from isEnabled(), so
        // with it both decodeTime and delay are -1.
        progress.decodeTime = renderer.isEnabled() ? renderer.getDecodeTime() : -1;
        // The listener reads the same figures as fps and delay.
        progress.fps = progress.frameRate;
        progress.delay = progress.decodeTime;
        // The listener is called on the main thread and the field is read there at run time, so a
        // listener set after the tick was taken still gets these figures.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override public void run() {
                if (statsListener != null) {
                    statsListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * 码流格式改变
     */
    @Override public void onFormatChanged(MediaFormat format) {
        // Configures the codec with the surface that start() passed to the renderer, and starts
        // the renderer's output thread.
        renderer.prepare(format);
    }

    @Override public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override public void setEventListener(DecodeStats params) {
        this.videoParams = params;
    }

    @Override public void setErrorListener(PlaybackProgressListener listener) {
        this.statsListener = listener;
    }

    @Override public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 解码数据
     *
     * @param data        字节数组，byte[] 数据
     * @param length      长度
     * @param type        帧类型
     * @param frameNumber 帧序号
     * @param flags       标志
     */
    @Override public void submitDecodeUnit(byte[] data, int length, int type, int frameNumber, int flags) {
        renderer.submitDecodeUnit(data, length, type, frameNumber, flags);
    }


    @Override public void onStreamStopped() {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override public void run() {
                if (getVideoParams(PlayerImpl.this) != null) {
                    getVideoParams(PlayerImpl.this).onDecoderStop();
                }
            }
        });
        this.timeout.clearListener();
    }

    @Override public int getCurrentPosition() {
        // Returns the renderer's averaged decode delay in milliseconds rather than a playback
        // position; H265Renderer returns 0.
        return renderer.getDecodeTime();
    }

    /**
     * 销毁
     */
    @Override public void destroy() {
        stream.stop();
        renderer.stop();
        this.timeout.clearListener();
    }

    /**
     * 开始
     */
    @Override public void start() {
        if (stream != null) {
            stream.stop();
        }
        if (renderer != null) {
            renderer.stop();
        }
        // A new renderer is built on every start because a renderer's stop() releases its codec
        // and leaves its stopped flag set for good.
        this.renderer = RenderFactory.createRenderer(config);
        renderer.setSurface(surface);
        stream = StreamFactory.createStream(url, config);
        stream.setFrameSink(this);
        stream.start();
        this.timeout.start(this);
    }

    private static DecodeStats getVideoParams(PlayerImpl player) {
        return player.videoParams;
    }
}
