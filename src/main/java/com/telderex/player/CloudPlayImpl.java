/*
 * Implements the client-side cloud game API by forwarding each call to one PlaySession kept in
 * presenter, next to a PlayViewBinder kept in view. init creates both and must run before the
 * other methods. It checks connectivity, creates and initializes the streaming instance, the
 * download and install helpers, a repeating real-time info timer and a network handle, and reports
 * the outcome through the InitCallback. start, pause, resume and the setters mostly do nothing
 * while the session's lightPlay is null, and release tears the session's resources down. Most
 * methods first check whether the process runs inside the cloud, then either return early or throw
 * IllegalStateException.
 */
package com.telderex.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.growingio.android.sdk.collection.GrowingIO;
import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.PlayBitRate;
import com.telderex.base.YiKeApp;
import com.telderex.micro.analytics.AnalyticsWrapper;
import com.telderex.micro.analytics.GrowingWrapper;
import com.telderex.micro.apkinstall.ApkInstallDetector;
import com.telderex.micro.callback.DownloadTask;
import com.telderex.micro.download.DownloaderManager;
import com.telderex.micro.download.Downloader;
import com.telderex.micro.download2.DownloaderFactory;
import com.telderex.micro.play.CaptureFailTask;
import com.telderex.micro.play.ConfigLoadTask;
import com.telderex.micro.play.LaunchParams;
import com.telderex.micro.play.ForceQuitListener;
import com.telderex.micro.play.FrameCaptureCallback;
import com.telderex.micro.play.GameSession;
import com.telderex.micro.play.PlaySession;
import com.telderex.micro.play.PlayViewBinder;
import com.telderex.micro.play.RealTimeInfoTask;
import com.telderex.micro.play.RestartGameCallback;
import com.telderex.micro.play.RtParams;
import com.telderex.micro.play.StatusDispatcher;
import com.telderex.micro.play.WeakNetDetector;
import com.telderex.micro.play.WeakNetObserver;
import com.telderex.micro.play.WeakNetSink;
import com.telderex.micro.storage.StoragePaths;
import com.telderex.micro.util.AppExecutors2;
import com.telderex.micro.util.BundleDumper;
import com.telderex.micro.util.YikeLog;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.InitCallback;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.RuntimeHandle;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.speed.SpeedAdjuster;
import com.telderex.utils.EventReportUtils;
import com.telderex.utils.NetworkHandle;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudPlayImpl implements YiKe {
    /**
     * Presenter of the client side
     */
    public WeakNetSink presenter;
    /**
     * View of the client side
     */
    public WeakNetObserver view;

    /**
     * Captures the current frame of the cloud game.
     *
     * @param callback receives the captured frame
     */
    @Override
    public void captureFrame(TaskCallback<Bitmap> callback) {
        // Frame capture is client-only, so the cloud check throws instead of returning quietly.
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        // presenter is assigned by init; until init has run on the client it is null and this
        // dereference fails.
        PlaySession session = (PlaySession) presenter;
        // Wrapping the callback in one holder lets the delayed fail task and the capture callback
        // both report to the same request.
        PlaySession.CaptureCallbackHolder request = new PlaySession.CaptureCallbackHolder(callback);
        if (session.lightPlay != null) {
            AppExecutors2.MainThreadExecutor mainThread = AppExecutors2.getMainThreadExecutor();
            CaptureFailTask failTask = new CaptureFailTask(request);
            // CaptureFailTask for this request is posted to the main thread's handler with a 200
            // ms delay before the capture is started.
            mainThread.mainHandler.postDelayed(failTask, 200);
            session.lightPlay.captureFrame(new FrameCaptureCallback(request));
        } else {
            // Without a streaming instance the request is answered at once with code 1 and no
            // bitmap.
            request.deliver(1, null);
        }
    }

    @Override
    public void enableDownload(boolean downloadEnable) {
        // Static flag that init reads when it decides whether to create the ApkInstallDetector, so
        // it only takes effect if set before init.
        StoragePaths.apkDownloadEnabled = downloadEnable;
    }

    /**
     * Initializes the cloud game SDK.
     *
     * @param extras       parameters needed for initialization
     * @param initCallback initialization callback
     */
    @Override
    public void init(Context context, Bundle extras, InitCallback initCallback) {
        // nothing to do when already running inside the cloud
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            // The callback is optional here and in the rest of init.
            if (initCallback != null) {
                initCallback.onResult(0, "");
            }
            return;
        }

        // Each init builds a fresh view binder and session and replaces the previous ones in the
        // view and presenter fields.
        PlayViewBinder viewBinder = (PlayViewBinder) (this.view = new PlayViewBinder());
        PlaySession session = new PlaySession(viewBinder, new GameSession());
        presenter = session;
        // The session receives EventBus events from here on; release unregisters it.
        EventBus.getDefault().register(session);
        Bundle loggedParams = extras;
        if (extras != null) {
            // keep the access key secret out of the log
            loggedParams = new Bundle(extras);
            loggedParams.remove("accessKeySecret");
        }
        YikeLog.debug("YiKeMVP_Presenter", "init, initParams: " + BundleDumper.dumpBundle(loggedParams));
        // Only an Activity is accepted. The session keeps the application context, and keeps the
        // Activity only through a weak reference.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("The InitParams is need to be a instance of Activity");
        }
        session.context = context.getApplicationContext();
        session.activityRef = new WeakReference<>((Activity) context);
        session.extras = extras;
        session.initCallback = initCallback;
        Context appContext = session.context;
        NetworkInfo activeNetworkInfo;
        boolean available;
        // The string is the value of Context.CONNECTIVITY_SERVICE. The network counts as
        // unavailable when there is no application context, no active network, or the active
        // network reports not available.
        if (appContext != null && (activeNetworkInfo = ((ConnectivityManager) appContext.getSystemService("connectivity"))
                .getActiveNetworkInfo()) != null) {
            available = activeNetworkInfo.isAvailable();
        } else {
            available = false;
        }
        if (!available) {
            InitCallback callback = session.initCallback;
            if (callback != null) {
                // Code 101 goes to the callback and a network error is reported, but no streaming
                // instance is created and initialized stays false.
                callback.onResult(101,
                        "\u4e91\u6e38\u620f\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
            }
            EventReportUtils.errorNetworkUnavailable();
        } else {
            // setOnStatusListener writes into this dispatcher, so it depends on init having
            // reached this branch.
            session.callbackHelper = new StatusDispatcher();
            (session.lightPlay = APIFactory.createILightPlay())
                    .debug_set("8DF20A61-298E-4696-A1ED-22C51E47CDCF2010", StoragePaths.playDebugEnabled, null, null, null);
            // A failure inside initSDK drops the play instance and reports the failure to the
            // callback, so no success is reported for an uninitialized instance.
            try {
                session.lightPlay.initSDK(session.context, extras);
            } catch (Exception e) {
                e.printStackTrace();
                session.lightPlay = null;
                if (initCallback != null) {
                    initCallback.onResult(-1, e.getMessage());
                }
                return;
            }
            // The flow id read back from the initialized instance is logged and set as an
            // analytics user property.
            String sdkFlowId = (String) session.lightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1051");
            YikeLog.debug("Statistics", "setSDKFlowId: " + sdkFlowId);
            AnalyticsWrapper.setUserProperty("sdk_flow_id", sdkFlowId);
            YiKeProperties.putString("lpsdk_version", session.lightPlay.getVersion());
            // The reported SDK version is the instance version with the prefix "2.40-"; for
            // example, an instance version of "1.0" gives "2.40-1.0".
            AnalyticsWrapper.setUserProperty("sdk_version", "2.40-" + session.lightPlay.getVersion());
            AnalyticsWrapper.setUserProperty("sdk_type", "Android");
            // The downloader is created on every successful init; resume, startDownload,
            // pauseDownload and downloadInBackground all drive it.
            session.downloader = DownloaderFactory.create(context, session.downloadListener);
            if (StoragePaths.apkDownloadEnabled) {
                // The install detector exists only when APK downloads were enabled before init,
                // and release cancels its poll timer.
                session.packageChecker = new ApkInstallDetector(session.context, session.packageCheckListener);
            }
            session.loadingView = new SpeedAdjuster(context);
            // pause every running download while the cloud game starts
            for (Downloader task : DownloaderManager.getInstance().downloaders.values()) {
                task.pause();
            }
            session.runtimeConfig = new WeakNetDetector(session.sessionListener);
            Context sessionContext = session.context;
            String accessKey = session.extras.getString("accessKey");
            // A missing or empty accessKey throws here, after the streaming instance is
            // initialized and before the callback hears anything.
            if (TextUtils.isEmpty(accessKey)) {
                throw new IllegalArgumentException("AccessKey can not be empty!");
            }
            // From here a Timer runs RealTimeInfoTask first after 10 ms and then every 1000 ms,
            // and the NetworkHandle is started; release cancels the timer and releases the handle.
            sessionContext.getApplicationContext();
            (session.timer = new Timer()).schedule(new RealTimeInfoTask(session), 10L, 1000L);
            (session.networkHandle = new NetworkHandle(session.context)).start();
            EventTrack.event("sdk_init");
            // quit the server session left over from the previous run
            String uuid = SharedPrefs.get("uuid");
            // The force quit runs only when both the uuid and the flowId stored in SharedPrefs are
            // non-empty.
            String flowId = SharedPrefs.get("flowId");
            YikeLog.debug("YiKeMVP_Presenter", "forceQuitServer uuid: " + uuid + " flowId: " + flowId);
            if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(flowId)) {
                // uuid and gid must be decimal integers. A non-numeric value, or a missing gid in
                // extras, makes Integer.parseInt throw NumberFormatException.
                int parsedUuid = Integer.parseInt(uuid);
                Bundle bundle = new Bundle();
                bundle.putInt("uuid", parsedUuid);
                bundle.putInt("gid", Integer.parseInt(session.extras.getString("gid")));
                bundle.putString("flowId", flowId);
                bundle.putString("appId", session.extras.getString("appId"));
                bundle.putString("bizId", session.extras.getString("bizId"));
                bundle.putString("accessKey", session.extras.getString("accessKey"));
                bundle.putString("accessKeySecret", session.extras.getString("accessKeySecret"));
                // init continues as soon as this call returns, and ForceQuitListener handles the
                // outcome.
                YiKeManager.forceQuitServer(bundle, new ForceQuitListener());
                // Both branches end the same way. Success is reported only when the session is not
                // yet initialized and a callback exists, so a null callback leaves initialized
                // false, and a repeated report on the same session is skipped.
                if (session.initialized || initCallback == null) {
                    return;
                }
            } else if (session.initialized || initCallback == null) {
                return;
            }
            session.initialized = true;
            // Success is reported with code 0 and an empty message, the same values the cloud-side
            // early return uses.
            initCallback.onResult(0, "");
        }
    }

    @Override
    public void setResDownloadEnable(boolean downloadEnable) {
        // Only stored in a static flag; nothing else in this class reads it.
        StoragePaths.resDownloadEnabled = downloadEnable;
    }

    /**
     * Starts the game.
     *
     * @param gid    game id
     * @param params parameters needed to start the game
     */
    @Override
    public void start(String gid, Bundle params) {
        // Starting a game is client-only, so the cloud check throws.
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "start: gid = " + gid + ", params = " + BundleDumper.dumpBundle(params));
        YikeLog.debug("Statistics", "setGioGid: " + gid);
        YikeLog.debug("GrowingConfig", "setGid: " + gid);
        // The gid is attached to GrowingIO as a people variable and as visitor JSON only when
        // GrowingWrapper reports the library available.
        if (GrowingWrapper.isGrowingAvailable()) {
            GrowingIO.getInstance().setPeopleVariable("gid", gid);
            JSONObject visitor = new JSONObject();
            try {
                visitor.put("gid", gid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GrowingIO.getInstance().setVisitor(visitor);
        }
        // params must not be null. A missing sdkConfigUrl is passed on as null.
        String sdkConfigUrl = params.getString("sdkConfigUrl");
        // LaunchParams carries the session, gid and params, and is the callback that
        // ConfigLoadTask reports to.
        LaunchParams configCallback = new LaunchParams(session, gid, params);
        GameSession repository = (GameSession) session.gameInfoSource;
        YikeLog.debug("DataSourceRepository", "loadCloudConfig, sdkConfigUrl:" + sdkConfigUrl);
        // start does nothing further after handing the URL and the callback to ConfigLoadTask.
        new ConfigLoadTask(repository, sdkConfigUrl, configCallback).execute();
    }

    public CloudPlayImpl(Context context) {
        // Every cloud check in this class reads YiKeApp.sContext, so construction has to happen
        // before any other call.
        YiKeApp.setContext(context);
    }

    @Override
    public void downloadInBackground() {
        PlaySession session = (PlaySession) presenter;
        // There is no cloud check. The flag also makes release keep the downloader alive.
        session.downloadInBackground = true;
        DownloadTask downloader = session.downloader;
        if (downloader != null) {
            downloader.resume();
        }
    }

    /**
     * Returns the real-time frame size of the stream.
     */
    @Override
    public Bundle getRTInfo() {
        PlaySession session = (PlaySession) presenter;
        Bundle bundle = new Bundle();
        ILightPlay lightPlay = session.lightPlay;
        if (lightPlay != null) {
            // The debug_get map is converted to RtParams, and only its frame width and height are
            // copied. With no instance the bundle is returned empty.
            RtParams rtParams = RtParams.fromMap((HashMap) lightPlay.debug_get("8DF20A61-298E-4696-A1ED-22C51E47CDCF1025"));
            bundle.putInt("frameWidth", rtParams.frameWidth);
            bundle.putInt("frameHeight", rtParams.frameHeight);
        }
        return bundle;
    }

    @Override
    public void onRequestDownNowComplete() {
        DownloadTask downloader = ((PlaySession) presenter).downloader;
        if (downloader != null) {
            // Forwarded only when init created a downloader.
            downloader.onRequestDownNowComplete();
        }
    }

    @Override
    public void pause() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "pause");
        ILightPlay lightPlay = session.lightPlay;
        if (lightPlay != null) {
            // pause stops only the stream; downloads keep running unless pauseDownload is called.
            lightPlay.onStop();
        }
    }

    @Override
    public void pauseDownload() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        DownloadTask downloader = ((PlaySession) presenter).downloader;
        if (downloader != null) {
            downloader.pause();
        }
    }

    @Override
    public void release() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "release");
        // Unregistering before teardown keeps EventBus from delivering events to a session that is
        // being stopped.
        EventBus.getDefault().unregister(session);
        session.stopSession();
        ILightPlay lightPlay = session.lightPlay;
        if (lightPlay != null) {
            lightPlay.release();
            // Clearing the field turns later stream calls such as pause, resume and the setters
            // into no-ops.
            session.lightPlay = null;
        }
        // a download that continues in the background is kept alive
        DownloadTask downloader = session.downloader;
        if (downloader != null && !session.downloadInBackground) {
            downloader.release();
            session.downloader = null;
        }
        Timer timer = session.timer;
        if (timer != null) {
            timer.cancel();
            session.timer = null;
        }
        ApkInstallDetector installDetector = session.packageChecker;
        if (installDetector != null) {
            // The detector's poll timer is cancelled here directly, and then the detector itself
            // is dropped.
            Timer detectorTimer = installDetector.pollTimer;
            if (detectorTimer != null) {
                detectorTimer.cancel();
                installDetector.pollTimer = null;
            }
            session.packageChecker = null;
        }
        NetworkHandle handle = session.networkHandle;
        if (handle != null) {
            // The network handle is released but the field keeps its reference.
            handle.release();
        }
    }

    @Override
    public void restartGame() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        ILightPlay lightPlay = ((PlaySession) presenter).lightPlay;
        if (lightPlay != null) {
            // Client-only like the other stream controls; with no streaming instance the call is
            // ignored.
            lightPlay.restartGame(new RestartGameCallback());
        }
    }

    @Override
    public void resume() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "resume");
        ILightPlay lightPlay = session.lightPlay;
        if (lightPlay != null) {
            // resume restarts the stream and also resumes the downloader, unlike pause, which
            // leaves downloads alone.
            lightPlay.onResume();
        }
        DownloadTask downloader = session.downloader;
        if (downloader != null) {
            downloader.resume();
        }
    }

    @Override
    public void setActiveState() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        ILightPlay lightPlay = ((PlaySession) presenter).lightPlay;
        if (lightPlay != null) {
            // The cloud check throws rather than returning, as in the other client-only stream
            // calls.
            lightPlay.setActiveState();
        }
    }

    @Override
    public void setAudioMute(boolean mute) {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        ILightPlay lightPlay = ((PlaySession) presenter).lightPlay;
        if (lightPlay != null) {
            // Ignored when no streaming instance exists.
            lightPlay.setAudioMute(mute);
        }
    }

    /**
     * Sets the status listener.
     *
     * @param onStatusListener status listener
     */
    @Override
    public void setOnStatusListener(OnStatusListener onStatusListener) {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "setOnStatusListener");
        // The listener is wrapped in the session's inner StatusListenerWrapper. callbackHelper is
        // created only when init found the network available, so a failed init leaves it null.
        session.callbackHelper.statusListener = session.new StatusListenerWrapper(onStatusListener);
    }

    /**
     * Sets the container that hosts the render view.
     *
     * @param container container, or null to detach the render view
     */
    @Override
    public void setRenderTarget(ViewGroup container) {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        PlayViewBinder viewBinder = (PlayViewBinder) this.view;
        if (container != null) {
            Context context = container.getContext();
            // Each non-null container gets a new LightPlayView that fills it, since -1 is
            // MATCH_PARENT for both dimensions.
            viewBinder.playView = new LightPlayView(context);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
            container.addView(viewBinder.playView, params);
            // The new view is handed to the binder's presenter, which becomes the session's render
            // view.
            WeakNetSink sink = viewBinder.presenter;
            LightPlayView playView = viewBinder.playView;
            ((PlaySession) sink).setRenderView(playView);
        } else {
            ((PlaySession) viewBinder.presenter).setRenderView(null);
            // For null, the session is told first and then the binder drops its view; the view is
            // not removed from any container here.
            viewBinder.playView = null;
        }
    }

    @Override
    public void setRuntimeHandle(RuntimeHandle handle) {
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "setRuntimeHandle");
        // Unlike most setters, this one has no cloud check and simply stores the handle on the
        // session.
        session.runtimeHandle = handle;
    }

    @Override
    public void setSessionTimeout(int heartbeatTimeout, int inactiveAlertTimeout, int inactiveQuitTimeout) {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            throw new IllegalStateException("must be called in Client for cloud play");
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter",
                "setSessionTimeout: heartbeatTimeout=" + heartbeatTimeout + ", inactiveAlertTimeout=" + inactiveAlertTimeout + ", inactiveQuitTimeout="
                + inactiveQuitTimeout);
        ILightPlay lightPlay = session.lightPlay;
        if (lightPlay != null) {
            // The three timeouts are passed through unchanged, with null as the last argument.
            lightPlay.setSessionTimeout(heartbeatTimeout, inactiveAlertTimeout, inactiveQuitTimeout, null);
        }
    }

    @Override
    public void setVideoLevel(int level) {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        PlaySession session = (PlaySession) presenter;
        YikeLog.debug("YiKeMVP_Presenter", "setVideoLevel");
        ILightPlay lightPlay = session.lightPlay;
        if (lightPlay != null) {
            // level is used as an index into PlayBitRate.values(); for example, 0 selects the
            // first constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
            lightPlay.setBitRateEnum(PlayBitRate.values()[level]);
        }
    }

    @Override
    public void startDownload() {
        if (SystemUtils.isRunningCloud(YiKeApp.sContext)) {
            return;
        }
        DownloadTask downloader = ((PlaySession) presenter).downloader;
        if (downloader != null) {
            // Same effect as the downloader part of resume, but the stream is not touched.
            downloader.resume();
        }
    }
}
