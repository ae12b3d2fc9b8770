/*
 * Turns the cloud-play core's callbacks into numbered SDK statuses with Bundle extras, all sent
 * through callbackHelper.dispatchStatus. PlayCallbacks handles the player's events and
 * downloadListener handles the downloader's. A ConfigChangedEvent creates the downloader lazily
 * and sets up an APK or resource download. Status 2040 starts any pending download, shows the
 * gamepad once and starts the play clock. reportExit later uses that clock, with the exitReason
 * that StatusListenerWrapper records. Because of casts in the shown code, gameInfoSource must be a
 * GameSession and host must be a PlayViewBinder.
 */
package com.telderex.micro.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.controller.gamepad.GamePadServiceImpl;
import com.controller.gamepad.IGamePadService;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.telderex.analytics.YiKeAnalytics;
import com.telderex.base.YiKeApp;
import com.telderex.entity.CloudConfig;
import com.telderex.entity.DownloadStrategy;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.RuntimeHandle;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.EventReportUtils;
import com.telderex.utils.NetworkHandle;
import com.telderex.utils.SystemUtils;
import com.telderex.micro.apkinstall.ApkInstallDetector;
import com.telderex.micro.callback.DownloadMarker;
import com.telderex.micro.callback.DownloadTask;
import com.telderex.micro.download.BaseDownloader;
import com.telderex.micro.download2.DownloaderFactory;
import com.telderex.micro.storage.StoragePaths;
import com.telderex.micro.analytics.AnalyticsWrapper;
import com.telderex.micro.analytics.SessionInfo;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.BundleDumper;
import com.telderex.micro.util.YikeLog;
import com.telderex.micro.event.ConfigChangedEvent;
import com.telderex.speed.SpeedAdjuster;
import com.telderex.input.InputChannel;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接并管理着云游戏内核。
 * 将内核的状态回调进一步汇总，并通过SDK定义的 {@link OnStatusListener} 转发给外部。
 */
public class PlaySession implements WeakNetSink {

    /**
     * 下载监听
     */
    public DownloadStatusListener downloadListener = new DownloadStatusListener() {
        // Announces the download start as status 2581, then lowers streaming to the selected
        // strategy's minimum quality, frame rate and bit rate, each used as an ordinal into the
        // player's enum.
        @Override
        public void onStart() {
            YikeLog.debug("", "DownloadEvent onStart..");
            Bundle bundle = new Bundle();
            bundle.putString("message", "");
            callbackHelper.dispatchStatus(2581, 0, false, bundle);

            GameSession gameSession = (GameSession) gameInfoSource;
            DownloadStrategy.Strategy Strategy = gameSession.getSelectedStrategy();
            // Status 2581 has already gone out, so a missing strategy, minimum quality or player
            // only skips the lowering.
            if (Strategy == null || Strategy.getMinVideoQualitys() == null || lightPlay == null)
                return;
            DownloadStrategy.MinVideoQuality minVideoQuality = Strategy.getMinVideoQualitys();
            // A value is applied only if it is a valid index, e.g. resolution 2 picks
            // PlayQualityLevel.values()[2]; -1, or a value equal to the enum length, keeps the
            // current setting.
            if (minVideoQuality.getResolution() >= 0 &&
                    minVideoQuality.getResolution() < PlayQualityLevel.values().length) {
                lightPlay.setQuality(PlayQualityLevel.values()[minVideoQuality.getResolution()]);
            }
            if (minVideoQuality.getFPS() >= 0 &&
                    minVideoQuality.getFPS() < PlayFrameRate.values().length) {
                lightPlay.setFrameRate(PlayFrameRate.values()[minVideoQuality.getFPS()]);
            }
            if (minVideoQuality.getVideoLevel() >= 0 &&
                    minVideoQuality.getVideoLevel() < PlayBitRate.values().length) {
                lightPlay.setBitRateEnum(PlayBitRate.values()[minVideoQuality.getVideoLevel()]);
            }
        }

        @Override
        public void onSpeedUpdate(Bundle bundle) {
            YikeLog.debug("", "DownloadEvent onSpeedUpdate, params: " + BundleDumper.dumpBundle(bundle));
            // Publishes a speed figure from the Bundle as the downloadRealKbps property; a missing
            // entry yields 0.
            YiKeProperties.putInt("downloadRealKbps", bundle.getInt(""));
        }

        // Sends two progress statuses: 2594 with one combined text, and 2583 with typed fields.
        @Override
        public void onProgress(float progress) {
            YikeLog.debug("", "DownloadEvent onProgress: " + progress);

            GameSession gameSession = (GameSession) gameInfoSource;
            int minSpeed = 0;
            DownloadStrategy.Strategy strategy = gameSession.getSelectedStrategy();
            if (strategy != null) {
                minSpeed = strategy.getMinSpeed();
            }
            int currentSpeed = 0; // kByte/s
            int progressPct = 0;
            long remainingBytes = 0;
            long totalBytes = 0;
            long downloadedBytes = 0;
            // Reads the field once, so the null check and every read below use the same object;
            // with no downloader, every figure stays 0.
            DownloadTask downloader = PlaySession.this.downloader;
            if (downloader != null) {
                currentSpeed = downloader.getRealSpeedKbps(); // kbyte/s
                progressPct = downloader.getProgress();
                remainingBytes = downloader.getRemainingBytes(); // byte
                totalBytes = downloader.getTotalBytes(); // byte
                downloadedBytes = downloader.getDownloadedBytes(); // byte
            }
            Bundle bundle = new Bundle();
            // Remaining bytes are shown in thousands by integer division, e.g. 2 500 999 bytes
            // become 2500.
            bundle.putString("msg",
                    "" + minSpeed + "" + currentSpeed + "" + progressPct + "" + remainingBytes / 1000 + "");
            callbackHelper.dispatchStatus(2594, 0, false, bundle);

            Bundle progressBundle = new Bundle();
            progressBundle.putFloat("progress_float", progress);
            // The cast truncates, so progress 42.9 is sent as 42 while progress_float keeps 42.9.
            progressBundle.putInt("progress", (int) progress);
            progressBundle.putInt("speed_kbps", currentSpeed);
            progressBundle.putLong("total_size", totalBytes);
            progressBundle.putLong("current_size", downloadedBytes);
            progressBundle.putString("message", "");
            callbackHelper.dispatchStatus(2583, 0, false, progressBundle);
        }

        @Override
        public void postDownloadInfo(int type, long params) {
            // With no downloader, or with type -1, all figures stay 0, and status 2595 still goes
            // out with zeros.
            int currentSpeed = 0; // kByte/s
            long currentSize = 0;
            long totalSize = 0;
            if (downloader != null && type != -1) {
                currentSpeed = type != -1 ? downloader.getRealSpeedKbps() : 0;
                totalSize = downloader.getTotalBytes();
                // The params argument is reported as the current size.
                currentSize = params;
                YikeLog.debug("", "DownloadEvent postDownloadInfo, params: " + params);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("", currentSpeed);
            bundle.putLong("total_size", totalSize);
            bundle.putLong("current_size", currentSize);
            bundle.putString("message", "");
            callbackHelper.dispatchStatus(2595, 0, false, bundle);
        }

        @Override
        public void onMessage(String message) {
            // Relays free text from the downloader as status 2591.
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            callbackHelper.dispatchStatus(2591, 0, false, bundle);
        }

        @Override
        public void onResumed() {
            YikeLog.debug("", "DownloadEvent onResumed..");
            // Resumed is 2593 and paused is 2592; neither carries extras.
            callbackHelper.dispatchStatus(2593, 0, false, null);
        }

        @Override
        public void onPaused() {
            YikeLog.debug("", "DownloadEvent onPaused..");
            callbackHelper.dispatchStatus(2592, 0, false, null);
        }

        // Reports the failure as status 2585 carrying failCode.
        @Override
        public void onFailed(int errorCode, String errorMsg) {
            YikeLog.debug("", "DownloadEvent onFailed: extra = " + errorMsg);
            Bundle bundle = new Bundle();
            bundle.putInt("failCode", errorCode);
            // 仅 1003 与 1008 保留原始描述
            if (errorCode == 1003) {
                // Code 1003 also sets forceFinish to false.
                bundle.putBoolean("forceFinish", false);
            } else if (errorCode == 1007) {
                // For 1007 the text moves into needSize and the message is cleared, e.g. code 1007
                // with text 500 gives needSize 500.
                bundle.putString("needSize", errorMsg);
                errorMsg = "";
            } else if (errorCode != 1008) {
                errorMsg = "";
            }
            bundle.putString("message", errorMsg);
            callbackHelper.dispatchStatus(2585, 0, false, bundle);
        }

        // The incoming Bundle is reused and gets the message added before dispatch.
        @Override
        public void onFinished(Bundle bundle) {
            YikeLog.debug("", "DownloadEvent onFinished: extras = " + BundleDumper.dumpBundle(bundle));

            // APK mode sends 2582 only while the game package is not installed; resource mode
            // sends 2590.
            if (StoragePaths.apkDownloadEnabled) {
                String pkgName = getGamePackageName();
                YikeLog.debug("CallbackHelper", "downloadOnFinished pkgName = " + pkgName);
                if (!ApkInstallDetector.isAppInstalled(YiKeApp.sContext, pkgName)) {
                    bundle.putString("message", "");
                    callbackHelper.dispatchStatus(2582, 0, false, bundle);
                }
            } else if (StoragePaths.resDownloadEnabled) {
                callbackHelper.dispatchStatus(2590, 0, false, bundle);
            }

            // Restores the play params' quality, frame rate and bit rate after onStart lowered
            // them; a null entry keeps the current setting.
            if (lightPlay != null) {
                GameSession gameSession = (GameSession) gameInfoSource;
                PlayParams params = gameSession.getPlayParams();
                PlayQualityLevel playQualityLevel = params.quality;
                if (playQualityLevel != null) {
                    lightPlay.setQuality(playQualityLevel);
                }
                PlayFrameRate playFrameRate = params.frameRate;
                if (playFrameRate != null) {
                    lightPlay.setFrameRate(playFrameRate);
                }
                PlayBitRate playBitRate = params.bitRate;
                if (playBitRate != null) {
                    lightPlay.setBitRateEnum(playBitRate);
                }
            }
        }
    };

    /**
     * Install listener bound to this session at construction.
     */
    public ApkInstallDetector.InstallListener packageCheckListener = new InstallCallbackImpl(this);

    /**
     * Install detector listener; InstallSuccessTask reports status 2584 through its session.
     */
    public static class InstallCallbackImpl implements ApkInstallDetector.InstallListener {
        public final PlaySession session;

        public InstallCallbackImpl(PlaySession session) {
            this.session = session;
        }
    }

    /**
     * Adapts the player's permission request to the SDK interface; each call goes straight to the
     * wrapped request.
     */
    public static class PermissionRequestAdapter implements PermissionRequest {
        public com.draletro.play.api.PermissionRequest lightRequest;

        public PermissionRequestAdapter(com.draletro.play.api.PermissionRequest lightRequest) {
            this.lightRequest = lightRequest;
        }

        @Override
        public String[] getPermissions() {
            return lightRequest.getPermissions();
        }

        @Override
        public void grand(String[] permissions) {
            lightRequest.grand(permissions);
        }

        @Override
        public void deny(String[] permissions) {
            lightRequest.deny(permissions);
        }
    }

    /**
     * One receiver for the player's status, error, extended status, prepared, permission and
     * released callbacks; each turns the event into dispatchStatus calls and session field
     * updates.
     */
    public class PlayCallbacks implements OnPlayStatusListener, OnPlayErrorListener,
            OnPlayStatusExListener, OnPlayPreparedListener, OnPermissionListener,
            OnPlayReleasedListener {

        /**
         * 内核报告错误时被调用
         * @param errorCode 错误ID
         * @param reportCode 上报ID
         * @param msg 错误描述
         */
        @Override
        public void onError(int errorCode, int reportCode, String msg) {
            YikeLog.debug("CallbackHelper",
                    "lpOnError: errorCode = " + errorCode + ", reportCode = " + reportCode + ", message = " + msg);
            Bundle bundle = new Bundle();
            bundle.putString("message", msg);
            // Errors are passed on flagged as errors, and a game_error event records the code.
            callbackHelper.dispatchStatus(errorCode, reportCode, true, bundle);

            Bundle params = new Bundle();
            params.putInt("code", errorCode);
            EventTrack.event("game_error", params);
        }

        @Override
        public void onStatus(int statusCode, int param1, int param2, int reportCode, String msg) {
            YikeLog.debug("CallbackHelper",
                    "lpOnStatus: statusCode = " + statusCode + ", value1 = " + param1 + ", value2 = " + param2
                    + ", reportCode = " + reportCode + ", message = " + msg);
            Bundle data = new Bundle();
            // 按状态码转发给外部，部分状态码以错误形式转发
            switch (statusCode) {
                case 2001:
                case 2003:
                case 2004:
                case 2006:
                case 2040:
                case 2052:
                case 2053:
                case 2095:
                    // These codes go out as plain statuses carrying the message.
                    data.putString("message", msg);
                    callbackHelper.dispatchStatus(statusCode, reportCode, false, data);
                    break;
                case 2007:
                case 2009:
                case 2011:
                case 2012:
                case 2013:
                case 2016:
                case 2020:
                case 2022:
                case 2057:
                    // These codes go out flagged as errors.
                    data.putString("message", msg);
                    callbackHelper.dispatchStatus(statusCode, reportCode, true, data);
                    break;
                case 2010:
                    // 2010 adds param1 under left.
                    data.putInt("left", param1);
                    data.putString("message", msg);
                    callbackHelper.dispatchStatus(statusCode, reportCode, false, data);
                    break;
                case 2054:
                    // 2054 adds param1 under rotation.
                    data.putInt("rotation", param1);
                    data.putString("message", msg);
                    callbackHelper.dispatchStatus(statusCode, reportCode, false, data);
                    break;
                case 2058:
                    // 2058 carries JSON in msg; missing fields fall back to defaults, with
                    // areaType -1, and malformed JSON dispatches nothing.
                    try {
                        JSONObject object = new JSONObject(msg);
                        String flowId = object.optString("flowid", "");
                        String uuid = object.optString("uuid", "");
                        int areaType = object.optInt("areaType", -1);
                        SessionInfo.setFlowId(flowId);
                        SessionInfo.setUuid(uuid);
                        YikeLog.debug("Statistics", "setAreaType: " + areaType);
                        AnalyticsWrapper.setUserProperty("area_type", areaType);
                        data.putString("uuid", uuid);
                        data.putString("flowId", flowId);
                        data.putInt("areaType", areaType);
                        callbackHelper.dispatchStatus(statusCode, reportCode, false, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Other codes are not forwarded, though some act below, e.g. 2002, 2025, 2056 and
                // 2111.
                default:
                    break;
            }

            // Second pass for side effects; 2040, 2004, 2007, 2022 and 2095 were also forwarded
            // above.
            switch (statusCode) {
                case 2040: {
                    lightPlay.debug_set("", StoragePaths.playDebugEnabled, null, null, null);
                    // Queues a PresenterCloseTask for this session on the main thread.
                    AppExecutors2.getMainThreadExecutor().execute(new PresenterCloseTask(PlaySession.this));

                    if (downloader != null) {
                        // && binds tighter than ||, so the download starts in APK mode when the
                        // package is not installed, or whenever resource mode is on.
                        if (StoragePaths.apkDownloadEnabled
                                && !ApkInstallDetector.isAppInstalled(context, getGamePackageName())
                                || StoragePaths.resDownloadEnabled) {
                            downloader.start();
                        }
                    }
                    // gameStarted makes game_play and the gamepad show happen once; time_sec
                    // counts from createTime, e.g. 95 400 ms later gives 95.
                    if (!gameStarted) {
                        int playTime = (int)((System.currentTimeMillis() - createTime)/ 1000);
                        Bundle bundle = new Bundle();
                        bundle.putInt("time_sec", playTime);
                        EventTrack.event("game_play",  bundle);

                        gamePad.showGamePad();
                        gameStarted = true;
                    }
                    // Reset on every 2040, so reportExit measures from the latest showing.
                    playStartTime = System.currentTimeMillis();

                    // Client area details from the player go to analytics only when analytics is
                    // available.
                    Bundle bundle = lightPlay.getClientAreaInfo();
                    String isp = bundle.getString("client_isp");
                    String city = bundle.getString("client_city");
                    String country = bundle.getString("client_country");
                    String province = bundle.getString("client_province");
                    String address = bundle.getString("client_address");
                    if (AnalyticsWrapper.isAnalyticsAvailable()) {
                        YiKeAnalytics.setClientAreaInfo(isp, city, country, province, address);
                    }
                    break;
                }

                case 2004: {
                    // Status 2004 stops any download.
                    if (downloader != null) {
                        downloader.stop();
                    }
                    break;
                }

                case 2007:
                case 2022: {
                    // Both codes report the exit, and reportExit's guard keeps it to one event.
                    reportExit();
                    break;
                }

                case 2025: {
                    // Needs showInputMethod and a usable activity; it opens an InputChannel, then
                    // toggles the soft keyboard 200 ms later.
                    if (showInputMethod) {
                        Activity activity = activityRef.get();
                        if (SystemUtils.isActivityAvailable(activity)) {
                            InputChannel inputChannel = new InputChannel(activity);
                            inputChannel.show();
                            AppExecutors2.getMainThreadExecutor().mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager imm = (InputMethodManager)context.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }, 200);
                        }
                    }
                    break;
                }

                case 2002: {
                    EventTrack.event("game_queue_start");
                    queueStartTime = System.currentTimeMillis();
                    break;
                }
                case 2056: {
                    long queueTime = 0;
                    // Without an earlier 2002, queueStartTime is 0 and the time stays 0; e.g. 150
                    // 000 ms gives time_min 2 by integer division.
                    if (queueStartTime > 0) {
                        queueTime = System.currentTimeMillis() - queueStartTime;
                    }

                    Bundle params = new Bundle();
                    params.putInt("time_min", (int)((queueTime/1000)/60));
                    EventTrack.event("game_queue_finished",  params);
                    break;
                }

                // param1 and param2 go to the downloader's reportRtt and are also stored as video
                // width and height; the downloader must be a BaseDownloader for the cast.
                case 2111: {
                    if (downloader != null) {
                        ((BaseDownloader)downloader).reportRtt(param1, param2);
                    }
                    videoWidth = param1;
                    videoHeight = param2;
                    break;
                }
                case 2095: {
                    forceExited = true;
                    break;
                }
            }
        }

        @Override
        public void onStatusEx(int statusCode, int param1, String msg) {
            YikeLog.debug("CallbackHelper",
                    "lpOnStatusEx: statusCode = " + statusCode + ", reportCode = " + param1 + ", params = " + msg);
            Bundle bundle = new Bundle();
            // Only 2008 is handled: rank, total and ewtime come from JSON, each 0 when missing; on
            // bad JSON the empty Bundle is still dispatched.
            if (statusCode == 2008) {
                try {
                    JSONObject object = new JSONObject(msg);
                    bundle.putInt("rank", object.optInt("rank"));
                    bundle.putInt("total", object.optInt("total"));
                    bundle.putInt("ewtime", object.optInt("ewtime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackHelper.dispatchStatus(statusCode, param1, false, bundle);
            }
        }


        @Override
        public void onPrepared() {
            // Starts playback into the host's play view once the player is prepared; host must be
            // a PlayViewBinder.
            lightPlay.startPlay(((PlayViewBinder) host).playView, activityRef.get());
        }

        @Override
        public void onRequest(final com.draletro.play.api.PermissionRequest request) {
            YikeLog.debug("", "PermissionRequest: " + Arrays.toString(request.getPermissions()));
            // Without a runtimeHandle the request is not answered; otherwise it is wrapped and
            // handed over on the main thread.
            if (runtimeHandle != null) {
                AppExecutors2.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        runtimeHandle.onPermissionRequest(new PermissionRequestAdapter(request));
                    }
                });
            }
        }
        @Override
        public void onReleased(int code, int reportCode, boolean isError, String msg) {
            // Release is logged and reported as a player error event.
            YikeLog.debug("", "onReleased: errorCode=" + code+", reportCode="+reportCode+", isSystemError=" + isError+", message="+msg);
            EventReportUtils.errorLightPlay(code, reportCode, msg);
        }
    }

    /**
     * Receives every status built here; the weak-net listener checks it for null before use.
     */
    public StatusDispatcher callbackHelper;
    /**
     * Time of status 2002 in ms; 0 until queueing starts.
     */
    public long queueStartTime;
    public DownloadTask downloader; //临时下载器
    public Bundle extras;
    public Context context;
    public RuntimeHandle runtimeHandle;
    public boolean forceExited;
    /**
     * Start of the latest play stretch, set on each 2040; the base for exit minutes.
     */
    public long playStartTime;
    public Timer timer;
    /**
     * Set on the first 2040; gates game_play, exit reporting and exitReason recording.
     */
    public boolean gameStarted;
    /**
     * Base for time_sec in the game_play event.
     */
    public long createTime;

    public PlayOrientation orientation;
    /**
     * Keeps reportExit to a single game_exit event.
     */
    public boolean exitReported;
    /**
     * Report code of the latest error after the game started, sent as the exit reason.
     */
    public int exitReason;
    public ApkInstallDetector packageChecker;
    public WeakReference<Activity> activityRef;
    /** The virtual gamepad over the render view; it shows when the game first shows (status 2040). */
    final IGamePadService gamePad = new GamePadServiceImpl();
    public boolean loading;
    public boolean initialized;
    /**
     * Enables the input channel on status 2025.
     */
    public boolean showInputMethod;
    public NetworkHandle networkHandle;
    /**
     * Set from status 2111's two params.
     */
    public int videoWidth;
    public int videoHeight;
    public WeakNetDetector runtimeConfig;
    public ILightPlay lightPlay;
    public int retryCount;
    public InitCallback initCallback;
    /**
     * Cast to GameSession wherever strategy, config or play params are read.
     */
    public WeakNetAware gameInfoSource;
    public SpeedAdjuster loadingView;
    public WeakNetObserver host;
    public boolean downloadInBackground;


    public PlaySession(WeakNetObserver host, WeakNetAware gameInfoSource) {
        this.host = host;
        this.gameInfoSource = gameInfoSource;

        // Hands this session to the host as its presenter.
        host.setPresenter(this);
    }


    /**
     * Runs on the main thread; only the first event with no downloader creates one, and later
     * events do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownEvent(ConfigChangedEvent event) {

        if (downloader == null) {
            // The factory can return null, so each branch checks it.
            downloader = DownloaderFactory.create(context, downloadListener);
            Bundle bundle;
            if (StoragePaths.apkDownloadEnabled && downloader != null) {
                GameSession gameSession = (GameSession) gameInfoSource;
                CloudConfig cloudConfig = gameSession.cloudConfig;
                bundle = extras;
                if (bundle != null && cloudConfig != null) {
                    boolean atOnceDownload;
                    // autoDownload is inverted: a missing key or true gives false, and false gives
                    // true.
                    if (!bundle.containsKey("autoDownload")) {
                        atOnceDownload = false;

                    } else {
                        atOnceDownload = !bundle.getBoolean("autoDownload");

                    }
                    downloader.startDownload(gameSession.getGameApk(), cloudConfig, atOnceDownload);

                    // In APK mode the download starts at once only if the package is not
                    // installed.
                    if (!ApkInstallDetector.isAppInstalled(context, getGamePackageName())) {
                        downloader.start();
                    }
                }

                // Install detection starts even when extras or cloudConfig is missing and no
                // download was set up.
                packageChecker = new ApkInstallDetector(context, packageCheckListener);
                String pkgName = getGamePackageName();
                packageChecker.startDetection(pkgName);
            } else if (StoragePaths.resDownloadEnabled && downloader != null) {
                GameSession gameSession = (GameSession) gameInfoSource;
                CloudConfig cloudConfig = gameSession.cloudConfig;
                bundle = extras;
                if (bundle != null && cloudConfig != null) {
                    boolean noAutoDownload;
                    if (!bundle.containsKey("autoDownload")) {
                        noAutoDownload = false;

                    } else {
                        noAutoDownload = !bundle.getBoolean("autoDownload");

                    }
                    downloader.startDownload(gameSession.getGameApk(), cloudConfig, noAutoDownload);
                    // Resource mode always starts the download once it is set up.
                    downloader.start();
                }
            }
        }
    }

    /**
     * Sends game_exit at most once and only after the start; minutes are truncated, e.g. 179 s
     * gives 2, and the reason goes both as an int and as text.
     */
    public final void reportExit() {
        if (gameStarted && !exitReported) {
            exitReported = true;
            int type = exitReason;
            int time = (int)((System.currentTimeMillis() - playStartTime) /1000/60);
            Bundle bundle = new Bundle();
            bundle.putInt("reason_int", type);
            bundle.putString("reason_string", String.valueOf(type));
            bundle.putInt("time_min",  time);
            EventTrack.event("game_exit",  bundle);
        }
    }

    /**
     * Returns null when cloudConfig, the game APK or its resource entry is missing.
     */
    public final String getGamePackageName() {
        GameSession gameSession = (GameSession) gameInfoSource;
        if (gameSession.cloudConfig != null &&gameSession.getGameApk() != null &&
                gameSession.getGameApk().getApkRes() != null) {
            return gameSession.getGameApk().getApkRes().getPackageName();
        }
        return null;
    }

    /**
     * A weak network seen by the detector is reported as status 2586 (network unstable).
     */
    public WeakNetDetector.WeakNetListener sessionListener = new WeakNetDetector.WeakNetListener() {
        @Override
        public void onWeakNet() {
            // With callbackHelper unset, the warning is dropped.
            if (callbackHelper != null) {
                callbackHelper.dispatchStatus(2586, 0, false, new Bundle());
            }
        }
    };

    /**
     * Ends the session: the exit of a started game is reported once, and the pad goes.
     */
    public void stopSession() {
        reportExit();
        gamePad.onDestroy();
    }


    /**
     * Records exitReason before passing each status to the outer listener unchanged.
     */
    public class StatusListenerWrapper implements OnStatusListener {
        public OnStatusListener listener;

        public StatusListenerWrapper(OnStatusListener listener) {
            this.listener = listener;
        }

        @Override
        public void onStatus(int statusCode, int reportCode, boolean isError, Bundle extras) {
            if (isError) {
        // 记录一下异常退出的原因
                if (gameStarted) { //游戏已经开始才算为异常退出
                    exitReason = reportCode;
                }
            }
            listener.onStatus(statusCode, reportCode, isError, extras);
        }
    }


    /**
     * 截屏结果回调的持有者，保证结果只回调一次
     */
    public static class CaptureCallbackHolder {
        /**
         * compareAndSet on this flag lets one deliver call through, even across threads; later
         * results are dropped.
         */
        public AtomicBoolean delivered = new AtomicBoolean(false);
        public TaskCallback<Bitmap> callback;
        public CaptureCallbackHolder(TaskCallback<Bitmap> callback) {
            this.callback = callback;
        }

        public void deliver(int code, Bitmap bitmap) {
            // With a null callback nothing is consumed, because the flag stays false.
            if (callback != null && delivered.compareAndSet(false, true)) {
                callback.onResult(code, bitmap);
            }
        }
    }

    // 显式更新拉流的窗口
    public void setRenderView(LightPlayView view) {
        // Does nothing until the player exists.
        if (lightPlay != null) {
            Activity activity = null;
            if (view != null) {
                Context context = view.getContext();
                // An Activity context replaces activityRef when it differs; otherwise the stored
                // activity is used if still usable, or null if not.
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    if (activity != activityRef.get()) {
                        activityRef = new WeakReference<>(activity);
                    }
                } else { // always set render target to lightplay
                    activity = activityRef.get();
                    if (!SystemUtils.isActivityAvailable(activity)) {
                        activity = null;
                    }
                }
            }
            // A null view clears the render target.
            if (view != null) {
                lightPlay.setRenderTarget(view, activity);
            } else {
                lightPlay.setRenderTarget(null, null);
            }
        }
    }
}
