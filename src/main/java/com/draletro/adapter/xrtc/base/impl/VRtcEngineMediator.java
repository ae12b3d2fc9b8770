/*
 * Connects the VRtcContext engine to the app. Once init registers this object, the engine reports
 * events, log lines and exceptions to it; release removes all three registrations. report sorts
 * events by type and feeds quality sampling, performance statistics, frame size, first-frame
 * notices, decoder-block reports and control delay to their consumers. Rendered-frame notices also
 * reach an optional CodecBlockParser, and app-listener frame callbacks are posted to
 * SharedExecutor.
 */
package com.draletro.adapter.xrtc.base.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draletro.adapter.contract.StreamRenderView;
import com.draletro.adapter.xrtc.base.event.VideoEventBus;
import com.draletro.adapter.xrtc.base.stat.CodecBlockParser;
import com.draletro.adapter.xrtc.base.util.DecoderInfoHelper;
import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.core.api.TimeoutHelper;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.datareport.perfstatics.PerfStatistics;
import com.draletro.core.datareport.qualityReport.QualityCollector;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.exception.CrashHandler;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamStats;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.BundleUtils;
import com.draletro.play.utils.SharedExecutor;

import io.welvilio.VRtcContext;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VRtcEngineMediator implements VRtcContext.EventReporter, VRtcContext.LoggerWriter, VRtcContext.ThrowableEvent {

    /**
     * Optional. Set through setStatListener and called once per rendered-frame event.
     */
    private CodecBlockParser statListener;
    /**
     * Only ever set to true, so a decoder block is reported at most once per mediator.
     */
    private boolean decoderBlocked;

    /**
     * Records the frame end on the calling thread. It then queues the app-listener dispatch on
     * SharedExecutor with the same index and time.
     */
    private void onFrameRendered(final int frameIndex, final long l) {
        QualityCollector collector = QualityReportManager.getInstance().getCollector();
        collector.recordFrameEnd(0, l);
        SharedExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                APPListenerHelper.getInstance().dispatchFrameRendered(frameIndex, l);
            }

        });
    }

    /**
     * A missing codecName or mimeType becomes an empty string. In mode two, a StreamRenderView is
     * resized to the reported width and height; optInt turns either into 0 when it is absent. The
     * decoder description is logged twice: once here and once from the disk IO executor.
     */
    private void onCodecCreate(JSONObject s) {
        final String codecName = s.optString("codecName", "");
        final String mimeType = s.optString("mimeType", "");

        XrtcLog.fatal("VRTCEngineMediator", "DecoderInfo: " + DecoderInfoHelper.describeDecoder(codecName, mimeType));

        LightPlayView view = LightPlayViewManager.getInstance().getPlayView();
        if (view != null) {
            SurfaceView streamView = view.getStreamView();
            if (streamView instanceof StreamRenderView) {
                StreamRenderView rv = (StreamRenderView) streamView;
                if (TimeoutHelper.isModeTwo()){
                    rv.updateWHVideoSize(s.optInt("width"), s.optInt("height"));
                }
            }
        }

        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                XrtcLog.fatal("VRTCEngineMediator", "DecoderInfo: " + DecoderInfoHelper.describeDecoder(codecName, mimeType));
            }
        });
    }

    public void init() {
        //底层事件上报接口
        VRtcContext.setEventReporter(this);
        //LOG日志上报接口,WebRTC的日志上报到我们这里
        VRtcContext.setLoggerWriter(this);
        // Reads speedLaunch from the display state at this moment only. Later changes are not
        // pushed to the engine.
        VRtcContext.setSpeedLaunch(DataCenter.getInstance().getDisplayState().speedLaunch);
        //WebRTC底层发生异常上报的捕获
        VRtcContext.setThrowableEvent(this);
    }


    public void setContext(Context context) {
        VRtcContext.setContext(context);
    }

    public void setTargetSurface(SurfaceHolder holder) {
        VRtcContext.setTargetSurface(holder);
    }

    public void setStatListener(CodecBlockParser listener) {
        this.statListener = listener;
    }

    public void setDumpEnabled(boolean flag) {
        VRtcContext.setDumpVideo(flag);
    }

    /**
     * Clears the same three hooks that init set. The speed launch, context and surface settings
     * are left as they are.
     */
    public void release() {
        VRtcContext.setEventReporter(null);
        VRtcContext.setLoggerWriter(null);
        VRtcContext.setThrowableEvent(null);
    }

    public void setRenderType(boolean flag) {
        // true selects render type 1, and false selects type 2.
        VRtcContext.setRenderType(flag ? 1 : 2);
    }

    public void setForeground(boolean foreground) {
        VRtcContext.setForeground(foreground);
    }

    @Override
    public void onException(Throwable throwable) {
        XrtcLog.warn("VRTCEngineMediator", "RTC onException: " + VIULogger.toPrintText(throwable));
        // The engine's throwable is handed to the crash handler as if it had been thrown on the
        // main thread.
        CrashHandler.getInstance().uncaughtException(Looper.getMainLooper().getThread(), throwable);
    }

    @Override
    public void report(VRtcContext.VRTCEngineEvent event, Object o) {
        // Events without a case here are ignored.
        switch (event) {
            case EVENT_RECEIVE_FRAME: {
                // Expects size, actualWidth and actualHeight as Integer values; a missing key
                // unboxes null and throws. revNs is in nanoseconds, so 2,500,000,000 is recorded
                // as 2500 ms, while PerfStatistics gets the raw nanoseconds.
                JSONObject payload = ((JSONObject) o);
                long revNs = payload.optLong("revNs");
                QualityCollector collector = QualityReportManager.getInstance().getCollector();
                collector.recordSample(0, (Integer) payload.opt("size"), TimeUnit.NANOSECONDS.toMillis(revNs));
                DataCenter.getInstance().getOrientationState().frameWidth = (Integer) payload.opt("actualWidth");
                DataCenter.getInstance().getOrientationState().frameHeight = (Integer) payload.opt("actualHeight");
                PerfStatistics.getInstance().addFrameSample(revNs);
                if (DataCenter.getInstance().getDisplayState().eventLogEnable) {
                    XrtcLog.debug("VRTCEngineMediator", "event=" + event.description());
                }

                break;
            }
            case EVENT_RENDER_D_FRAME: {
                // The payload must be a Bundle with frameIndex and renderMs. Missing keys read as
                // 0.
                Bundle bundle = (Bundle) o;
                onFrameRendered(bundle.getInt("frameIndex"), bundle.getLong("renderMs"));
                if (statListener != null) {
                    statListener.onFrameDecoded();
                }
                break;
            }
            case EVENT_DECODED_FRAME: {
                // o is a Long in nanoseconds. For example, 16,000,000 goes raw to PerfStatistics
                // and as 16 ms to the frame-rate sample.
                long decodeNs = (Long) o;
                PerfStatistics.getInstance().addPingSample(decodeNs);
                QualityCollector collector = QualityReportManager.getInstance().getCollector();
                collector.recordFrameRate(0, TimeUnit.NANOSECONDS.toMillis(decodeNs));
                break;
            }
            case EVENT_RENDER_FIRST_FRAME: {
                // Same code 2 that ProxyVideoSink sends after its first frame, so the listener
                // cannot tell the two apart.
                VideoEventBus.getInstance().dispatchEvent(2, null, null);
                break;
            }
            case EVENT_RECEIVE_FIRST_FRAME: {
                VideoEventBus.getInstance().dispatchEvent(1, null, null);
                break;
            }
            case EVENT_CODEC_CREATE: {
                onCodecCreate((JSONObject) o);
                break;
            }
            case EVENT_DECODER_BLOCK: {
                // The first block posts a report with the bundle's text. Later block events only
                // hit the check.
                if (!decoderBlocked) {
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_PLAYER_CODEC_BLOCK, "WebRTC Codec may be blocked!!!" + BundleUtils.bundleToString((Bundle) o));
                    decoderBlocked = true;
                }
                break;
            }
            case EVENT_RECEIVE_VIDEO_OP_DELAY: {
                QualityCollector collector = QualityReportManager.getInstance().getCollector();
                // The delay goes as a long to the collector and to StreamStats. For the status
                // listener with code 4001 it is cast to int, so values beyond the int range wrap.
                long ts = (Long) o;
                collector.recordTimestamp(ts);
                StreamMonitor monitor = StreamMonitor.getInstance();
                StreamStats payload = monitor.getStats();
                payload.onFrameTime(ts);
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(4001, (int) ts, 0, 0, "操控延迟");
                break;
            }

        }
    }

    @Override
    public void write(String tag, int level, String message) {
        // Log.INFO is 4, so WARN (5), ERROR and ASSERT go to fatal, while INFO, DEBUG and VERBOSE
        // go to debug.
        if (level > Log.INFO) {
            XrtcLog.fatal(tag, message);
        } else {
            XrtcLog.debug(tag, message);
        }
    }

}
