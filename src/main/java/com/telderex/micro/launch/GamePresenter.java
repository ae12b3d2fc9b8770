/*
 * Turns status events from the game SDK into loading progress, dialogs, toasts and stored download
 * state on a game fragment, and starts the SDK once the app configuration has loaded. attach must
 * run first, because it supplies the context, messenger, loading-percent helper, sub-account
 * manager, upgrade manager and network observer that initGame and the listeners use. initGame
 * loads the app configuration and then applies, in order, the force-upgrade check, the redirect
 * check, the SDK setup, a cached per-account user id and the SDK init. After that, statusListener
 * handles each numbered status until destroy sets the destroyed flag. Download state passes
 * between status cases through shared-preference keys.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.R;
import com.telderex.micro.activities.WebViewActivity;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroEventDispatcher;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.entity.TipsType;
import com.telderex.micro.flag.GameFlags;
import com.telderex.micro.gamelaunch.AppConfigLoader;
import com.telderex.micro.gamelaunch.CancelClickListener;
import com.telderex.micro.gamelaunch.DismissListener;
import com.telderex.micro.gamelaunch.DownloadBackClickListener;
import com.telderex.micro.gamelaunch.DownloadBackClickListenerAlt;
import com.telderex.micro.gamelaunch.EmptyClickListener;
import com.telderex.micro.gamelaunch.LoadCallback;
import com.telderex.micro.gamelaunch.Marker;
import com.telderex.micro.gamelaunch.Notifier;
import com.telderex.micro.gamelaunch.CancelClickListener;
import com.telderex.micro.gamelaunch.RetryClickListener;
import com.telderex.micro.gamelaunch.RetryClickListener;
import com.telderex.micro.gamelaunch.WifiSettingsClickListener;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.message4.MessageHandler;
import com.telderex.micro.multi.MultiStateManager;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.runtime.DownloadStats;
import com.telderex.micro.runtime.GameSession;
import com.telderex.micro.subaccount.CurrentSnapshotSaver;
import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.AppExecutors;
import java.util.Base64;
import com.telderex.micro.tools.BundleUtil;
import com.telderex.micro.tools.ByteConvert;
import com.telderex.micro.tools.LoadingPercentUtil;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.NetworkObserver;
import com.telderex.micro.tools.NetworkUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.micro.upgrade.VersionUpgradeManager;
import com.telderex.micro.util.HexUtil;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnStatusListener;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.RuntimeHandle;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.SharedPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are public and are read or written directly by the fragment, the listeners and the
 * static setters below, so renaming or narrowing one means checking those users too.
 */
public class GamePresenter implements Marker {
    private static final String TAG = "GamePresenter";

    /**
     * Set by destroy and cleared at the start of initGame; while it is true, statusListener logs
     * and drops every status and applySessionTimeout does nothing.
     */
    public boolean destroyed;
    /**
     * Set to true only by status 2040; the default exit branch reads it to choose between a modal
     * message dialog and the host's own message display.
     */
    public boolean waitingForDownload;
    /**
     * Comes from the constructor or setAutoStart; when true, the config callback in initGame shows
     * the loading layout and version line right after starting the SDK.
     */
    public boolean autoStart;

    /**
     * Assigned only in attach, and cast to Activity in attach and initGame, so it must be an
     * Activity.
     */
    public Context context;
    /**
     * Typed as ConfigSource, but every use in this class casts it to GameDataSource, so passing
     * any other implementation fails with a ClassCastException.
     */
    public ConfigSource gameData;
    /**
     * Typed as Notifier, but the constructor and every handler cast it to GameFragment, so it must
     * be one.
     */
    public Notifier view;
    /**
     * Created in attach; initGame gives it the loaded app configuration before asking whether a
     * forced upgrade is needed.
     */
    public VersionUpgradeManager upgradeManager;
    /**
     * Created only when a forced upgrade is required; its dialog blocks the rest of game start-up.
     */
    public ForceUpgradeDialog forceUpgradeDialog;

    /**
     * Stays null until the config callback in initGame fetches it from GameSession; destroy checks
     * for null before releasing it.
     */
    public YiKe sdk;
    public NetworkObserver networkObserver;

    /**
     * Drives the simulated loading bar; statuses 2003 and 2004 start it, 2040 calls enter, and
     * onFinished and destroy stop it.
     */
    public LoadingPercentUtil loadingPercent;

    public MicroMessenger messenger;
    public MessageHandler messageListener;

    /**
     * Filled from the window display metrics when status 2001 arrives; both stay 0 before that.
     */
    public int displayWidth;
    public int displayHeight;

    /**
     * The shared sub-account manager taken in attach; it supplies the active sub account for the
     * user id, status 2058 and frame snapshots.
     */
    public SubAccountManager gameCache;

    /**
     * Single entry point for SDK status codes; each case handles its code and returns, and codes
     * without a case reach the default branch, which acts only when bExit is true.
     */
    public OnStatusListener statusListener = new OnStatusListener() {
        @Override
        public void onStatus(int statusCode, int serverCode, boolean bExit, Bundle extras) {
            // After destroy, late callbacks still arrive; returning here keeps them from touching
            // released SDK objects or a detached fragment.
            if (destroyed) {
                Log.e(TAG, "Destroyed!!! onStatus"
                        + ": statusCode = " + statusCode
                        + ", reportCode = " + serverCode
                        + ", bExit= " + bExit
                        + ", extras = " + BundleUtil.toPrintBundle(extras));
                return;
            } else {
                LogUtil.d(TAG, "OnStatusListener: statusCode = " + statusCode
                        + ", reportCode = " + serverCode
                        + ", bExit= " + bExit
                        + ", extras = " + BundleUtil.toPrintBundle(extras));
            }
            switch (statusCode) {
                // Shows the game-loading text and starts the progress animation; the text is also
                // logged through the host when it contains the queue keyword.
                case 2003: {
                    loadingPercent.start();
                    String initializing = context.getResources().getString(R.string.loading_text_loadgame);
                    GameFragment fragment = (GameFragment) view;
                    // Only text that contains the queue keyword string is logged as an event, the
                    // same check status 2008 uses.
                    if (initializing.contains(fragment.getString(R.string.queue_status_keyword))) {
                        fragment.gameHost.logEvent(initializing);
                    }
                    fragment.loadingText.setText(initializing);
                    return;
                }
                // Starts the progress animation without changing the loading text.
                case 2004:
                    loadingPercent.start();
                    return;
                // Records the current window size in pixels, for example 2400 by 1080, so that
                // later code can use it.
                case 2001: {
                    DisplayMetrics metrics = SystemUtils.getWindowDisplayMetrics(context);
                    displayHeight = metrics.heightPixels;
                    displayWidth = metrics.widthPixels;
                    LogUtil.d(TAG, "initWH mDisplayHeight: " + displayHeight + " mDisplayWidth: " + displayWidth);
                    return;
                }
                // Installed is checked before downloaded: an installed package gets the installed
                // dialog whatever download_state holds, and only then does the stored download
                // flag choose the next dialog.
                case 2016: {
                    // download_state holds "1" after status 2582 or 2590 and "0" while 2583
                    // progress events arrive; a missing value is whatever readValue returns, which
                    // is not "1".
                    boolean isDownloaded = SharePrefsUtil.readValue(context, "download_state").equals(String.valueOf(1));
                    if (SystemUtils.isApkInstalled(context, ((GameDataSource) gameData).getPackageName())) {
                        ((GameFragment) view).showInstalledDialog(((GameDataSource) gameData).getPackageName());
                        return;
                    }
                    if (isDownloaded) {
                        TipsType tipsType = ((GameDataSource) gameData).getTipsType();
                        // With one-install support the user sees the download-error dialog;
                        // otherwise the stored path is offered for install, with 1 standing in for
                        // each tip value when no TipsType exists.
                        if (GConfig.isSupportOneInstall()) {
                            ((GameFragment) view).showDownloadErrorDialog(tipsType == null ? 1 : tipsType.getPlayDownloaded());
                            return;
                        }
                        ((GameFragment) view).onDownloadState(SharePrefsUtil.readValue(context, "download_path"),
                                1, tipsType == null ? 1 : tipsType.getInstall());
                        return;
                    }
                    // The package is neither installed nor downloaded
                    GameFragment fragment = (GameFragment) view;
                    // Neither installed nor downloaded: a dialog offers quitting the game or
                    // continuing the download in the background, with the one-install wording
                    // chosen by GConfig.
                    VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
                    dialog.messageText = fragment.getString(GConfig.isSupportOneInstall()
                            ? R.string.alert_game_maintaining_one : R.string.alert_game_maintaining);
                    String quitText = fragment.getString(R.string.alert_btn_quitgame);
                    dialog.firstListener = new CancelClickListener(fragment);
                    dialog.firstText = quitText;
                    String backgroundText = fragment.getString(GConfig.isSupportOneInstall()
                            ? R.string.alert_btn_dl_bg_one : R.string.alert_btn_dl_bg);
                    dialog.secondListener = new DownloadBackClickListener(fragment);
                    dialog.secondText = backgroundText;
                    dialog.show();
                    return;
                }
                // Both codes show the message carried in extras with a single restart button wired
                // to RetryClickListener.
                case 2007:
                case 2022: {
                    String message = extras.getString("message");
                    GameFragment fragment = (GameFragment) view;
                    VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
                    dialog.messageText = message;
                    String restartText = fragment.getString(R.string.alert_btn_restart_game);
                    RetryClickListener listener = new RetryClickListener(fragment);
                    dialog.mainText = restartText;
                    dialog.neutralListener = listener;
                    dialog.show();
                    return;
                }
                // Marks the session as waiting for download, moves the loading bar on, saves a
                // frame snapshot, may warn about joining the download, and then resets the shared
                // multi state.
                case 2040: {
                    // This comes first so that a later exit status, in the default branch, shows a
                    // modal dialog instead of the host message.
                    setWaitingForDownload(GamePresenter.this, true);
                    loadingPercent.enter();
                    // The captured frame is cast to Bitmap and written by CurrentSnapshotSaver on
                    // the disk executor, which keeps the file write off the callback thread.
                    sdk.captureFrame(new TaskCallback() {
                        @Override
                        public void onResult(int code, Object result) {
                            Bitmap bitmap = (Bitmap) result;
                            AppExecutors.diskIO().execute(new CurrentSnapshotSaver(gameCache, bitmap));
                        }
                    });
                    boolean isDownloaded = SharePrefsUtil.readValue(context, "download_state").equals("1");
                    boolean isInstalled = SharePrefsUtil.readValue(context, "install_finished").equals(String.valueOf(true));
                    FeatureConfig config = ((GameDataSource) gameData).featureConfig;
                    // If the feature config or its tips type is missing, the join-download tip
                    // counts as off and no dialog is shown.
                    boolean isJoinTips = config != null && config.getTipsType() != null
                            ? ((GameDataSource) gameData).featureConfig.getTipsType().isJoinDownTips() : false;
                    // The tip appears only when the feature asks for it and the package is neither
                    // downloaded nor marked installed.
                    if (isJoinTips && !isDownloaded && !isInstalled) {
                        GameFragment frg = (GameFragment) view;
                        VrAlertDialog dialog = new VrAlertDialog(frg.getActivity());
                        // network type 1 is wifi
                        boolean isWifi = NetworkUtil.getNetworkTypeActive(frg.getActivity()) == 1;
                        if (isWifi) {
                            // On Wi-Fi the tip is shown only when GameFlags enables it, and then
                            // with a single OK button and no listener.
                            if (GameFlags.showWifiJoinTips) {
                                dialog.messageText = frg.getString(R.string.alert_join_down_tips_wifi);
                                dialog.mainText = frg.getString(R.string.alert_btn_ok);
                                dialog.neutralListener = null;
                                dialog.show();
                            }
                        } else {
                            // On a non-Wi-Fi network the dialog offers a switch to Wi-Fi settings
                            // or continuing the game; the continue button has no listener
                            // attached.
                            dialog.messageText = frg.getString(GConfig.isSupportOneInstall()
                                    ? R.string.alert_join_down_tips_mobile_one
                                    : R.string.alert_join_down_tips_mobile);
                            String btnText1 = frg.getString(R.string.alert_switch_wifi);
                            dialog.firstListener = new WifiSettingsClickListener(frg);
                            dialog.firstText = btnText1;
                            String btnText2 = frg.getString(R.string.alert_btn_continue_game);
                            dialog.secondListener = null;
                            dialog.secondText = btnText2;
                            dialog.show();
                        }
                    }
                    // The shared multi state is set to status 2 and loses its tag and id before
                    // the status is passed on to other listeners.
                    MultiStateManager.MultiState state = MultiStateManager.getInstance().state;
                    state.status = 2;
                    state.stateTag = null;
                    state.stateId = null;
                    MicroEventDispatcher.instance().dispatchGameStatus(statusCode, extras);
                    return;
                }
                // Stores the session uuid and flowId in shared prefs and on the active sub
                // account, then loads the feature config and shows the uuid as the user id.
                case 2058: {
                    // A missing key gives an empty string here, so an empty uuid or flowId is
                    // still stored and shown.
                    String uuid = extras.getString("uuid", "");
                    String flowId = extras.getString("flowId", "");
                    SharedPrefs.set("uuid", uuid);
                    SharedPrefs.set("flowId", flowId);
                    SubAccount account = gameCache.getActiveSubAccount();
                    if (account != null) {
                        account.uuid = uuid;
                        account.flowId = flowId;
                    }
                    // Runs after FeatureConfigLoader finishes: it hands the loaded feature config
                    // to the host and the fragment, and refreshes the floating button, which
                    // depends on that config.
                    LoadCallback featureCallback = new LoadCallback() {
                        @Override
                        public void onLoaded() {
                            FeatureConfig featureConfig = ((GameDataSource) gameData).featureConfig;
                            GameFragment fragment = (GameFragment) view;
                            fragment.gameHost.applyFeatureConfig(featureConfig);
                            fragment.featureConfig = featureConfig;
                            fragment.updateFabVisibility();
                        }
                    };
                    GameDataSource gData = (GameDataSource) gameData;
                    new FeatureConfigLoader(gData, featureCallback).start();
                    ((GameFragment) view).gameHost.showUserId(uuid);
                    MicroEventDispatcher.instance().dispatchGameStatus(statusCode, extras);
                    return;
                }
                // Hides the fragment's status text.
                case 2095:
                    ((GameFragment) view).statusText.setVisibility(View.GONE);
                    return;
                // Idle prompt: continue keeps playing through EmptyClickListener, quit goes
                // through CancelClickListener.
                case 2006: {
                    GameFragment gameFragmentIdle = (GameFragment) view;
                    VrAlertDialog dialog = new VrAlertDialog(gameFragmentIdle.getActivity());
                    dialog.messageText = gameFragmentIdle.getString(R.string.alert_idle);
                    String btnText1 = gameFragmentIdle.getString(R.string.alert_btn_continue);
                    dialog.secondListener = new EmptyClickListener(gameFragmentIdle);
                    dialog.secondText = btnText1;
                    String btnText2 = gameFragmentIdle.getString(R.string.alert_btn_quit);
                    dialog.firstListener = new CancelClickListener(gameFragmentIdle);
                    dialog.firstText = btnText2;
                    dialog.show();
                    return;
                }
                // Queue position: rank and total are put into the queue_status string, for example
                // rank 3 of 20, with 0 for either one when absent.
                case 2008: {
                    int rank = extras.getInt("rank", 0);
                    int total = extras.getInt("total", 0);
                    extras.getInt("ewtime", 0);
                    String text = context.getResources().getString(R.string.queue_status, rank, total);
                    GameFragment frgQueue = (GameFragment) view;
                    if (text.contains(frgQueue.getString(R.string.queue_status_keyword))) {
                        frgQueue.gameHost.logEvent(text);
                    }
                    frgQueue.loadingText.setText(text);
                    return;
                }
                // Returns without action, so this code never reaches the default exit handling.
                case 2010:
                    return;
                // The session is reset and the presenter destroyed before the dialog appears, so
                // any status arriving after this is dropped.
                case 2011: {
                    GameSession.reset();
                    destroy();
                    String awaitingExitMessage = context.getString(R.string.alert_no_left_time_quit);
                    ((GameFragment) view).showMessageDialog(awaitingExitMessage);
                    return;
                }
                // Same teardown as 2011, but the dialog offers a restart through
                // RetryClickListener instead of a plain message.
                case 2012: {
                    GameSession.reset();
                    destroy();
                    GameFragment gameFragmentForce = (GameFragment) view;
                    VrAlertDialog dialog = new VrAlertDialog(gameFragmentForce.getActivity());
                    dialog.messageText = gameFragmentForce.getString(R.string.alert_no_action_quit);
                    String restartText = gameFragmentForce.getString(R.string.alert_btn_restart_game);
                    RetryClickListener listener = new RetryClickListener(gameFragmentForce);
                    dialog.mainText = restartText;
                    dialog.neutralListener = listener;
                    dialog.show();
                    return;
                }
                // Disconnect and resume notices are long toasts on the fragment's activity.
                case 2052: {
                    String statusText = context.getString(R.string.game_status_disconnect);
                    Toast.makeText(((GameFragment) view).getActivity(), statusText, Toast.LENGTH_LONG).show();
                    return;
                }
                case 2053: {
                    String statusText = context.getString(R.string.game_status_resume);
                    Toast.makeText(((GameFragment) view).getActivity(), statusText, Toast.LENGTH_LONG).show();
                    return;
                }
                // Rotation 0 requests landscape and 1 requests portrait; other values leave the
                // orientation as it is, and nothing happens if the fragment has no activity.
                case 2054: {
                    int rotation = extras.getInt("rotation", 0);
                    Activity activity = ((GameFragment) view).getActivity();
                    if (activity != null) {
                        if (rotation == 0) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else if (rotation == 1) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    return;
                }
                // Returns without action, which keeps this code out of the default branch.
                case 2581:
                    return;
                // Download finished: the fragment gets the apk path and tip values, then
                // download_state becomes "1" and the path is stored, which later lets 2016 and
                // 2586 offer the downloaded file.
                case 2582: {
                    String downloadedDes = extras.getString("apkPath", "");
                    extras.getLong("takeTimeMs");
                    extras.getInt("averageSpeedKbps");
                    TipsType tipsType5 = ((GameDataSource) gameData).getTipsType();
                    ((GameFragment) view).onDownloadState(downloadedDes,
                            tipsType5 == null ? 1 : tipsType5.getPlayDownloaded(),
                            tipsType5 == null ? 1 : tipsType5.getInstall());
                    SharePrefsUtil.writeKeyValue(context, "download_state", String.valueOf(1));
                    SharePrefsUtil.writeKeyValue(context, "download_path", downloadedDes);
                    return;
                }
                // Download progress: the percentage text is shown or hidden according to
                // appConfig, the host gets the full numbers, and download_state is reset to "0".
                case 2583: {
                    float progressFloat = extras.getFloat("progress_float", 0.0F);
                    int speedInt = extras.getInt("speed_kbps");
                    long totalSizeLong = extras.getLong("total_size");
                    long curSizeLong = extras.getLong("current_size");
                    AppConfig appConfig = ((GameDataSource) gameData).appConfig;
                    // A null appConfig hides the percentage text, but it is still updated below.
                    boolean showProgress = appConfig != null ? appConfig.isShowDownloadProgress() : false;
                    GameFragment extFragment = (GameFragment) view;
                    if (showProgress) {
                        extFragment.progressText.setVisibility(View.VISIBLE);
                    } else {
                        extFragment.progressText.setVisibility(View.GONE);
                    }
                    // A float is joined as text, so 42.5 shows as "42.5%" and 42 shows as "42.0%".
                    extFragment.progressText.setText(progressFloat + "%");
                    extFragment.gameHost.reportProgress(progressFloat, speedInt, totalSizeLong, curSizeLong);
                    MicroEventDispatcher.instance().dispatchGameStatus(statusCode, extras);
                    SharePrefsUtil.writeKeyValue(context, "download_state", String.valueOf(0));
                    // The int cast drops the fraction, so 42.9 is kept as 42 in the restart info.
                    AppContextHolder.getRestartInfo().downloadProgress = (int) progressFloat;
                    return;
                }
                // Install finished: the flag is stored as "true", which lets 2040 skip its join
                // tip, and the installed dialog is shown for the reported package.
                case 2584: {
                    String pkName3 = extras.getString("packageName", "");
                    SharePrefsUtil.writeKeyValue(context, "install_finished", String.valueOf(true));
                    ((GameFragment) view).showInstalledDialog(pkName3);
                    return;
                }
                // Download failure: failCode 1003, 1007 and 1008 each have their own handling; any
                // other code shows the message and pauses the download.
                case 2585: {
                    int failCode = extras.getInt("failCode", 0);
                    boolean forceFinish = extras.getBoolean("forceFinish", false);
                    // Not enough storage: available and needed sizes are read from the JSON
                    // message and formatted into the alert text.
                    if (failCode == 1003) {
                        String storageMsg;
                        try {
                            JSONObject object = new JSONObject(extras.getString("message"));
                            object.optLong("totalStorage");
                            long availableStorage = object.optLong("availableStorage");
                            object.optLong("contentLength");
                            object.optLong("downloadedLength");
                            long needLength = object.optLong("needLength");
                            String availableText = SystemUtils.formatFileSize(availableStorage);
                            String needText = SystemUtils.formatFileSize(needLength);
                            storageMsg = context.getString(R.string.alert_storage_not_enough, availableText, needText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            storageMsg = null;
                        }
                        // If the message was not valid JSON, storageMsg stays null and no dialog
                        // is shown.
                        if (!TextUtils.isEmpty(storageMsg)) {
                            GameFragment fragment = (GameFragment) view;
                            VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
                            dialog.messageText = storageMsg;
                            dialog.mainText = fragment.getString(forceFinish
                                    ? R.string.alert_btn_quit
                                    : R.string.alert_btn_iknow);
                            dialog.neutralListener = null;
                            // The button reads quit when forceFinish is set, and DismissListener
                            // gets the same flag to act on when the dialog closes.
                            dialog.dismissListener = new DismissListener(fragment, forceFinish);
                            dialog.show();
                        }
                        return;
                    }
                    // The host restarts the download with the needed size taken from extras.
                    if (failCode == 1007) {
                        String needSize = extras.getString("needSize");
                        ((GameFragment) view).gameHost.startDownload(needSize);
                        return;
                    }
                    // Sizes come from the JSON message and go to the host's saveSetting; a JSON
                    // error only prints the stack trace.
                    if (failCode == 1008) {
                        try {
                            JSONObject object = new JSONObject(extras.getString("message"));
                            String availableSize = object.optString("availableSize");
                            String needSize = object.optString("needSize");
                            ((GameFragment) view).gameHost.saveSetting(availableSize, needSize);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Any other fail code: the message, if any, shows as a toast and the host
                    // marks the download paused.
                    String errorMsg = extras.getString("message");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    ((GameFragment) view).gameHost.setDownloadPaused(true);
                    return;
                }
                // Same installed-then-downloaded order as 2016, but the second value passed to
                // onDownloadState is the tip's play-downloaded value and not a fixed 1.
                case 2586: {
                    boolean isDownloaded1 = SharePrefsUtil.readValue(context, "download_state").equals(String.valueOf(1));
                    if (SystemUtils.isApkInstalled(context, ((GameDataSource) gameData).getPackageName())) {
                        ((GameFragment) view).showInstalledDialog(((GameDataSource) gameData).getPackageName());
                        return;
                    }
                    if (isDownloaded1) {
                        TipsType tipsType4 = ((GameDataSource) gameData).getTipsType();
                        if (GConfig.isSupportOneInstall()) {
                            ((GameFragment) view).showDownloadErrorDialog(tipsType4 == null ? 1 : tipsType4.getPlayDownloaded());
                            return;
                        }
                        ((GameFragment) view).onDownloadState(SharePrefsUtil.readValue(context, "download_path"),
                                tipsType4 == null ? 1 : tipsType4.getPlayDownloaded(),
                                tipsType4 == null ? 1 : tipsType4.getInstall());
                        return;
                    }
                    GameFragment fragment = (GameFragment) view;
                    // The dialog is created once and reused
                    if (fragment.primaryDialog == null) {
                        VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
                        dialog.messageText = fragment.getString(GConfig.isSupportOneInstall()
                                ? R.string.alert_network_unstable_one
                                : R.string.alert_network_unstable);
                        String butString1 = fragment.getString(R.string.alert_btn_continue);
                        dialog.firstListener = null;
                        dialog.firstText = butString1;
                        String butString2 = fragment.getString(R.string.alert_btn_dl_bg);
                        dialog.secondListener = new DownloadBackClickListenerAlt(fragment);
                        dialog.secondText = butString2;
                        fragment.primaryDialog = dialog;
                    }
                    // Checking isShowing keeps repeated 2586 events from showing the same dialog
                    // again while it is open.
                    if (!fragment.primaryDialog.dialog.isShowing()) {
                        fragment.primaryDialog.show();
                    }
                    return;
                }
                // Stream statistics: these are shown in the info line only when netConnected is
                // false, and are stored in the restart info in every case.
                case 2587: {
                    final int kbps = extras.getInt("kbps");
                    final int lossRate = extras.getInt("lossRate");
                    final int rtt = extras.getInt("rtt");
                    final int fps = extras.getInt("fps");
                    // kbps is turned into megabytes per second as kbps / 8 / 1000, so 16000 kbps
                    // becomes 2.0 and is shown as "2.00MB/S".
                    float speed = kbps / 8.0f / 1000;
                    GameFragment fragment = (GameFragment) view;
                    if (!fragment.netConnected) {
                        fragment.streamInfoText.setVisibility(View.VISIBLE);
                        String rttString = rtt + "ms";
                        String lossRateString = lossRate + "%";
                        String speedString = String.format(Locale.CHINA, "%.2f", speed) + "MB/S";
                        String.valueOf(fps);
                        StringBuilder builder = new StringBuilder()
                                .append(fragment.getString(R.string.stream_info_rtt)).append(":  ");
                        // Each offset is taken after a label and its colon is appended, so the
                        // color spans below cover just the value text and not the label.
                        int start = builder.length();
                        builder.append(rttString).append("    ")
                                .append(fragment.getString(R.string.stream_info_loss)).append(":  ");
                        int start1 = builder.length();
                        builder.append(lossRateString).append("    ")
                                .append(fragment.getString(R.string.stream_info_speed)).append(":  ");
                        int start2 = builder.length();
                        builder.append(speedString);
                        SpannableString msg = new SpannableString(builder.toString());
                        // A round-trip time over 100 ms turns its value red, and so does a loss
                        // rate over 3 percent; the speed always uses the normal stream color.
                        int color = rtt > 100 ? 0xffff0000 :
                                fragment.getResources().getColor(R.color.stream_info_text_color);
                        msg.setSpan(new ForegroundColorSpan(color), start,
                                start + rttString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        color = lossRate > 3 ? 0xffff0000 :
                                fragment.getResources().getColor(R.color.stream_info_text_color);
                        msg.setSpan(new ForegroundColorSpan(color), start1,
                                start1 + lossRateString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        msg.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.stream_info_text_color)), start2, start2 + speedString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        fragment.streamInfoText.setText(msg);
                    }
                    // The latest kbps, rtt and loss rate are kept in the shared restart info
                    // whether or not the text was shown.
                    DownloadStats stats = AppContextHolder.getRestartInfo();
                    stats.kbps = kbps;
                    stats.rtt = rtt;
                    stats.lossRate = lossRate;
                    return;
                }
                // A message dialog reports weak hardware.
                case 2588: {
                    String hardwareMsg = context.getString(R.string.alert_init_hardware_weak);
                    ((GameFragment) view).showMessageDialog(hardwareMsg);
                    return;
                }
                // Shows the download-error dialog and marks the download as complete by writing
                // "1".
                case 2590: {
                    TipsType tipsType3 = ((GameDataSource) gameData).getTipsType();
                    ((GameFragment) view).showDownloadErrorDialog(tipsType3 == null ? 1 : tipsType3.getPlayDownloaded());
                    SharePrefsUtil.writeKeyValue(context, "download_state", String.valueOf(1));
                    return;
                }
                // The extras null check means this branch does nothing without extras; otherwise
                // the host shows the not-started download message, using the one-install wording
                // when GConfig supports it.
                case 2591:
                    if (extras != null) {
                        extras.getString("message");
                        String downMsg = context.getString(GConfig.isSupportOneInstall()
                                ? R.string.download_progress_unstart_one
                                : R.string.download_progress_unstart);
                        ((GameFragment) view).gameHost.showUpgradeDialog(downMsg);
                    }
                    return;
                // Pauses the host's download display unless download_state says the download
                // already finished.
                case 2592:
                    if (!SharePrefsUtil.readValue(context, "download_state").equals("1")) {
                        ((GameFragment) view).gameHost.setDownloadPaused(true);
                    }
                    return;
                // Resumes the host's download display, with the same finished-download guard as
                // 2592.
                case 2593:
                    if (!SharePrefsUtil.readValue(context, "download_state").equals("1")) {
                        ((GameFragment) view).gameHost.setDownloadPaused(false);
                    }
                    return;
                // The download info text is set only in debug builds and only when msg is not
                // empty.
                case 2594: {
                    String msg1 = extras.getString("msg");
                    GameFragment frgPM = (GameFragment) view;
                    if (GConfig.isDebug() && !TextUtils.isEmpty(msg1)) {
                        frgPM.downloadInfoText.setText(msg1);
                    }
                    return;
                }
                // Passes speed and sizes straight to the host, with 0 for any missing key.
                case 2595: {
                    int speedKbps = extras.getInt("speed_kbps");
                    long totalSize = extras.getLong("total_size");
                    long currentSize = extras.getLong("current_size");
                    ((GameFragment) view).gameHost.updateDownloadSpeed(speedKbps, totalSize, currentSize);
                    return;
                }
                // An unhandled code ends the session only when bExit is true; the text joins the
                // message and both codes, so message "x" with codes 3001 and 17 becomes "x,
                // 3001-17".
                default:
                    if (bExit) {
                        GameSession.reset();
                        destroy();
                        String errorMsg = extras.getString("message") + ", " + statusCode + "-" + serverCode;
                        // Before status 2040 the host shows the message; once the game is waiting
                        // for download, a modal dialog is used instead.
                        if (!waitingForDownload) {
                            ((GameFragment) view).gameHost.showMessage(errorMsg);
                        } else {
                            ((GameFragment) view).showMessageDialog(errorMsg);
                        }
                    }
                    return;
            }
        }
    };

    /**
     * Registers this presenter on the fragment right away, so view must be a GameFragment; attach
     * still has to be called before initGame.
     */
    public GamePresenter(Notifier view, ConfigSource data, boolean autoStart) {
        this.view = view;
        ((GameFragment) view).setPresenter(this);
        this.gameData = data;
        this.autoStart = autoStart;
    }

    /**
     * Clears the destroyed flag and loads the app configuration asynchronously; the callback does
     * the rest of start-up, so attach must already have set context, gameCache and upgradeManager.
     */
    public void initGame() {
        destroyed = false;
        LoadCallback configCallback = new LoadCallback() {
            @Override
            public void onLoaded() {
                // The load can finish after the activity has gone, and in that case the callback
                // stops here without touching the UI.
                if (!ActivityUtils.isActivityAvailable((Activity) context)) {
                    return;
                }
                AppConfig appConfig = ((GameDataSource) gameData).appConfig;
                String signature = null;
                // A missing configuration shows the network-unavailable alert and records an
                // app_error event with code 202 and a null message.
                if (appConfig == null) {
                    String error = context.getString(R.string.alert_init_network_unavailable);
                    ((GameFragment) view).showMessageDialog(error);
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", 202);
                    bundle.putString("message", null);
                    EventTrack.event("app_error", bundle);
                    return;
                }
                upgradeManager.setAppConfig(appConfig);
                // A required upgrade shows the blocking dialog, only when its activity is neither
                // destroyed nor finishing and the dialog is not already open, and start-up stops.
                if (upgradeManager.isNeedForceUpgrade()) {
                    forceUpgradeDialog = new ForceUpgradeDialog(context);
                    ForceUpgradeDialog upgradeDialog = forceUpgradeDialog;
                    upgradeDialog.host = new UpgradeCallback((GameUpgradeCallback) upgradeListener);
                    if (!((Activity) upgradeDialog.context).isDestroyed()
                            && !((Activity) upgradeDialog.context).isFinishing()
                            && !upgradeDialog.dialog.isShowing()) {
                        upgradeDialog.dialog.show();
                    }
                    return;
                }
                // An enabled redirect opens its URL in WebViewActivity and finishes this activity
                // without starting the SDK.
                if (appConfig.getRedirect() != null && appConfig.getRedirect().isEnabled()) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.setData(Uri.parse(appConfig.getRedirect().getUrl()));
                    intent.putExtra("isTwoBack", true);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    return;
                }
                sdk = GameSession.getYiKe(context);
                // Micro type 1 turns on resource download only, 2 turns on package download only,
                // and any other value turns both off.
                if (GConfig.getMicroType() == 1) {
                    sdk.setResDownloadEnable(true);
                    sdk.enableDownload(false);
                } else if (GConfig.getMicroType() == 2) {
                    sdk.setResDownloadEnable(false);
                    sdk.enableDownload(true);
                } else {
                    sdk.setResDownloadEnable(false);
                    sdk.enableDownload(false);
                }
                Bundle initBundle = new Bundle();
                initBundle.putString("gid", GConfig.getGID());
                initBundle.putString("appId", GConfig.getAppId());
                initBundle.putString("accessKey", GConfig.getAccessKey());
                initBundle.putString("accessKeySecret", GConfig.getAccessKeySecret());
                initBundle.putString("bizId", GConfig.getBizId());
                // The user id is generated once per device, namespace and sub account, then cached
                SubAccountManager manager = gameCache;
                SubAccount account = manager.getActiveSubAccount();
                // With no active sub account the id part is 0, so all such sessions on a device
                // share one cached user id.
                int accountId = account != null ? account.accountId : 0;
                String userKey = Settings.System.getString(manager.context.getContentResolver(), "android_id")
                        + "_" + manager.accountLabel + "_" + accountId;
                String appUserId = SharePrefsUtil.readValue(manager.context, userKey);
                // A new id is generated only when nothing is stored under userKey; after that the
                // stored value is reused.
                if (TextUtils.isEmpty(appUserId)) {
                    // The raw id joins the key, the current time in milliseconds, the game id and
                    // 8 random characters, with ":00" at the end.
                    String rawId = userKey + ":" + System.currentTimeMillis() + ":" + GConfig.getGID() + ":"
                            + SystemUtils.createRandomText(8) + ":00";
                    byte[] swapped = ByteConvert.swapHighLow(rawId.getBytes());
                    try {
                        // The MD5 digest has 16 bytes, which give 32 hex characters; substring(8,
                        // 24) keeps the middle 16 as the signature.
                        signature = HexUtil.toHexString(MessageDigest.getInstance("MD5").digest(swapped)).toLowerCase()
                                .substring(8, 24);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    String signedId = rawId + ":" + signature;
                    // The raw id and its signature are Base64 encoded together and stored under
                    // userKey, so later launches send the same appUserId.
                    appUserId = Base64.getEncoder().encodeToString(signedId.getBytes()).trim();
                    SharePrefsUtil.writeKeyValue(manager.context, userKey, appUserId);
                }
                initBundle.putString("appUserId", appUserId);
                // GameInitCallback receives this presenter and the loaded configuration and takes
                // over once the SDK has initialised.
                sdk.init(context, initBundle, new GameInitCallback(GamePresenter.this, appConfig));
                if (autoStart) {
                    GameFragment fragment = (GameFragment) view;
                    fragment.loadingLayout.setVisibility(View.VISIBLE);
                    fragment.loadingText.setText(R.string.loading_text_loadgame);
                    // With app version "3.1" the line reads "version: 3.1_" followed by the two
                    // SDK version properties joined by "_"; an empty app version drops that part
                    // and its underscore.
                    StringBuilder sb = new StringBuilder();
                    sb.append("version: ");
                    String appVersion = SystemUtils.getVersionName(fragment.getActivity());
                    if (!TextUtils.isEmpty(appVersion)) {
                        sb.append(appVersion);
                        sb.append("_");
                    }
                    sb.append(YiKeProperties.getString("yike_sdk_version")).append("_")
                            .append(YiKeProperties.getString("lpsdk_version"));
                    fragment.loadingVersion.setText(sb.toString());
                }
            }
        };
        // The loader runs configCallback once it has finished, as the other loader in
        // statusListener does.
        GameDataSource dataSource = (GameDataSource) gameData;
        new AppConfigLoader(dataSource, configCallback).start();
    }

    /**
     * Type 2 counts as mobile and shows a tip suggesting Wi-Fi; type 1 counts as wifi and anything
     * else as unavailable, and the result is passed to event tracking.
     */
    public NetworkObserver.NetworkChangeListener networkListener = new NetworkObserver.NetworkChangeListener() {
        @Override
        public void onNetworkChanged(int type) {
            String netType;
            if (type == 2) {
                Toast.makeText(context, R.string.network_suggest_wifi, Toast.LENGTH_LONG).show();
                netType = "mobile";
            } else {
                netType = type == 1 ? "wifi" : "unavailable";
            }
            EventTrack.setNetworkType(netType);
        }
    };

    /**
     * Moves the fragment's progress bar on each update; the percentage text changes only when
     * heightSpeed is true.
     */
    public LoadingPercentUtil.PercentListener percentListener = new LoadingPercentUtil.PercentListener() {
        @Override
        public void onPercentUpdate(int percent, boolean heightSpeed) {
            GameFragment gameFragment = (GameFragment) view;
            gameFragment.loadingProgress.setProgress(percent);
            if (heightSpeed) {
                gameFragment.percentText.setText(percent + "%");
            }
        }

        @Override
        public void onFinished() {
            loadingPercent.stop();
            GameFragment gameFragment = (GameFragment) view;
            gameFragment.loadingLayout.setVisibility(View.GONE);
            gameFragment.fabEnabled = true;
            gameFragment.updateFabVisibility();
            gameFragment.gameHost.release();
            int cutout = YiKeProperties.getInt("cutoutHeight");
            // The stream info text is moved below the cutout only in portrait and only when the
            // stored cutout height is not zero.
            if (cutout != 0 && gameFragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) gameFragment.streamInfoText.getLayoutParams();
                layoutParams.topMargin = cutout;
            }
        }
    };

    /**
     * Uses the same seconds for all three timeout arguments and skips the call once the presenter
     * is destroyed.
     */
    public void applySessionTimeout(int seconds) {
        if (destroyed) {
            return;
        }
        sdk.setSessionTimeout(seconds, seconds, seconds);
    }

    /**
     * initGame casts this field back to GameUpgradeCallback when it builds the force-upgrade
     * dialog's host, so its type must not change.
     */
    public VersionUpgradeManager.UpgradeCallback upgradeListener = new GameUpgradeCallback(this);

    /**
     * The upgrade manager's callback; the manager reaches the presenter, its context and its
     * force-upgrade dialog through it.
     */
    public static class GameUpgradeCallback implements VersionUpgradeManager.UpgradeCallback {
        public final GamePresenter presenter;

        public GameUpgradeCallback(GamePresenter presenter) {
            this.presenter = presenter;
        }

        public GamePresenter getUpPresenter() {
            return presenter;
        }
    }

    /**
     * Each SDK permission request is queued on the fragment and then asked of the system with
     * request code 10001; before API 23 it is only queued.
     */
    public RuntimeHandle runtimeHandle = new RuntimeHandle() {
        @Override
        public void onPermissionRequest(PermissionRequest permissionRequest) {
            GameFragment gameFragment = (GameFragment) view;
            LogUtil.d("GameFragment", "requestPermission: " + Arrays.toString(permissionRequest.getPermissions()));
            gameFragment.pendingPermissionRequests.add(permissionRequest);
            if (Build.VERSION.SDK_INT >= 23) {
                gameFragment.requestPermissions(permissionRequest.getPermissions(), 10001);
            }
        }
    };

    /**
     * The flag is set first so that statusListener ignores callbacks fired while resources are
     * released; every step checks for null because attach or initGame may not have run.
     */
    public void destroy() {
        Log.d("zero", "GamePresenter destroy");
        destroyed = true;
        if (sdk != null) {
            sdk.release();
        }
        if (messenger != null) {
            // The listener is removed before release, so the shared messenger no longer points at
            // this presenter's handler.
            messenger.removeMessageListener(messageListener);
            messenger.release();
        }
        if (loadingPercent != null) {
            loadingPercent.stop();
        }
        if (networkObserver != null) {
            networkObserver.unObserve();
        }
    }

    /**
     * Both static setters write the field and return the value passed in, so callers can use the
     * result directly.
     */
    public static boolean setAutoStart(GamePresenter presenter, boolean autoStart) {
        presenter.autoStart = autoStart;
        return autoStart;
    }

    public static boolean setWaitingForDownload(GamePresenter presenter, boolean value) {
        presenter.waitingForDownload = value;
        return value;
    }

    /**
     * Must run before initGame and before any status arrives, because it creates the helpers they
     * rely on; the context is cast to Activity for the message handler.
     */
    public void attach(Context context) {
        this.context = context;
        messenger = MicroMessenger.getInstance();
        messageListener = new MessageHandler((Activity) this.context);
        messenger.addMessageListener(messageListener);
        loadingPercent = new LoadingPercentUtil();
        loadingPercent.setPercentListener(percentListener);
        gameCache = SubAccountManager.getInstance();
        upgradeManager = new VersionUpgradeManager(this.context);
        networkObserver = new NetworkObserver(this.context);
        networkObserver.setNetworkChangeListener(networkListener);
        // Network changes are observed from here until destroy calls unObserve.
        networkObserver.observe();
    }
}
