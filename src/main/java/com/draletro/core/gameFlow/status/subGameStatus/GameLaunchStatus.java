/*
 * Runs the launch stage of a streamed game session. start installs a stream listener on the player
 * and resumes the network, and the listener then reacts to connect, first-frame and failure
 * events. A connect event arms a FIRST_FRAME timer and the connect-duration report arms an
 * EXCHANGE_STREAM timer; the first received frame cancels both. Results go back through the
 * callback given to start: message what 1 with GameStatus.reEnterGame as obj asks the flow to
 * re-enter the game, and what 2 reports an exchange-stream timeout. The LS-connected flag in
 * DataCenter core data follows connect and disconnect events.
 */
package com.draletro.core.gameFlow.status.subGameStatus;

import android.os.Handler;
import android.os.Message;

import com.draletro.core.api.TimeoutHelper;
import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.gameFlow.GameFlowManager;
import com.draletro.core.gameFlow.GameStatus;
import com.draletro.play.utils.NetworkUtils;
import com.draletro.player.PlayerManager;
import com.draletro.player.network.LsNetwork;

public class GameLaunchStatus {
    private static String LOG_TAG = "GameStatus_startLS";
    private boolean mFirstFrameReceived = false;
    private boolean mLaunchConnected = false;
    private boolean mRelaunchRendered = false;
    private boolean mRestarted = false;
    private boolean mStreamStopped = false;
    private boolean mTimeoutHandled = false;
    /**
     * Receives the flow messages; start sets it, and release clears it.
     */
    private Handler.Callback mCallback = null;

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Clears the stopped, restarted, first-frame, rendered and connected flags before the new
     * listener is registered, so a repeated start through restartLaunch begins from the same state
     * as the first one.
     */
    public void start(Handler.Callback callback) {
        this.mCallback = callback;
        this.mStreamStopped = false;
        this.mRestarted = false;
        this.mFirstFrameReceived = false;
        this.mRelaunchRendered = false;
        DataCenter.getInstance().getCoreData().setLsConnected(false);
        this.mLaunchConnected = false;
        PlayerManager.getInstance().setListener(new LsNetwork.StreamListener() {

            @Override
            public void onConnected() {
                GameLaunchStatus.this.mRelaunchRendered = true;
                DataCenter.getInstance().getCoreData().setLsConnected(true);
                GameLaunchStatus.this.mLaunchConnected = true;
                // The cloud config's exchange resource time, in seconds, replaces the primary
                // timeout when a config exists and the value is nonzero; for example, 5 becomes
                // 5000 ms.
                long timeout = TimeoutHelper.getPrimaryTimeout();
                if (!(CloudConfigCenter.getInstance().getConfig() == null || CloudConfigCenter.getInstance().getConfig().getBody().getExchangeResourceTime() == 0)) {
                    timeout = CloudConfigCenter.getInstance().getConfig().getBody().getExchangeResourceTime() * 1000;
                }
                VIULogger.water(9, GameLaunchStatus.getLogTag(), "time for first frame :" + timeout + " ms");
                // Armed only in launch mode 0, and only when no frame arrived before the connect
                // event.
                if (!GameLaunchStatus.this.mFirstFrameReceived && DataCenter.getInstance().getAuthSession().getLaunchMode() == 0) {
                    VIULogger.water(9, GameLaunchStatus.getLogTag(), "launch connected, start timer for first frame!");
                    TimeoutManager.getInstance().register(TimeoutKey.FIRST_FRAME, timeout, new TimeoutListener() {

                        @Override
                        public void onTimeout(String timeoutKey, long expire) {
                            // The short-timeout report is posted first, and then re-entering the
                            // game is tried. If re-entry is refused, the code falls back to
                            // setAudioEnabled(false). A true result marks the stream stopped and
                            // clears the rendered and LS-connected flags.
                            ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_IPUT_FIRST_FRAME_SHORT_TIMEOUT);
                            if (!GameLaunchStatus.this.tryReEnterGame()) {
                                if (PlayerManager.getInstance().setAudioEnabled(false)) {
                                    VIULogger.water(9, GameLaunchStatus.getLogTag(), "not received first frame, try reconnect success");
                                    GameLaunchStatus.this.mStreamStopped = true;
                                    GameLaunchStatus.this.mRelaunchRendered = false;
                                    DataCenter.getInstance().getCoreData().setLsConnected(false);
                                    return;
                                }
                                VIULogger.water(9, GameLaunchStatus.getLogTag(), "not received first frame, try reconnect fail");
                            } else {
                                VIULogger.water(9, GameLaunchStatus.getLogTag(), "not received first frame, try reEnterGame success");
                            }
                        }
                    });
                }
            }

            @Override
            public void onConnectDuration(long serverDuration) {
                VIULogger.water(9, GameLaunchStatus.getLogTag(), "API-> onLaunchSuccess,time:" + serverDuration);
                // A positive server duration in seconds resets the LAUNCH timeout, so 3 becomes
                // 3000 ms; zero or a negative value leaves the timeout as it was.
                if (serverDuration > 0) {
                    TimeoutManager.getInstance().updateTimeout(TimeoutKey.LAUNCH, 1000 * serverDuration);
                }
                long streamTimeout = TimeoutKey.EXCHANGE_STREAM_EXPIRE;
                // A nonzero exchange stream expire from the cloud config overrides the default;
                // zero leaves the default in place.
                if (!(CloudConfigCenter.getInstance().getConfig() == null || CloudConfigCenter.getInstance().getConfig().getBody().getExchangeStreamExpire() == 0)) {
                    // The value is cast to long before multiplying, so the product is kept in long
                    // arithmetic; for example, 20 gives 20000 ms.
                    streamTimeout = ((long) CloudConfigCenter.getInstance().getConfig().getBody().getExchangeStreamExpire()) * 1000;
                }
                TimeoutManager.getInstance().register(TimeoutKey.EXCHANGE_STREAM, streamTimeout, new TimeoutListener() {

                    @Override
                    public void onTimeout(String s, long aLong) {
                        // The timer unregisters itself. Because nothing in this class resets
                        // mTimeoutHandled, the callback gets message 2 at most once per instance.
                        TimeoutManager.getInstance().unregister(TimeoutKey.EXCHANGE_STREAM);
                        if (!GameLaunchStatus.this.mTimeoutHandled && GameLaunchStatus.this.mCallback != null) {
                            GameLaunchStatus.this.mCallback.handleMessage(Message.obtain(null, 2));
                        }
                        GameLaunchStatus.this.mTimeoutHandled = true;
                    }
                });
            }

            @Override
            public void onDisconnected() {
                DataCenter.getInstance().getCoreData().setLsConnected(false);
            }

            @Override
            public void onFirstFrameReceivedCallback() {
                GameLaunchStatus.this.mFirstFrameReceived = true;
                // mStreamStopped is set only by the first-frame timeout's setAudioEnabled branch,
                // so a frame arriving after that fallback is reported as a relaunch render.
                if (GameLaunchStatus.this.mStreamStopped) {
                    ReportEventQueue.getInstance().postSimpleReport(ReportCode.CODE_START_STREAM_RELAUNCH_RENDERED);
                }
                // After the first frame, neither the re-entry retry nor message 2 can fire for
                // this launch.
                TimeoutManager.getInstance().unregister(TimeoutKey.FIRST_FRAME);
                TimeoutManager.getInstance().unregister(TimeoutKey.EXCHANGE_STREAM);
            }

            @Override
            public void onFirstFrameRenderedCallback() {
                GameLaunchStatus.this.mRestarted = true;
            }

            @Override
            public void onConnectFailedCallback() {
                DataCenter.getInstance().getCoreData().setLsConnected(false);
                GameLaunchStatus.this.mLaunchConnected = true;
                GameLaunchStatus.this.tryReEnterGame();
            }
        });
        PlayerManager.getInstance().resumeNetwork();
    }

    public boolean isFirstFrameReceived() {
        return this.mFirstFrameReceived;
    }

    public boolean isLaunchConnected() {
        return this.mLaunchConnected;
    }

    public boolean isRelaunchRendered() {
        return this.mRelaunchRendered;
    }

    public boolean isRestarted() {
        return this.mRestarted;
    }

    /**
     * Reuses the callback already held. After release, that callback is null, so tryReEnterGame
     * refuses and no message 2 is sent.
     */
    public void restartLaunch() {
        start(this.mCallback);
    }

    /**
     * Clearing the callback first means a timer that fires later can no longer post messages
     * through it.
     */
    public void release() {
        this.mCallback = null;
        this.mRestarted = false;
        PlayerManager.getInstance().setListener(null);
        PlayerManager.getInstance().pauseStream();
        TimeoutManager.getInstance().unregister(TimeoutKey.FIRST_FRAME);
    }

    /**
     * Refused when the reEnterGame status has already been visited, a first frame has arrived, the
     * launch mode is not 0, either network check fails, or no callback is set. Otherwise message 1
     * is sent and the method returns true.
     */
    public boolean tryReEnterGame() {
        if (!GameFlowManager.getInstance().hasVisited(GameStatus.reEnterGame) && !this.mFirstFrameReceived && DataCenter.getInstance().getAuthSession().getLaunchMode() == 0 && DataCenter.getInstance().getNetworkState().isConnected() && NetworkUtils.isNetworkAvailable() && this.mCallback != null) {
            this.mCallback.handleMessage(Message.obtain(null, 1, GameStatus.reEnterGame));
            return true;
        }
        return false;
    }
}
