/*
 * Runs one streaming session by connecting, reporting on and recovering a video stream, and
 * receives the transport's callbacks through the VideoFrameListener and PatchCallback methods.
 * start() sets up the helpers and resolves the stream domain, startStream() runs the optional
 * LsGameLauncher, and connect() then hands the stored DataCenter settings to the StreamConnection
 * in handleOperation. The transport reports back through setVolume (connect result), setTimestamp
 * (termination) and onStateChanged (first frames), which drive the instance connectState, the
 * resume flag, the reports, and the LsHelloHandler and LsReconnector. Every on* handler and launch
 * callback does nothing unless start() has run and stop() has not.
 */
package com.draletro.player.network;

import android.text.TextUtils;

import com.draletro.core.common.log.ConsoleLogger;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.controlstreamer.ControlStreamer;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.AddressUseStatus;
import com.draletro.core.datacenter.entity.DomainParseEntity;
import com.draletro.core.datacenter.PlayerSettings.ConnectStatus;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.datareport.qualityReport.QualityReportManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkQualityEvent;
import com.draletro.core.eventsystem.PlainEvent;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.utils.CommonUtils;
import com.draletro.adapter.contract.StreamConfig;
import com.draletro.adapter.contract.StreamConnection;
import com.draletro.adapter.contract.StreamFactory;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.binding.monitor.NetworkQualityMonitor;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.video.VideoFrameListener;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.utils.NetworkUtils;
import com.draletro.player.network.logic.LsGameLauncher;
import com.draletro.player.network.logic.LsHelloHandler;
import com.draletro.player.network.logic.LsReconnector;
import com.draletro.player.utils.StageRecorder;
import com.telderex.micro.callback2.PatchCallback;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

import static com.draletro.core.datareport.appreport.ReportCode.*;

public class LsNetwork implements VideoFrameListener, PatchCallback {
    private static String TAG = "LsNetwork";

    /**
     * Set only by start() and cleared only by stop(); nearly every entry point checks it first and
     * returns early when it is false.
     */
    private boolean started = false;

    /**
     * True while a manual reconnect is waiting for its outcome. onConnectFailed,
     * onFirstFrameRendered, and onDisconnect under stream protocol 2 clear it, and while it is set
     * reconnect(true) is refused.
     */
    public boolean resuming = false;

    private LsGameLauncher logicNetwork;
    public StreamListener listener;
    private LsHelloHandler logicConnect;
    private ConnectState connectState = ConnectState.IDLE;
    private LsReconnector ackWatcher = null;
    /**
     * Each flag lets one first-frame event through per stream; disconnect, start() and
     * resetFrameFlags set both back to true.
     */
    public boolean renderPending = true;
    public boolean firstFramePending = true;
    /**
     * Stamped by connect() in milliseconds since the epoch, then passed along with the connect
     * success report in onConnected.
     */
    public long connectStartTime = 0L;

    /**
     * Static, so it tracks the transport's state across all instances, unlike the per-instance
     * connectState; handleOperation and setVolume are the only writers.
     */
    private static MoonlightState currentState = MoonlightState.IDLE;
    /**
     * Serializes handleOperation so a teardown and the following startStream on the shared
     * StreamConnection never interleave.
     */
    private static final Object LOCK = new Object();

    /**
     * Only logs; the log text names this callback connectionStarted.
     */
    @Override
    public void reset() {
        VIULogger.water(4, TAG, "CB-> connectionStarted");
    }

    @Override
    public void setState(int state) {
        VIULogger.water(4, TAG, "CB-> stream state " + state);
    }

    /**
     * Dispatches on type: 2 carries the packet loss and the stream's bitrate, 4 the screen size, 5 a
     * stall count in arg3, and 6 and 7 records filed under categories 4 and 5. Any other type is
     * ignored.
     */
    @Override
    public void setRect(int type, int arg1, int arg2, int arg3) {
        if (type == 2) {

            // Both stream adapters pass the received video bitrate (kbps) second; it also goes to
            // the quality collector below as its probe value.
            StreamMonitor.getInstance().getStats().onVideoBitrate(arg2);

            // The packet loss in arg1 is posted on the main thread with -1 as the second value and
            // the latency last stored in the orientation state.
            NetworkQualityEvent qualityEvent = new NetworkQualityEvent(arg1, -1, DataCenter.getInstance().getOrientationState().latencyMs);
            EventBusManager.getInstance().postOnMainThread(qualityEvent);

            QualityReportManager.getInstance().getCollector().setProbeValue(arg2);


            // The packet-loss sample is passed to the quality monitor only while its statistics
            // are switched on.
            if (NetworkQualityMonitor.getInstance().isStatisticsEnabled()) {
                NetworkQualityMonitor.getInstance().startCollect(arg1);
            }


        } else if (type == 4) {
            DataCenter.getInstance().getOrientationState().setScreenWidth(arg1);
            DataCenter.getInstance().getOrientationState().setScreenHeight(arg2);
        } else if (type == 5) {
            DataCenter.getInstance().getOrientationState().setStallCount(arg3);
        } else if (type == 6) {

            QualityReportManager.getInstance().getCollector().addRecord(arg1, 4);
        } else if (type == 7) {

            QualityReportManager.getInstance().getCollector().addRecord(arg1, 5);
        }
    }

    /**
     * Treated as the termination callback: it runs the full disconnect handling, including
     * teardown and the helper notifications.
     */
    @Override
    public void setTimestamp(long window_id) {
        VIULogger.water(9, TAG, "CB-> connectionTerminated");
        onDisconnect();
    }

    /**
     * These three setters and sendCommand forward to the launcher, so they do nothing before
     * start() or when start() skipped the launcher for direct connect.
     */
    public void setBaseCallBack(BaseCallBack baseCallBack) {
        if (logicNetwork != null) {
            logicNetwork.updateBaseInfo(baseCallBack);
        }
    }

    public void setRestartGameCallBack(OnRestartGameCallBack restartGameCallBack) {
        if (logicNetwork != null) {
            logicNetwork.restartGame(restartGameCallBack);
        }
    }

    public void setScreenshotCallBack(OnScreenshotCallBack screenshotCallBack) {
        if (logicNetwork != null) {
            logicNetwork.takeScreenshot(screenshotCallBack);
        }
    }

    /**
     * Turns transport frame events into one-time first-frame notifications, with the pending flags
     * as gates.
     */
    @Override
    public void onStateChanged(VideoFrameListener.VideoEvent event) {


        switch (event) {
            case FIRST_VIDEO_FRAME_RECEIVED:
                if (firstFramePending) {
                    firstFramePending = false;


                    // This code is only written to the console log here; the render-success report
                    // itself is sent from onFirstFrameRendered.
                    ReportCode reportCode = CODE_RENDER_SUCC;

                    ConsoleLogger.log("LS: receive first frame:" + reportCode.reportCode());

                    onFirstFrameReceived();
                }


                break;
            case FIRST_VIDEO_FRAME_RENDERED:
                if (renderPending) {
                    renderPending = false;
                    onFirstFrameRendered();
                }
                break;
            // A stopped video re-arms only the render notification, so the next rendered frame
            // reports again while the received notification stays spent until the next reconnect.
            case FIRST_VIDEO_FRAME_STOPPED:
                renderPending = true;
                break;
        }
    }

    /**
     * Callbacks to the owner of this session; each one fires only while started, and may be
     * skipped because listener can be null.
     */
    public interface StreamListener {
        void onConnected();

        void onDisconnected();

        void onFirstFrameReceivedCallback();

        void onFirstFrameRenderedCallback();


        void onConnectFailedCallback();

        void onConnectDuration(long duration);
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }


    /**
     * Operations handed to handleOperation; DISCONNECT only tears down, and NONE does nothing
     * beyond that shared teardown step.
     */
    public enum MoonlightOp {
        NONE,
        CONNECT,
        DISCONNECT,
    }

    /**
     * Session state as seen by the retry logic: CONNECTING from onStartConnect, CONNECTED from
     * onConnected, IDLE after failure, disconnect or stop.
     */
    public enum ConnectState {
        IDLE,
        CONNECTING,
        CONNECTED,
    }

    public enum MoonlightState {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
    }

    /**
     * Every operation first tears down a live or pending transport stream, then opens a new one
     * only for CONNECT while started. Because the teardown comes first, a CONNECT while CONNECTED
     * closes the old stream before the new connect.
     */
    public void handleOperation(MoonlightOp op) {

        synchronized (LOCK) {


            VIULogger.water(9, TAG, "start do moonlight op:" + op + ",cur state:" + currentState);
            // With no StreamConnection from the factory the call returns at once and currentState
            // keeps its old value.
            StreamConnection conn = StreamFactory.getStreamConnection();
            if (conn == null) {
                return;
            }
            // 停止当前的已连接
            if (currentState == MoonlightState.CONNECTED || currentState == MoonlightState.CONNECTING) {
                // The stream is closed, released and resumed in this order, and the frame flags
                // are re-armed so the next stream reports its first frames again.
                VIULogger.water(9, TAG, "do disconnect");
                conn.closeStream();
                conn.releaseStream();
                conn.resumeStream();
                renderPending = true;
                firstFramePending = true;
                currentState = MoonlightState.DISCONNECTED;
            }

            if (op == MoonlightOp.CONNECT) {

                // This check comes after the teardown, so a CONNECT after stop() still closes any
                // open stream but opens no new one.
                if (!started) {
                    VIULogger.water(5, TAG, "do connect fail, is not playing,cur state:" + currentState);
                    return;
                }

                VIULogger.water(9, TAG, "do connect");
                // Only the first 4 bytes of the 16-byte argument block hold the random seed; the
                // other 12 stay zero.
                ByteBuffer argsBuffer = ByteBuffer.allocate(16);
                argsBuffer.putInt(DataCenter.getInstance().getOrientationState().randomSeed);


                ConsoleLogger.log("LS: connect AVC start");


                // Registers this object for callbacks before the stream starts, so that setVolume
                // and the other callbacks that report connect progress reach this instance.
                conn.setStreamListener(this);
                conn.startStream(DataCenter.getInstance().getCoreData().getStreamHost(),
                        DataCenter.getInstance().getCoreData().getStreamPort(),
                        DataCenter.getInstance().getOrientationState().sdkVersion,
                        DataCenter.getInstance().getOrientationState().engineVersion,
                        DataCenter.getInstance().getOrientationState().resolutionHeight,
                        DataCenter.getInstance().getOrientationState().resolutionWidth,
                        DataCenter.getInstance().getOrientationState().fpsSetting,
                        DataCenter.getInstance().getOrientationState().bitRateLevel,
                        DataCenter.getInstance().getOrientationState().mediaConfig.getPacketSize(),
                        DataCenter.getInstance().getOrientationState().mediaConfig.getStreamingRemote(),
                        DataCenter.getInstance().getOrientationState().mediaConfig.getAudioConfig(),
                        DataCenter.getInstance().getCoreData().h265Enabled,
                        DataCenter.getInstance().getOrientationState().enableHdr,
                        DataCenter.getInstance().getOrientationState().mediaConfig.getColorSpace(),
                        DataCenter.getInstance().getOrientationState().mediaConfig.getColorRange(),
                        DataCenter.getInstance().getOrientationState().aesKey.getEncoded(),
                        argsBuffer.array(),
                        DataCenter.getInstance().getOrientationState().accessPort,
                        1,
                        DataCenter.getInstance().getOrientationState().getDecoderFlags(),
                        DataCenter.getInstance().getUserState().clientType,
                        DataCenter.getInstance().getCoreData().h265Enabled,
                        0,
                        DataCenter.getInstance().getCoreData().getConnectOptions(),
                        DataCenter.getInstance().getCoreData().getConnectExtras(),
                        DataCenter.getInstance().getCoreData().getConnectMode(),
                        1
                );


                // Stays CONNECTING until setVolume(0) reports success; a failure result leaves it
                // here, so the next operation still runs the teardown.
                currentState = MoonlightState.CONNECTING;
            }
            VIULogger.water(9, TAG, "end do moonlight op:" + op + ",cur state:" + currentState);
        }

    }

    @Override
    public void setName(String name) {
        VIULogger.water(3, TAG, "CB-> stageStarting:" + name);
    }

    /**
     * Stage timings go to StageRecorder; the other stage callbacks only log.
     */
    @Override
    public void setNameAndLength(String name, long length) {
        StageRecorder.getInstance().record(name, length);
    }

    public void sendCommand(String filePath, String fileName, OnResultCallBack resultCallBack) {
        if (logicNetwork != null) {
            logicNetwork.downloadFile(filePath, fileName, resultCallBack);
        }
    }


    @Override
    public void setColor(short color, short options, short invFrameTime) {

    }


    /**
     * Raw control data from the transport goes straight to the control streamer's handler, along
     * with the head frame size.
     */
    @Override
    public void writeBytes(byte[] data, int headFrameSize) {
        ControlStreamer.getInstance().getHandler().onData(data, headFrameSize);
    }

    /**
     * Returns true only when a new startStream was started. It is refused when not started, while
     * CONNECTING, or for a manual request during a resume, and when no network is found. A manual
     * call sets resuming before the network check, so it stays set even if this call then returns
     * false.
     */
    public boolean reconnect(boolean bManumal) {
        if (!started) {
            return false;
        }
        if (isConnecting()) {
            return false;
        }

        if (resuming && bManumal) {
            VIULogger.water(4, TAG, "current is in resuming,return");
            return false;
        }


        if (bManumal) {
            resuming = true;
        }


        boolean networkAvaliable = NetworkUtils.isNetworkAvailable();
        VIULogger.water(9, TAG,
                "reconnect，network state:" + networkAvaliable + ",isOnBack:" + DataCenter.getInstance().getUserState().isOnBack());

        if (networkAvaliable) {
            // Under the EGL protocol the old stream is released before relaunching; other
            // protocols rely on the teardown in handleOperation.
            if (StreamConfig.isEglProtocol()) {
                StreamConnection conn = StreamFactory.getStreamConnection();
                if (conn != null) {
                    conn.releaseStream();
                }
            }

            ReportEventQueue.getInstance().postReportWithExParams(CODE_APP_TRY_RESUME_STREAM, "",
                    "bManumal:" + bManumal + ", network avaliable:" + networkAvaliable + ", app on back:" + DataCenter.getInstance().getUserState().isOnBack());

            startStream();
            return true;
        } else {
            return false;
        }
    }


    /**
     * While playing, each flush (re)arms the 20-second ACK timeout.
     */
    @Override
    public void flush() {
        if (GameFlowManager.getInstance().isPlaying()) {
            // start ack timeout
            startAckTimeout();
        }
    }

    @Override
    public void setMode(int mode) {
        VIULogger.water(3, TAG, "CB-> connectionStatusUpdate : " + mode);
    }

    @Override
    public void setPath(String path) {
        VIULogger.water(3, TAG, "CB-> stageComplete:" + path);
    }

    /**
     * Sets the ipv6 address status of every parsed domain entry to disabled or enabled; a null
     * list means the loop never runs.
     */
    public void setIpv6AddressesDisabled(boolean disabled) {
        CopyOnWriteArrayList<DomainParseEntity> domainParseEntityList =
                DataCenter.getInstance().getCoreData().getDomainParseEntities();

        for (int i = 0; domainParseEntityList != null && (i < domainParseEntityList.size()); i++) {
            DomainParseEntity domainParseEntity = domainParseEntityList.get(i);

            AddressUseStatus.ConnectType connectType = AddressUseStatus.ConnectType.ipv6;
            DataCenter.getInstance().getCoreData().getAddressUseStatus(domainParseEntity.mAddressUseStatuses, connectType).setDisable(disabled);
        }
    }

    /**
     * Forwards a play-status notification to the app listeners with the text input callback.
     */
    @Override
    public void close() {
        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(2025, 0, 0, 0, "input callback");
    }

    /**
     * The volume value is read as the connect result: 0 marks the transport CONNECTED and runs
     * onConnected, any other value runs onConnectFailed.
     */
    @Override
    public void setVolume(int volume) {
        if (volume == 0) {
            currentState = MoonlightState.CONNECTED;
        }

        if (volume != 0) {
            onConnectFailed();
        } else {
            onConnected();
        }
    }

    public void stopLogic() {
        if (logicNetwork != null) {
            logicNetwork.interruptLaunch();
        }
    }

    /**
     * Cancels any pending hello and drops the handler; initConnectLogic makes a new one later.
     */
    public void releaseConnectionLogic() {
        if (logicConnect != null) {
            logicConnect.cancelHello();
            logicConnect = null;
        }
    }

    /**
     * endReconnectIfEnabled runs before the reference is dropped, so a later initAckWatcher builds a
     * fresh watcher.
     */
    public void releaseAckWatcher() {
        if (ackWatcher != null) {
            ackWatcher.endReconnectIfEnabled();
            ackWatcher = null;
        }
    }

    /**
     * Disables the domain-type address status of every parsed entry; used when resolving the
     * stream domain yields nothing.
     */
    private void disableDomainAddresses() {
        CopyOnWriteArrayList<DomainParseEntity> domainParseEntityList = DataCenter.getInstance().getCoreData().getDomainParseEntities();
        if (domainParseEntityList == null || domainParseEntityList.size() == 0) {
            return;
        }

        for (int i = 0; i < domainParseEntityList.size(); i++) {
            DomainParseEntity domainParseEntity = domainParseEntityList.get(i);

            AddressUseStatus.ConnectType connectType = AddressUseStatus.ConnectType.domain;
            DataCenter.getInstance().getCoreData().getAddressUseStatus(domainParseEntity.mAddressUseStatuses, connectType).setDisable(true);
        }
    }

    /**
     * Records the connect start time before handing over to handleOperation, which does the
     * teardown first.
     */
    public void connect() {
        if (!started) {
            return;
        }
        connectStartTime = System.currentTimeMillis();
        handleOperation(MoonlightOp.CONNECT);
    }

    /**
     * The hello handler is started after a failed connect or a disconnect and cancelled on
     * success; if it times out, a connect-failure termination report is sent.
     */
    public void initConnectLogic() {
        if (logicConnect == null) {
            logicConnect = new LsHelloHandler() {
                @Override
                public void onHelloTimeout() {

                    ReportCode reportCode = CODE_STREAM_TERMINATE_CONNECT_FAILED;

                    ReportEventQueue.getInstance().postSimpleReport(reportCode);
                }
            };
        }
    }

    /**
     * The reconnector's callback retries only from IDLE, so a connect already in progress is never
     * restarted.
     */
    public void initAckWatcher() {
        if (ackWatcher == null) {
            ackWatcher = new LsReconnector() {
                @Override
                public void onReconnect() {
                    if (isIdle()) {
                        reconnect(false);
                    }
                }
            };
        }
    }

    public void requestDisconnect() {
        handleOperation(MoonlightOp.DISCONNECT);
    }

    public boolean isConnected() {
        return connectState == ConnectState.CONNECTED;
    }

    public boolean isConnecting() {
        return connectState == ConnectState.CONNECTING;
    }

    public boolean isIdle() {
        return connectState == ConnectState.IDLE;
    }


    /**
     * Resets to IDLE so that reconnect and the watchers can retry, ends a pending resume with a
     * failure report, and starts the hello and reconnect helpers before telling the listener.
     */
    public void onConnectFailed() {
        if (!started) {
            return;
        }
        VIULogger.water(9, TAG, "onConnectFailed");

        connectState = ConnectState.IDLE;
        if (resuming) {
            resuming = false;
            ReportCode reportCode = CODE_STREAM_TERMINATE_RESUME_FAILED;

            ReportEventQueue.getInstance().postSimpleReport(reportCode);
        }
        if (logicConnect != null) {
            logicConnect.startHello();
        }
        if (ackWatcher != null) {
            ackWatcher.onNetworkClosed();
        }
        if (listener != null) {
            listener.onConnectFailedCallback();
        }

    }

    /**
     * Marks the session CONNECTED and reports success with the time stamped in connect(). The
     * relaunch code is used instead once the game flow has passed through reEnterGame. The hello
     * is cancelled and the reconnector told the network is up.
     */
    public void onConnected() {
        if (!started) {
            return;
        }
        VIULogger.water(9, TAG, "onConnected");

        connectState = ConnectState.CONNECTED;

        QualityReportManager.getInstance().getCollector().setStreamConnected(true);


        ReportCode reportCode = CODE_START_STREAM_SUCC;

        ConsoleLogger.log("LS: connect AVC success:" + reportCode.reportCode());


        // The next expected step is the first frame, which onStateChanged reports.
        DataCenter.getInstance().getOrientationState().setConnectStatus(ConnectStatus.ready_first_frame);

        if (GameFlowManager.getInstance().hasVisited(GameStatus.reEnterGame)) {
            ReportCode re_launch_succ_code = CODE_START_STREAM_RELAUNCH_SUCC;
            ReportEventQueue.getInstance().postReportWithParams(re_launch_succ_code, "",
                    0, 0, "", connectStartTime);
        } else {
            ReportEventQueue.getInstance().postReportWithParams(reportCode, "",
                    0, 0, "", connectStartTime);
        }

        if (logicConnect != null) {
            logicConnect.cancelHello();
        }
        if (ackWatcher != null) {
            ackWatcher.onNetworkConnected();
        }
        if (listener != null) {
            listener.onConnected();
        }
    }

    /**
     * Any PlainEvent from the event bus, subscribed in start(), triggers an automatic reconnect
     * when idle.
     */
    @Subscribe
    public void onEvent(PlainEvent event) {
        if (this.isIdle()) {
            this.reconnect(false);
        }
    }


    /**
     * Handles a stream ending: resets to IDLE, marks the collector disconnected, always sends the
     * terminate-all report (plus no-network when offline), then tears down the transport through
     * requestDisconnect before starting the recovery helpers.
     */
    public void onDisconnect() {
        if (!started) {
            return;
        }
        VIULogger.water(9, TAG, "onDisconnect");

        connectState = ConnectState.IDLE;
        QualityReportManager.getInstance().getCollector().setStreamConnected(false);

        // A resume is counted as failed here only under stream protocol 2; otherwise resuming
        // stays set until a later result clears it.
        if (resuming) {
            if (StreamConfig.getStreamProtocol() == 2) {
                resuming = false;
                // 重连失败
                ReportCode reportCode = CODE_STREAM_TERMINATE_RESUME_FAILED;
                ReportEventQueue.getInstance().postSimpleReport(reportCode);
            }

        }

        if (!NetworkUtils.isNetworkAvailable()) {
            ReportEventQueue.getInstance().postSimpleReport(CODE_STREAM_TERMINATE_NO_NETWORK);
        }

        ReportEventQueue.getInstance().postSimpleReport(CODE_STREAM_TERMINATE_ALL);

        requestDisconnect();


        if (logicConnect != null) {
            logicConnect.startHello();
        }
        if (ackWatcher != null) {
            ackWatcher.onNetworkClosed();
        }
        if (listener != null) {
            listener.onDisconnected();
        }

    }

    /**
     * Reports the first received frame once per stream; onStateChanged gates it with
     * firstFramePending.
     */
    public void onFirstFrameReceived() {
        if (!started) {
            return;
        }
        VIULogger.water(9, TAG, "onRecFrameSuccessed");

        ReportCode reportCode = CODE_IPUT_FIRST_FRAME;

        ReportEventQueue.getInstance().postSimpleReport(reportCode);

        if (listener != null) {
            listener.onFirstFrameReceivedCallback();
        }
    }

    /**
     * A rendered first frame finishes a pending resume, sends the normal or relaunch render
     * report, and closes a pending codec change with its success report.
     */
    public void onFirstFrameRendered() {
        if (!started) {
            return;
        }
        VIULogger.water(9, TAG, "onRecRenderSuccessed");


        if (resuming) {
            resuming = false;
            ReportCode reportCode = CODE_RESUME_FRAME_DISPLAY;

            ReportEventQueue.getInstance().postSimpleReport(reportCode);
        }

        ReportCode reportCode;
        if (GameFlowManager.getInstance().hasVisited(GameStatus.reEnterGame)) {
            reportCode = CODE_RELOCATE_RENDER_SUCC;

            ReportEventQueue.getInstance().postSimpleReport(reportCode);
        } else {
            reportCode = CODE_RENDER_SUCC;

            ReportEventQueue.getInstance().postSimpleReport(reportCode);
        }

        if (DataCenter.getInstance().getCoreData().isChangingCodec()) {
            DataCenter.getInstance().getCoreData().setChangingCodec(false);

            ReportEventQueue.getInstance().postSimpleReport(CODE_CHANGE_CODEC_SUCCESS);
        }

        if (listener != null) {
            listener.onFirstFrameRenderedCallback();
        }
    }

    /**
     * Called by startStream so that reconnect refuses overlapping attempts while the launch and
     * connect run.
     */
    public void onStartConnect() {
        if (!started) {
            return;
        }
        VIULogger.water(9, TAG, "onStartConnect");
        connectState = ConnectState.CONNECTING;
    }

    public void quitLsGame() {
        VIULogger.water(4, TAG, "API-> quitLsGame");
        if (this.logicNetwork != null) {
            this.logicNetwork.quitGame();
        }
    }

    /**
     * Re-arms both first-frame notifications without touching the connection.
     */
    public void resetFrameFlags() {
        renderPending = true;
        firstFramePending = true;
    }

    /**
     * Order matters: started must be true and the helpers built before parseLsAddresses, because
     * that may call startStream right away or from its thread.
     */
    public void start() {
        VIULogger.water(4, TAG, "API-> start");
        EventBusManager.getInstance().register(PlainEvent.class, this);

        started = true;
        this.connectState = ConnectState.IDLE;

        renderPending = true;
        firstFramePending = true;

        initAckWatcher();
        initConnectLogic();
        // Without a launcher, startStream skips the launch step and connects at once with a
        // duration of 0.
        if (!DataCenter.getInstance().getCoreData().isDirectConnect()) {
            logicNetwork = new LsGameLauncher();
        }

        parseLsAddresses();
    }


    /**
     * With no stream domain the stream starts at once; otherwise it starts after the domain lookup
     * on a background thread. Either way it starts only if still IDLE.
     */
    private void parseLsAddresses() {
        if (TextUtils.isEmpty(UnionNetApi.getInstance().getStreamDomain())) {
            VIULogger.water(9, TAG, "no domain address");
            if (isIdle()) {
                startStream();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VIULogger.water(4, TAG, "start ls address parse");

                    boolean isIpv6 = true;
                    boolean hasIpv4 = false;
                    // The lookup blocks this worker thread, with 5000 passed as its timeout; a
                    // null or empty result disables both the domain and the ipv6 address entries.
                    String[] lsAddresses = CommonUtils.parseDomain(UnionNetApi.getInstance().getStreamDomain(), 5000);
                    if (lsAddresses == null || lsAddresses.length == 0) {
                        disableDomainAddresses();
                        setIpv6AddressesDisabled(true);
                    } else {
                        for (int i = 0; i < lsAddresses.length; i++) {
                            VIULogger.water(9, TAG, "parse ls address :" + lsAddresses[i]);
                            if (!TextUtils.isEmpty(lsAddresses[i])
                                    && !"null".equalsIgnoreCase(lsAddresses[i])) {
                                VIULogger.water(9, TAG, "parse address: " + lsAddresses[i]);
                                String[] ipArray = lsAddresses[i].split("\\.");
                                // ipv6, 等于4说明是ipv4
                                if (ipArray.length == 4) {
                                    hasIpv4 = true;
                                } else {
                                    isIpv6 = false;
                                }
                            }
                        }
                        // isIpv6 stays true only when no usable entry failed the four-part test,
                        // including when every entry was skipped.
                        if (isIpv6) {
                            setIpv6AddressesDisabled(true);
                        }

                        // With no IPv4 result, the missing-IPv4 report is sent and the ipv6
                        // entries are enabled again, which undoes the step above when both ran.
                        if (!hasIpv4) {
                            ReportCode reportCode = CODE_STREAM_IPV4_NOT_EXISTS;

                            ReportEventQueue.getInstance().postSimpleReport(reportCode);

                            setIpv6AddressesDisabled(false);
                        }
                    }

                    if (isIdle()) {
                        startStream();
                    }
                }
            }).start();
        }
    }

    /**
     * Registers the ACK key for 20000 ms; on expiry it retries through reconnect(false) and then
     * clears the ACK-received flag.
     */
    public void startAckTimeout() {
        TimeoutManager.getInstance().register("ACK", 20000L, new TimeoutListener() {
            @Override
            public void onTimeout(String key, long time) {
                VIULogger.water(4, TAG, "ack timeout");

                reconnect(false);

                DataCenter.getInstance().getCoreData().setAckReceived(false);
            }
        });
    }

    /**
     * Resets the stream state and moves to the next backup address before marking CONNECTING, then
     * either runs the launcher or connects directly.
     */
    public void startStream() {
        DataCenter.getInstance().getCoreData().resetStreamState();
        // Each launch takes the next usable address of the allocated LS hosts.
        DataCenter.getInstance().getCoreData().connectBackupDomains();

        onStartConnect();
        if (logicNetwork != null) {
            logicNetwork.launchGame(new LsGameLauncher.LaunchCallback() {
                @Override
                public void onLaunchSuccess(long duration) {
                    // stop() may run while the launch is still going, so both results are dropped
                    // once the session is no longer started.
                    if (!isStartedFor(LsNetwork.this)) {
                        return;
                    }

                    if (listener != null) {
                        listener.onConnectDuration(duration);
                    }

                    connect();
                }

                @Override
                public void onLaunchFailed() {
                    if (!isStartedFor(LsNetwork.this)) {
                        return;
                    }
                    onConnectFailed();
                }
            });
        } else {
            if (listener != null) {
                listener.onConnectDuration(0L);
            }
            connect();
        }
    }

    /**
     * Clearing started before the teardown makes the on* handlers and launch callbacks return
     * early while requestDisconnect closes the transport.
     */
    public void stop() {
        VIULogger.water(4, TAG, "API-> stop");
        EventBusManager.getInstance().unregister(PlainEvent.class, this);
        started = false;
        connectState = ConnectState.IDLE;

        releaseAckWatcher();
        releaseConnectionLogic();
        requestDisconnect();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Lets the anonymous launch callback read the private started flag of its owner.
     */
    public static boolean isStartedFor(LsNetwork lsNetwork) {
        return lsNetwork.started;
    }

    public static void disableDomainAddresses(LsNetwork lsNetwork) {
        lsNetwork.disableDomainAddresses();
    }
}
