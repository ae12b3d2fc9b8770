/*
 * Tracks control-stream notifications while a game starts. registerListeners resets the rendered
 * and started flags and subscribes to connect-state and control events on the event bus and to
 * ControlStreamer. Control end-stream and ready-render notifications post reports and then
 * unregister everything, while a second ready-render notification only reports and sets the
 * render2 flag. The started flag is set from outside through setStarted.
 */
package com.draletro.core.gameFlow.status.subGameStatus;

import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlEventListener;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.ConnectStateEvent;
import com.draletro.core.eventsystem.ControlEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.network.api.NetworkConfig;

import org.greenrobot.eventbus.Subscribe;

public class GsmStatus {
    private static String tag = "GameStatus_startGSM";
    /**
     * Guards onRenderReady so the log flush and unregister happen once per registration.
     */
    public boolean rendered = false;
    public boolean started = false;

    public void prepare() {

    }

    public void setStarted(boolean o) {
        started = o;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Chooses the end-stream report from core data's render-ready flag, then drops all listeners.
     */
    public void onEndStream() {
        if (DataCenter.getInstance().getCoreData().getRenderReady()) {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
        } else {
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_END_STREAM_NO_RENDER);
        }

        unregisterListeners();
    }

    /**
     * The first call marks rendered, flushes the console log and unregisters; later calls return
     * at once until registerListeners resets the flag.
     */
    public void onRenderReady() {
        if (rendered) {
            return;
        }

        rendered = true;
        ConsoleLogger.flush();
        unregisterListeners();
    }


    /**
     * Both flags are reset here so a reused instance starts each registration from a clean state.
     */
    public void registerListeners() {
        rendered = false;
        started = false;

        EventBusManager.getInstance().register(ConnectStateEvent.class, this);
        EventBusManager.getInstance().register(ControlEvent.class, this);
        ControlStreamer.getInstance().addListener(controlListener);
    }

    private ControlEventListener controlListener = new ControlEventListener() {
        @Override
        public void onEndStream() {
            VIULogger.water(8, tag, "notify LS ControlStream endstream");
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
            // The same render-ready split is reported here, and onEndStream below posts its own
            // report before unregistering.
            if (DataCenter.getInstance().getCoreData().getRenderReady()) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
            } else {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_END_STREAM_NO_RENDER);
            }
            GsmStatus.this.onEndStream();
        }

        @Override
        public void onReadyRender() {
            VIULogger.water(8, tag, "notify LS ControlStream ready render");
            // Posted only if no such report is already queued.
            if (!ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER)) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER);
            }

            onRenderReady();
        }

        @Override
        public void onSecondReadyRender() {
            VIULogger.water(8, tag, "notify LS ControlStream ready render2");
            // The second-render report is skipped if either the control or the timer variant is
            // already queued.
            if (!ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2) &&
                    !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2);
            }

            // The render2 flag is set whether or not the report was posted.
            DataCenter.getInstance().getCoreData().setRender2Notified(true);
        }

    };

    public void unregisterListeners() {
        // prepare has an empty body, so unregistering consists only of the three removals that
        // follow.
        prepare();
        EventBusManager.getInstance().unregister(ControlEvent.class, this);
        EventBusManager.getInstance().unregister(ConnectStateEvent.class, this);
        ControlStreamer.getInstance().removeListener(controlListener);
    }

    @Subscribe
    public void onEvent(ConnectStateEvent connectStateParam) {
        // Logs every state except NETWORK_NONE and takes no other action.
        if (connectStateParam.state != NetworkConfig.NetworkType.NETWORK_NONE) {
            VIULogger.water(9, tag, "CB-> onNetworkChanged(),state:" + connectStateParam.state);
        }
    }

    @Subscribe
    public void onEvent(ControlEvent controlEvent) {
        VIULogger.water(9, tag, "on onWebsocketOpened event");
    }

    public static String getTag() {
        return tag;
    }
}
