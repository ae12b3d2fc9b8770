/*
 * Runs the in-game phase. onCreate subscribes to ACC notifications and stream events. onStart
 * enables touch, attaches a control-stream listener, may tell the server the stream started, sets
 * rotation state and starts the stream monitor, quality reporting and area ping. onUpdate posts
 * first-frame reports once the render has been reported, and each post is guarded by
 * containsReport so a code already in the queue is not posted again. End-of-stream signals from
 * ACC and from the control stream are stored as separate flags in core data, and onStop removes
 * the listeners and stops the stream monitor.
 */
package com.draletro.core.gameFlow.status;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.controlstreamer.ControlEventListener;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.state.ConnectResult;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.StreamEvent;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.helper.RotationManager;
import com.draletro.core.network.NetworkManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.areaping.AreaPingManager;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.GameResponse;
import com.telderex.micro.proto.MediaHeaderMessage;

import org.greenrobot.eventbus.Subscribe;

public class PlayingStatus extends BaseGameStatus implements NetworkService.NetworkListener {
    /**
     * Kept so that onStop can remove the same listener; it stays null if onStart never ran.
     */
    private ControlStreamer controlStreamer;

    @Override
    public void onNotify(NetworkConfig.ServiceType serviceType, int event, String error, Object message) {
        // Only event 17 from the ACC service is handled, with its message cast to GameResponse;
        // type 7 is treated as an end-stream.
        if (serviceType == NetworkConfig.ServiceType.ACC && event == 17) {
            GameResponse response = (GameResponse) message;
            if (response.type == 7) {
                VIULogger.water(5, getTag(), "notify acc endstream");
                DataCenter.getInstance().getCoreData().setAccEndStream(true);
                ReportCode code = ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER;
                ReportEventQueue.getInstance().postReport(code, CommonUtils.formatForLog(response.toString()));
            }
        }
    }

    /**
     * logic frame
     */
    @Override
    public void onUpdate(long elapsedMills) {
        // Nothing is posted until renderReported is true, and nothing is posted while
        // CODE_GAME_FRAME_DISPLAY is already in the queue.
        if (DataCenter.getInstance().getCoreData().getRenderReported() && !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GAME_FRAME_DISPLAY)) {
            ReportCode code = ReportCode.CODE_GAME_FRAME_DISPLAY;
            ReportEventQueue.getInstance().postSimpleReport(code);

            //上报屏幕首帧已显示信息
            if (!DataCenter.getInstance().getNetworkState().launchReported && !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCRSS)) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_SUCCRSS);
                DataCenter.getInstance().getNetworkState().setLaunchReported(true);
            }

            // The show-view report needs CODE_CONTROL_WINDOW_READY_RENDER to be queued already,
            // and it is posted only if the show-view report itself is not queued yet.
            if (ReportEventQueue.getInstance().containsReport(ReportCode.CODE_CONTROL_WINDOW_READY_RENDER) && !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                //通知屏幕首帧已显示
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
            }
        }
    }

    @Override
    public void onCreate() {
        NetworkManager.getInstance().addListener(NetworkConfig.ServiceType.ACC, this);
        EventBusManager.getInstance().register(StreamEvent.class, this);
    }

    @Override
    public void onStart() {
        LightPlayViewManager.getInstance().setTouchEnabled(true);
        ConsoleLogger.print("SDK: show game:" + ReportCode.CODE_FRAME_DISPLAY.reportCode());
        ConsoleLogger.flush();
        ConsoleLogger.sync();
        controlStreamer = ControlStreamer.getInstance();
        // The listener is the field defined below, and onStop removes this same instance.
        controlStreamer.addListener(controlStreamListener);

        // The message is sent when the start type is non-zero or the session asks for stream
        // status notification. For example, start type 0 with no notify request sends nothing.
        if (DataCenter.getInstance().getAuthSession().getStartType() != 0 || DataCenter.getInstance().getAuthSession().needNotifyStreamStatus())
            sendGameStarted();

        CloudConfigCenter.getInstance().getBody().getUuidRules();
        DataCenter.getInstance().getOrientationState().setConnectSuccess(((ConnectResult) null).success);
        RotationManager.getInstance().setRendered(true);
        // Handler input on the view is turned on only when the auth session allows it; otherwise
        // it is left unchanged.
        if (DataCenter.getInstance().getAuthSession().isHandlerEnabled()) {
            LightPlayViewManager.getInstance().setHandlerEnabled(true);
        }

        StreamMonitor.getInstance().start();
        QualityReportManager.getInstance().start();
        AreaPingManager.getInstance().start();

        //处理如果在sdk内部实现旋转
        if (CloudConfigCenter.getInstance().findAddress() != null && CloudConfigCenter.getInstance().findAddress().isNeedSdkRotate()) {
            //如果旋转的方向和应用启动的方向不一致，进行改变
            if (DataCenter.getInstance().getOrientationState().orientation != DataCenter.getInstance().getAuthSession().orientation) {
                // The ordinal of the current orientation enum is passed, so reordering that enum
                // changes the value sent.
                RotationManager.getInstance().startRotateActivity(DataCenter.getInstance().getOrientationState().orientation.ordinal());
            } else {
                VIULogger.water(9, "GameStatus_playing", "mOrientation same no need to rotate");
            }
        } else {
            VIULogger.water(9, "GameStatus_playing", "sdk no need to handle rotate");
        }

    }

    @Override
    public void onStop() {
        NetworkManager.getInstance().removeListener(NetworkConfig.ServiceType.ACC, this);
        EventBusManager.getInstance().unregister(StreamEvent.class, this);
        // The check covers the case where onStart never assigned controlStreamer.
        if (controlStreamer != null)
            controlStreamer.removeListener(controlStreamListener);
        StreamMonitor.getInstance().stop();
    }

    /**
     * Ready-render is recorded at most once through the guard below, while end-stream is recorded
     * every time it fires.
     */
    private ControlEventListener controlStreamListener = new ControlEventListener() {
        @Override
        public void onReadyRender() {
            VIULogger.water(8, "GameStatus_playing", "notify LS ControlStream ready render2");
            // The ready flag is set only if neither the control path nor the timer path has
            // already reported render 2, so whichever path comes first wins.
            if (!ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2) &&
                    !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GSM_NOTIFY_TIMER_RENDER_2)) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_RENDER_2);
                DataCenter.getInstance().getCoreData().setReadyRender(true);
            }
        }

        @Override
        public void onEndStream() {
            VIULogger.water(8, "GameStatus_playing", "notify LS ControlStream endstream");
            // This is the control end-stream flag, separate from the ACC flag set in onNotify.
            // Both end-stream reports are posted each time this fires.
            DataCenter.getInstance().getCoreData().setControlEndStream(true);
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_GSM_NOTIFY_CONTROL_END_STREAM);
            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_STREAM_END_STREAM_AFTER_RENDER);
        }
    };

    /**
     * Sends the stream-status message with true under a fresh request id. The reply is cast to
     * MediaHeaderMessage and logged only when detail.level is 0, and errors are ignored.
     */
    public void sendGameStarted() {
        String sessionID = RequestIdGenerator.generate();
        Checksummed checksummed = MessageFactory.createStreamStatusMessage(sessionID, true);
        NetworkManager.getInstance().sendRequest(sessionID, 37,
                MessageNano.toByteArray(checksummed), new NetworkService.ResponseCallback() {
                    @Override
                    public void onResponse(int code, Object msg, ApiRequest request) {
                        MediaHeaderMessage response = (MediaHeaderMessage) msg;
                        int responseCode = response.detail.level;
                        if (responseCode == 0) {
                            VIULogger.water(9, "GameStatus_playing", "receive send game success msg " + CommonUtils.formatForLog(response.toString()));
                        }
                    }

                    @Override
                    public void onError(ApiRequest request) {

                    }
                });
    }

    @Subscribe
    public void onEvent(StreamEvent event) {
        // Every StreamEvent posts the same report whatever it contains, as in DirectScanStatus.
        ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_WEBSOCKET_CLOSE_RESUME_TOKENVALID);
    }
}
