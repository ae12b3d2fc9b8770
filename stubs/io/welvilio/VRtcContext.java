// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * Process-wide engine state and hooks: the target surface and picture settings the decoders read,
 * and the reporters that engine events, log lines and exceptions go to.
 */
public class VRtcContext {

    public enum VRTCEngineEvent {
        EVENT_RECEIVE_FRAME("receive frame"),
        EVENT_RENDER_D_FRAME("render decoded frame"),
        EVENT_DECODED_FRAME("decoded frame"),
        EVENT_RENDER_FIRST_FRAME("render first frame"),
        EVENT_RECEIVE_FIRST_FRAME("receive first frame"),
        EVENT_CODEC_CREATE("codec create"),
        EVENT_DECODER_BLOCK("decoder block"),
        EVENT_RECEIVE_VIDEO_OP_DELAY("receive video op delay");

        private final String description;

        VRTCEngineEvent(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }

    public interface EventReporter {
        void report(VRTCEngineEvent event, Object data);
    }

    public interface LoggerWriter {
        void write(String tag, int level, String message);
    }

    public interface ThrowableEvent {
        void onException(Throwable throwable);
    }

    /**
     * The host decodes video itself through this hook.
     */
    public interface OnVideoCodecCallBack {
        VideoCodecStatus decodeFrame(ByteBuffer buffer, int length, int width, int height);

        void decodeInit(int width, int height, VideoCodecMimeType codec);
    }

    private static volatile Context context;
    private static volatile SurfaceHolder targetSurface;
    private static volatile boolean foreground;
    private static volatile boolean dumpVideo;
    private static volatile boolean disableDecode;
    private static volatile int renderType;
    private static volatile boolean speedLaunch;
    private static volatile float brightnessRatio = 1f;
    private static volatile float contrastRatio = 1f;
    private static volatile float saturationRatio = 1f;
    private static volatile OnVideoCodecCallBack videoDecodeListener;
    private static volatile EventReporter eventReporter;
    private static volatile LoggerWriter loggerWriter;
    private static volatile ThrowableEvent throwableEvent;
    private static boolean libraryTried;

    public static void setContext(Context value) {
        context = value;
    }

    public static Context getContext() {
        return context;
    }

    public static void setTargetSurface(SurfaceHolder holder) {
        targetSurface = holder;
    }

    /**
     * The surface of the holder set last, or null.
     */
    public static Surface getTargetSurface() {
        SurfaceHolder holder = targetSurface;
        return holder == null ? null : holder.getSurface();
    }

    public static void setForeground(boolean value) {
        foreground = value;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static void setDumpVideo(boolean value) {
        dumpVideo = value;
    }

    public static boolean getDumpVideo() {
        return dumpVideo;
    }

    public static void setDisableDecode(boolean value) {
        disableDecode = value;
    }

    public static boolean isDisableDecode() {
        return disableDecode;
    }

    public static void setRenderType(int value) {
        renderType = value;
    }

    public static void setSpeedLaunch(boolean value) {
        speedLaunch = value;
    }

    public static void setBrightnessRatio(float value) {
        brightnessRatio = value;
    }

    public static void setContrastRatio(float value) {
        contrastRatio = value;
    }

    public static void setSaturationRatio(float value) {
        saturationRatio = value;
    }

    public static void setVideoDecodeListener(OnVideoCodecCallBack listener) {
        videoDecodeListener = listener;
    }

    public static void setEventReporter(EventReporter reporter) {
        eventReporter = reporter;
    }

    public static void setLoggerWriter(LoggerWriter writer) {
        loggerWriter = writer;
    }

    public static void setThrowableEvent(ThrowableEvent event) {
        throwableEvent = event;
    }

    public static void eventReport(VRTCEngineEvent event, Object data) {
        EventReporter reporter = eventReporter;
        if (reporter != null) {
            reporter.report(event, data);
        }
    }

    public static void logWrite(String tag, int level, String message) {
        LoggerWriter writer = loggerWriter;
        if (writer != null) {
            writer.write(tag, level, message);
        }
    }

    /**
     * Hands the exception to the hook; with none set it is printed.
     */
    public static void onException(Throwable throwable) {
        ThrowableEvent event = throwableEvent;
        if (event != null) {
            event.onException(throwable);
        } else {
            throwable.printStackTrace();
        }
    }

    /**
     * Drops the hooks and the surface and restores the defaults.
     */
    public static void clear() {
        context = null;
        targetSurface = null;
        foreground = false;
        dumpVideo = false;
        disableDecode = false;
        renderType = 0;
        speedLaunch = false;
        brightnessRatio = 1f;
        contrastRatio = 1f;
        saturationRatio = 1f;
        videoDecodeListener = null;
        eventReporter = null;
        loggerWriter = null;
        throwableEvent = null;
    }

    /**
     * Loads libxrtc_router once, here, so that WelviLio does not load it again. Returns true when
     * the load was attempted: if the library is missing this is logged, WelviLio's class still
     * loads, and each of its native calls then throws UnsatisfiedLinkError.
     */
    public static synchronized boolean onLoadWelvilio() {
        if (!libraryTried) {
            libraryTried = true;
            try {
                System.loadLibrary("xrtc_router");
            } catch (UnsatisfiedLinkError e) {
                logWrite("VRtcContext", 6, "xrtc_router not loadable: " + e.getMessage());
            }
        }
        return true;
    }
}
