/*
 * Runs the start-of-play phase of the game flow. onStart opens a stream connection, initialises
 * the player view and creates three sub-statuses: one follows control-stream notifications, one
 * follows launch and render progress, and one handles stream-type changes. The launch sub-status
 * reports back through a Handler callback, and the stream-change sub-status calls back to set
 * secure mode or to rebuild the player on the main thread. onUpdate polls the sub-statuses each
 * tick and, once the first frame is shown, runs onFrameDisplayed, which posts launch reports and
 * switches to playing. onStop undoes what onStart registered.
 */
package com.draletro.core.gameFlow.status;

import android.os.Handler;
import android.os.Message;

import com.draletro.adapter.contract.StreamFactory;
import com.draletro.core.api.TimeoutHelper;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.gameFlow.BaseGameStatus;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.core.gameFlow.status.subGameStatus.ChangeStreamStatus;
import com.draletro.core.gameFlow.status.subGameStatus.GameLaunchStatus;
import com.draletro.core.gameFlow.status.subGameStatus.GsmStatus;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkManager;
import com.draletro.play.binding.input.GamepadManager;
import com.draletro.play.binding.video.LightPlayViewManager;
import com.draletro.play.preferences.PlayPreferences;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.player.PlayerManager;

public class GameStartStatus extends BaseGameStatus {
    /**
     * These three are created in onStart and set to null in onStop; the null checks in onUpdate,
     * onStop and startPlayerAndRender depend on that lifecycle.
     */
    public GsmStatus gsmStatus;
    public GameLaunchStatus renderStatus;
    public ChangeStreamStatus changeStreamStatus;


    /**
     * Handed to changeStreamStatus in onStart. The first method fires from the decode-info
     * response handler, and the second from the ACC notification handler after a new allocation is
     * applied.
     */
    private ChangeStreamStatus.ChangeStreamListener changeStreamListener = new ChangeStreamStatus.ChangeStreamListener() {
        @Override
        public void onStreamTypeChanged() {
            VIULogger.water(3, "GameStatus_startGsmAndL", "onStreamTypeChanged");
            // Reached only when the decode-info exchange response reports level 0 and count 1.
            DataCenter.getInstance().getAuthSession().setSecureMode(true);
        }

        @Override
        public void onLsConnectRequested() {
            VIULogger.water(3, "GameStatus_startGsmAndL", "onReqLsConnect");
            startPlayerAndRender();
        }
    };


    @Override
    public void onCreate() {
        // Runs when the status is created, before onStart, and lifts the core data limit to
        // Integer.MAX_VALUE.
        DataCenter.getInstance().getCoreData().setLimit(Integer.MAX_VALUE);
    }

    @Override
    public void onStart() {
        // The stream connection and player view are set up before any sub-status exists, so the
        // launch sub-status starts against an initialised view.
        StreamFactory.createStreamConnection();
        PlayerManager.getInstance().initView(PlayPreferences.load(DataCenter.getInstance().getAuthSession().appContext));
        LightPlayViewManager.getInstance().startGame();

        gsmStatus = new GsmStatus();
        renderStatus = new GameLaunchStatus();
        changeStreamStatus = new ChangeStreamStatus();

        // registerListeners below clears started again, together with rendered.
        gsmStatus.setStarted(false);
        // The callback returns true for every message, so a message whose what value is neither 1
        // nor 2 is consumed with no action.
        renderStatus.start(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1: switch to the game status in obj, 2: resend the decoder info
                switch (msg.what) {
                    case 1:
                        // msg.obj must hold a GameStatus for this cast to succeed.
                        dispatchStatusChange(
                                GameStartStatus.this,
                                (GameStatus) msg.obj
                        );
                        break;
                    case 2:
                        changeStreamStatus.sendUpdateDecodeInfo();
                        break;
                }
                return true;
            }
        });
        // Listener registration comes after the launch sub-status starts; setCallback also
        // registers changeStreamStatus for ACC network notifications.
        gsmStatus.registerListeners();
        changeStreamStatus.setCallback(changeStreamListener);

        // The start-play timeout uses TimeoutHelper's secondary timeout. When it fires, the report
        // chosen names the first stage not yet reached, checked in this order: relaunch render,
        // first frame received, restart, and last the render notification.
        TimeoutManager.getInstance().register(TimeoutKey.START_PLAY_TIMEOUT_KEY,
                TimeoutHelper.getSecondaryTimeout(),
                new TimeoutListener() {
                    @Override
                    public void onTimeout(String key, long timeouts) {

                        // Example: relaunch not rendered and launch never connected gives
                        // STREAM_TERMINATE_OTHER_CASES, while connected but not rendered gives
                        // START_STREAM_FAILED_AFTER_REALLOC.
                        if (!renderStatus.isRelaunchRendered()) {
                            if (!renderStatus.isLaunchConnected()) {
                                ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_STREAM_TERMINATE_OTHER_CASES,
                                    "未启动AVC连接导致失败");
                            } else {
                                ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_START_STREAM_FAILED_AFTER_REALLOC,
                                    "尝试置换资源后连接失败");
                            }
                        } else if (!renderStatus.isFirstFrameReceived()) {
                            // Each later stage splits on core data's render-ready flag, so the
                            // report shows whether the render notification had already arrived.
                            if (DataCenter.getInstance().getCoreData().getRenderReady()) {
                                ReportEventQueue.getInstance().postReport(
                                        ReportCode.CODE_IPUT_FIRST_FRAME_AFTER_RENDER_NOTIFY_TIMEOUT,
                                        "收到渲染通知，接收第一帧视频超时");
                            } else {
                                ReportEventQueue.getInstance().postReport(
                                        ReportCode.CODE_IPUT_FIRST_FRAME_TIMEOUT,
                                        "未收到渲染通知，接收第一帧视频超时");
                            }
                        } else if (!renderStatus.isRestarted()) {
                            if (DataCenter.getInstance().getCoreData().getRenderReady()) {
                                ReportEventQueue.getInstance().postReport(
                                        ReportCode.CODE_RENDER_AFTER_RENDER_NOTIFY_TIMEOUT,
                                        "收到渲染通知，渲染第一帧视频超时");
                            } else {
                                ReportEventQueue.getInstance().postReport(
                                        ReportCode.CODE_RENDER_TIMEOUT,
                                        "未收到渲染通知，渲染第一帧视频超时");
                            }
                        } else {
                            // If every stage passed and render is ready, nothing is reported; only
                            // a missing render notification is reported.
                            if (DataCenter.getInstance().getCoreData().getRenderReady()) {
                                return;
                            }
                            ReportEventQueue.getInstance().postReport(
                                    ReportCode.CODE_GSM_NOTIFY_RSP_TIMEOUT,
                                    "未收到渲染通知");
                        }
                    }
                });

        // The join timeout is held in seconds and converted to milliseconds, so 30 becomes 30000.
        // Zero or a negative value skips the join-failure timer. The 1000L operand keeps the
        // product in long arithmetic.
        int join_timeout = DataCenter.getInstance().getCoreData().getJoinTimeout();
        if (join_timeout > 0) {
            TimeoutManager.getInstance().register("join_meeting_failure",
                    join_timeout * 1000L,
                    new TimeoutListener() {
                        @Override
                        public void onTimeout(String s, long l) {
                            NetworkManager.reportJoinFailure();
                        }
                    });
        }
    }

    /**
     * Lets code holding a GameStartStatus reference trigger the same player rebuild as
     * onLsConnectRequested.
     */
    public static void startPlayerFromListener(GameStartStatus status) {
        status.startPlayerAndRender();
    }

    private void startPlayerAndRender() {
        // The work runs later on the main thread, and onStop may have cleared renderStatus by
        // then. The field is copied once and checked for null, and the rebuild is skipped in that
        // case.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                GameLaunchStatus launch = renderStatus;
                if (launch == null) {
                    return;
                }
                // This repeats onStart's setup: release the view, reset the stream connection,
                // then re-init with freshly loaded preferences and rebind. restartLaunch comes
                // last, so the launch restarts against the rebound view.
                PlayerManager.getInstance().releaseView();

                StreamFactory.resetStreamConnection();
                PlayerManager.getInstance().initView(PlayPreferences.load(DataCenter.getInstance().getAuthSession().appContext));
                LightPlayViewManager.getInstance().rebindStreamView();

                launch.restartLaunch();
            }
        });
    }

    /**
     * Static wrapper used by the Handler callback in onStart to switch to the status carried in
     * the message.
     */
    public static void dispatchStatusChange(GameStartStatus status, GameStatus st) {
        status.switchTo(st);
    }

    @Override
    public void onUpdate(long now) {
        // Skips ticks that come before onStart or after onStop.
        if (gsmStatus != null && renderStatus != null) {
            // A frame counts as displayed once the first frame is received and either render-ready
            // is set or the stream mode is 16, which needs no render-ready flag.
            if (renderStatus.isFirstFrameReceived()
                    && (DataCenter.getInstance().getCoreData().getRenderReady()
                    || DataCenter.getInstance().getAuthSession().getStreamMode() == 16)) {
                onFrameDisplayed();
            } else if (!gsmStatus.isStarted() && renderStatus.isRelaunchRendered()) {
                gsmStatus.setStarted(true);
            }
        }
    }
    @Override
    public void onStop() {
        if (gsmStatus != null) {
            gsmStatus.unregisterListeners();
            gsmStatus = null;
        }

        if (renderStatus != null) {
            renderStatus.release();
            renderStatus = null;
        }

        if (changeStreamStatus != null) {
            changeStreamStatus.unregisterStreamListener();
            changeStreamStatus = null;
        }

        TimeoutManager.getInstance().unregister(TimeoutKey.START_PLAY_TIMEOUT_KEY);
        TimeoutManager.getInstance().unregister("join_meeting_failure");
    }

    /**
     * Called from onUpdate and always ends by switching to playing.
     */
    public void onFrameDisplayed() {
        // The connected flag is recomputed from the gamepad manager's device count on each call,
        // so a count of zero clears it.
        DataCenter.getInstance().getUserState().setDeviceConnected(
            GamepadManager.getInstance().getConnectedDevices() > 0);
        if (DataCenter.getInstance().getUserState().hasConnectedDevice()) {
            APPListenerHelper.getInstance().dispatchOnPlayStatusListener(
                2023, 0, 0, 0, "检测到设备连接");
        }

        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Input listener registration is posted to the main thread rather than run on the
                // caller's thread.
                LightPlayViewManager.getInstance().registerInputListener();
            }
        });

        // The frame-display report, carrying final fps JSON and the display start time, is posted
        // on every call with no duplicate check.
        ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_FRAME_DISPLAY,
                MessageFactory.buildFinalFpsJson(),
                0,
                0,
                "",
                DataCenter.getInstance().getDisplayState().startTime);

        // containsReport keeps the game-frame report from being posted again while one is already
        // queued.
        if (renderStatus.isFirstFrameReceived()
                && DataCenter.getInstance().getCoreData().shouldReportGameFrame()) {
            if (!ReportEventQueue.getInstance().containsReport(ReportCode.CODE_GAME_FRAME_DISPLAY)) {
                ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_GAME_FRAME_DISPLAY,
                        "",
                        0,
                        0,
                        "",
                        DataCenter.getInstance().getDisplayState().startTime);
            }

            // The launchReported flag makes this launch-success report happen once. Setting it
            // here also makes the fallback block below skip.
            if (!DataCenter.getInstance().getNetworkState().launchReported) {
                ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_SUCCRSS);
                DataCenter.getInstance().getNetworkState().setLaunchReported(true);

                // The show-view report is added only when the control-window ready-render report
                // is present and no show-view report exists yet.
                if (ReportEventQueue.getInstance().containsReport(ReportCode.CODE_CONTROL_WINDOW_READY_RENDER)
                        && !ReportEventQueue.getInstance().containsReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW)) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW);
                }
            }
        }

        // Fallback for when the game-frame branch above did not set the flag. It posts both launch
        // reports with the display start time, then marks launch as reported.
        if (!DataCenter.getInstance().getNetworkState().launchReported) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_APP_LAUNCH_SUCCRSS,
                    "",
                    0,
                    0,
                    "",
                    DataCenter.getInstance().getDisplayState().startTime);

            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_APP_LAUNCH_SUCCESS_SHOW_VIEW,
                    "",
                    0,
                    0,
                    "",
                    DataCenter.getInstance().getDisplayState().startTime);
            DataCenter.getInstance().getNetworkState().setLaunchReported(true);
        }


        switchTo(GameStatus.playing);
    }

}
