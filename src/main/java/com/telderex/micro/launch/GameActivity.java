/*
 * Hosts the game screen and acts as the LaunchController that the GamePresenter built in onCreate
 * drives. onCreate records start analytics and the launch count, prepares the SubAccountManager
 * singleton with its period checker, and wires up the fragment, presenter and float setting panel.
 * After that, the LaunchController callbacks update the panel's download progress bar, the
 * floating button's badge, percentage and water view, and the loading overlay used while switching
 * accounts. Account events reach profileObserver, which starts an account state, reloads the game
 * or force-quits server sessions. Leaving goes through quit, either directly or from
 * showFloatWindow, which moves rendering into a small overlay window first.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draletro.core.api.APIFactory;
import com.ralmevex.common.dialog.VrAlertDialog;
import com.ralmevex.common.dialog.VrBaseDialog;
import com.telderex.micro.R;
import com.telderex.micro.analytics.GrowingEventReporter;
import com.telderex.micro.analytics.GrowingWrapper;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.broadcast.YiKeBroadcastReceiver;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.operation.DeviceOperations;
import com.telderex.micro.entity.AdPage;
import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.entity.Setting;
import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.micro.floatwindow2.FloatMenu;
import com.telderex.micro.floatwindow2.FloatMenuBuilder;
import com.telderex.micro.floatwindow2.FloatMenuController;
import com.telderex.micro.floatwindow.FloatWindowManager;
import com.telderex.micro.floatwindow.GameFloatWindow;
import com.telderex.micro.floatwindow.FloatWindowOwner;
import com.telderex.micro.gamelaunch.ExitClickListener;
import com.telderex.micro.gamelaunch.ExitClickListenerAlt;
import com.telderex.micro.gamelaunch.ExitClickListenerSecond;
import com.telderex.micro.gamelaunch.FragmentInitializer;
import com.telderex.micro.gamelaunch.InstallClickListener;
import com.telderex.micro.gamelaunch.LaunchController;
import com.telderex.micro.gamelaunch.Marker;
import com.telderex.micro.gamelaunch.Notifier;
import com.telderex.micro.gamelaunch.OneInstallClickListener;
import com.telderex.micro.gamelaunch.SettingPrefs;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.multi.MultiOptionPanel;
import com.telderex.micro.multi.MultiStateManager;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.runtime.DownloadStats;
import com.telderex.micro.runtime.GameSession;
import com.telderex.micro.runtime.RuntimeInfoProvider;
import com.telderex.micro.subaccount.SnapshotWriter;
import com.telderex.micro.subaccount.SubAccount;
import com.telderex.micro.subaccount.SubAccountManager;
import com.telderex.micro.subaccount.TimeoutChecker;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.BundleUtil;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.MathUtils;
import com.telderex.micro.tools.NotchUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.micro.util.NetworkTypeHelper;
import com.telderex.micro.util.SizeFormatter;
import com.telderex.micro.util.YikeLog;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.micro.view.MaskView;
import com.telderex.micro.view.WaterPoloView;
import com.telderex.micro.window.InterceptView;
import com.telderex.msg.pay.PayH5Activity;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.utils.SharedPrefs;
import com.telderex.utils.YiKeActivityCompat;
import com.telderex.utils.YiKeUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every download callback writes into floatSettingPanel.downloadProgressBar, whose integer state
 * gates later callbacks: 0 becomes 1 on the first progress report, setDownloadPaused sets 2 or 1,
 * resume sets 3, dismiss sets 4 and pause sets 5.
 */
public class GameActivity extends Activity implements LaunchController {

    public static final int STATE_NONE = 0;
    /**
     * Built lazily by showFabMenu and then kept, so later calls only show it again; it stays null
     * until the first call.
     */
    public FloatMenu fabMenu;
    /**
     * Created in onCreate; most LaunchController callbacks dereference it without a null check, so
     * they must not run before onCreate has finished.
     */
    public FloatSettingPanel floatSettingPanel;
    /**
     * Created by applyFeatureConfig only when the config enables multi-client, so code that uses
     * it checks for null first.
     */
    public MultiOptionPanel multiOptionPanel;
    public SettingPrefs settingPrefs;
    public GameFragment gameFragment;
    public Marker gamePresenter;
    /**
     * Holds the SubAccountManager singleton; its subAccounts and listeners collections are always
     * locked on themselves before they are read or changed here.
     */
    public SubAccountManager userDataStore;
    /**
     * Loading overlay shown while accounts switch; showMessage reads its visibility to decide
     * whether an error goes to the overlay or is dropped.
     */
    public View loadingView;
    public TextView switchingText;
    public TextView rankText;

    /**
     * Flags written by the LaunchController callbacks and read back by them.
     */
    public boolean isInstalling;
    public boolean isPaused;
    /**
     * Turns true on the first release() call and never goes back, which moves showMessage from its
     * restart dialog to the overlay text.
     */
    public boolean isGameStarted;
    public GameFloatWindow floatWindow;
    /**
     * These views come from the floating button layout and are null until showFabMenu inflates it,
     * hence the null checks around them.
     */
    public ImageView flagNewView;
    public ImageView pausedView;
    /**
     * Remembers that the new badge should show, so a button built later by showFabMenu can display
     * it at once.
     */
    public boolean hasNewFlag;
    public TextView progressText;
    /**
     * Taken from the feature config; when false, progress is never written into the floating
     * button's text.
     */
    public boolean isFabProgress;
    public WaterPoloView waterPoloView;
    /**
     * Only 1 makes showSwitchLoading use the create text; profileObserver sets it to 3 before a
     * switch caused by deleting the active account.
     */
    public int launchType = -1;

    public final GameActivityListener floatSettingListener = new GameActivityListener(this);

    /**
     * Receives account events from the SubAccountManager; onCreate registers it and onDestroy
     * removes it under the listeners lock. Types 1 and 2 take one path, type 3 another, and any
     * other type only gets logged.
     */
    public SubAccountManager.Listener profileObserver = new SubAccountManager.Listener() {

        @Override
        public void onEvent(int type, Bundle extras) {
            LogUtil.d("GameActivity", "AppUserProfile.ChangeObserver onChanged..type = " + type + ", extras = " + BundleUtil.toPrintBundle(extras));
            // Types 1 and 2 share one path and differ only in the type forwarded to
            // ConfigLoadCallback. That callback goes to captureFrame, so a frame of the outgoing
            // session is taken before the new state starts.
            if (type == 1 || type == 2) {
                String uuid = extras.getString("uuid", "");
                String flowId = extras.getString("flowId", "");
                ((GamePresenter) gamePresenter).applySessionTimeout(10800);
                // The left game runs on for its account, so it is no longer the one the next
                // init releases as left over.
                SharedPrefs.set("uuid", "");
                SharedPrefs.set("flowId", "");
                // Starts the state for the account named in the extras; missing keys fall back to
                // empty strings.
                MultiStateManager.getInstance().startState(uuid, flowId);

                ((GamePresenter) gamePresenter).sdk.captureFrame(new ConfigLoadCallback(floatSettingListener, type, uuid));
            } else if (type == 3) {
                // Type 3 removes an account. If the removed account was the active one and
                // accounts remain, a switch is started with the overlay; in every case the server
                // session of that uuid is force-quit.
                SubAccountManager manager = userDataStore;
                List<SubAccount> profiles = manager.getSubAccounts();
                boolean isDelActive = extras.getBoolean("isActiveDel", false);
                String uuid = extras.getString("uuid", "");
                String flowId = extras.getString("flowId", "");
                if (isDelActive && profiles.size() > 0) {
                    MultiStateManager.getInstance().startState(uuid, flowId);
                    launchType = type;
                    showSwitchLoading(GameActivity.this);
                }
                // The uuid must be a decimal integer string, and so must the GID below; parseInt
                // throws NumberFormatException on anything else, including the empty default.
                int _uuid = Integer.parseInt(uuid);
                Bundle cloudExtras = new Bundle();
                cloudExtras.putInt("uuid", _uuid);
                cloudExtras.putInt("gid", Integer.parseInt(GConfig.getGID()));
                cloudExtras.putString("flowId", flowId);
                cloudExtras.putString("appId", GConfig.getAppId());
                cloudExtras.putString("bizId", GConfig.getBizId());
                cloudExtras.putString("accessKey", GConfig.getAccessKey());
                cloudExtras.putString("accessKeySecret", GConfig.getAccessKeySecret());
                // The bundle names the session by uuid, game id and flow id and carries the app
                // id, biz id and access key pair from GConfig.
                YiKeManager.forceQuitServer(cloudExtras);
            }
        }
    };

    /**
     * Resets the session and destroys the current presenter, then shows the overlay with the
     * create or switching text and clears the rank line. FragmentInitializer is posted on the main
     * thread 500 ms later, so the new setup runs only after the teardown here.
     */
    public static void showSwitchLoading(GameActivity activity) {
        GameSession.reset();
        ((GamePresenter) activity.gamePresenter).destroy();

        activity.loadingView.setVisibility(View.VISIBLE);
        activity.switchingText.setText(activity.launchType == 1 ? R.string.multi_create_loading : R.string.multi_switching_loading);
        activity.rankText.setText("");

        AppExecutors.mainThread().execute(new FragmentInitializer(activity), 500);
    }

    /**
     * Ends the activity. When isDelAccount is true the session is reset and, outside suspend mode,
     * the server sessions of all inactive accounts are force-quit and the list is cleared. The
     * presenter is always destroyed before finish.
     */
    public final void quit(boolean isDelAccount) {
        if (isDelAccount) {
            GameSession.reset();
        }
        // When suspend_start is off, the session timeout is 0. When it is on, the timeout comes
        // from the suspendTimeout property and no account cleanup happens, even if isDelAccount is
        // true.
        if (!YiKeProperties.getBoolean("suspend_start")) {
            ((GamePresenter) gamePresenter).applySessionTimeout(0);
            if (isDelAccount) {
                List<SubAccount> accounts = SubAccountManager.getInstance().getSubAccounts();
                for (int i = 0; i < accounts.size(); i++) {
                    SubAccount user = accounts.get(i);
                    // The active account is skipped here; its session is ended by the destroy call
                    // below. Accounts with an empty uuid are skipped too, because parseInt would
                    // throw on them.
                    if (user.active) continue;

                    if (!TextUtils.isEmpty(user.uuid)) {
                        int uuid = Integer.parseInt(user.uuid);
                        Bundle cloudExtras = new Bundle();
                        cloudExtras.putInt("uuid", uuid);
                        cloudExtras.putInt("gid", Integer.parseInt(GConfig.getGID()));
                        cloudExtras.putString("flowId", user.flowId);
                        cloudExtras.putString("appId", GConfig.getAppId());
                        cloudExtras.putString("bizId", GConfig.getBizId());
                        cloudExtras.putString("accessKey", GConfig.getAccessKey());
                        cloudExtras.putString("accessKeySecret", GConfig.getAccessKeySecret());
                        YiKeManager.forceQuitServer(cloudExtras);
                    }
                }

                // Clearing under the same lock that release and showMessage use keeps their
                // iteration over the list from seeing it change midway.
                SubAccountManager manager = userDataStore;
                synchronized (manager.subAccounts) {
                    manager.subAccounts.clear();
                }
            }
        } else {
            int timeout = YiKeProperties.getInt("suspendTimeout");
            ((GamePresenter) gamePresenter).applySessionTimeout(timeout);
        }

        ((GamePresenter) gamePresenter).destroy();
        // The water animation is stopped only if the floating button was ever built, since the
        // view is null before that.
        if (waterPoloView != null) {
            waterPoloView.stopAnimation();
        }
        finish();

    }

    @Override
    public void startDownload(String packageName) {
        // Passes the package name to the progress bar's go-clear handling.
        floatSettingPanel.downloadProgressBar.setGoClear(packageName);
    }

    @Override
    public void showUserId(String userId) {
        floatSettingPanel.userIdText.setText("ID: " + userId);
    }

    @Override
    public void dismiss() {
        // Marks the download as finished and openable: state 4, the open label replaces the
        // percentage and tips, and the mask is filled to 100. The new badge and water view are
        // hidden, but hasNewFlag is left as it was.
        FloatSettingPanel panel = floatSettingPanel;
        DownloadProgressBar progressBar = panel.downloadProgressBar;
        progressBar.state = 4;
        progressBar.stateImg.setVisibility(View.GONE);
        progressBar.stateText.setVisibility(View.GONE);
        progressBar.percentText.setVisibility(View.GONE);
        progressBar.completeText.setVisibility(View.VISIBLE);
        progressBar.completeText.setText(R.string.download_progress_open);
        progressBar.actionTips.setVisibility(View.GONE);
        progressBar.rightTipText.setVisibility(View.GONE);
        progressBar.maskView.setOffset(100.0F);
        panel.flagNewImage.setVisibility(View.GONE);
        if (flagNewView != null) {
            flagNewView.setVisibility(View.GONE);
        }
        if (waterPoloView != null) {
            waterPoloView.stopAnimation();
            waterPoloView.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        // Only the first call flips isGameStarted, so the restart dialog in showMessage is used
        // only before the game has started once.
        if (!isGameStarted) {
            isGameStarted = true;
            AppContextHolder.getRestartInfo();
        }
        SubAccountManager manager = userDataStore;
        synchronized (manager.subAccounts) {
            // Every active account gets pendingCount 1 here; showMessage sets 2 for a failure seen
            // while the overlay is up.
            for (SubAccount account : manager.subAccounts) {
                if (account.active) {
                    account.pendingCount = 1;
                }
            }
        }
        loadingView.setVisibility(View.GONE);
    }

    public final void openManageApps() {
        // Opens the system screen that lists all installed apps, logs a touch_go_clear event with
        // the current stage and code, and raises the isGoClear flag.
        Intent manageIntent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        startActivity(manageIntent);
        DownloadStats stats = AppContextHolder.getRestartInfo();
        EventTrack.event("touch_go_clear", AnalyticsParams.build(stats.stage, stats.code));
        YiKeUtil.isGoClear = true;
    }

    /**
     * Before the game has started, any message shows a dialog whose only button quits with account
     * cleanup and restarts the app, passing 100 to restartApp. After that, a message is shown only
     * while the loading overlay is visible, and otherwise it is dropped.
     */
    @Override
    public void showMessage(String message) {
        if (!isGameStarted) {
            VrAlertDialog alertDialog = new VrAlertDialog(this);
            alertDialog.messageText = message;

            String restartBtn = getString(R.string.alert_btn_restart_game);
            DialogInterface.OnClickListener restartListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quit(true);
                    AppContextHolder.restartApp(100);
                }
            };
            alertDialog.mainText = restartBtn;
            alertDialog.neutralListener = restartListener;

            alertDialog.show();
        } else if (loadingView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            switchingText.setText(message);
            rankText.setText("");

            // Sets pendingCount 2 on the active account and refreshes the multi-instance list, if
            // one exists, so the list can show the failed switch.
            SubAccountManager manager = userDataStore;
            synchronized (manager.subAccounts) {
                for (SubAccount account : manager.subAccounts) {
                    if (account.active) {
                        account.pendingCount = 2;
                    }
                }
            }
            if (multiOptionPanel != null) {
                multiOptionPanel.refreshList();
            }
        }
    }

    @Override
    public void pause() {
        // Shows the finished state with a restart label and tip: state 5, the new badge turned on
        // in both the panel and the floating button, the water view hidden, and 100% shown on the
        // button when it shows progress.
        FloatSettingPanel panel = floatSettingPanel;
        DownloadProgressBar progressBar = panel.downloadProgressBar;
        progressBar.state = 5;
        progressBar.stateImg.setVisibility(View.GONE);
        progressBar.stateText.setVisibility(View.GONE);
        progressBar.percentText.setVisibility(View.GONE);
        progressBar.completeText.setVisibility(View.VISIBLE);
        progressBar.completeText.setText(R.string.res_download_restart);
        progressBar.actionTips.setVisibility(View.VISIBLE);
        progressBar.actionTips.setText(R.string.download_tips_finished_one);
        progressBar.rightTipText.setVisibility(View.GONE);
        progressBar.maskView.setOffset(100.0F);
        panel.flagNewImage.setVisibility(View.VISIBLE);
        // hasNewFlag is set as well, so a floating button built later still shows the badge.
        if (flagNewView != null) {
            flagNewView.setVisibility(View.VISIBLE);
        }
        if (pausedView != null) {
            pausedView.setVisibility(View.GONE);
        }
        hasNewFlag = true;
        if (progressText != null && isFabProgress) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("100%");
        }

        if (waterPoloView != null) {
            waterPoloView.stopAnimation();
            waterPoloView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resume() {
        // Shows the install label with state 3. Because updateDownloadSpeed and reportProgress
        // skip the bar while it is in state 3, late progress events cannot overwrite this label.
        FloatSettingPanel panel = floatSettingPanel;
        DownloadProgressBar progressBar = panel.downloadProgressBar;
        progressBar.state = 3;
        progressBar.stateImg.setVisibility(View.GONE);
        progressBar.stateText.setVisibility(View.GONE);
        progressBar.percentText.setVisibility(View.GONE);
        progressBar.completeText.setVisibility(View.VISIBLE);
        progressBar.completeText.setText(R.string.download_progress_install);
        progressBar.actionTips.setVisibility(View.GONE);
        progressBar.rightTipText.setVisibility(View.GONE);
        progressBar.maskView.setOffset(100.0F);
        panel.flagNewImage.setVisibility(View.VISIBLE);
        if (flagNewView != null) {
            flagNewView.setVisibility(View.VISIBLE);
        }
        hasNewFlag = true;
        // progressText and pausedView are assigned together in showFabMenu, so a non-null
        // progressText means pausedView is set too.
        if (progressText != null && isFabProgress) {
            progressText.setVisibility(View.VISIBLE);
            pausedView.setVisibility(View.GONE);
            progressText.setText("100%");
        }

        if (waterPoloView != null) {
            waterPoloView.stopAnimation();
            waterPoloView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateDownloadSpeed(int speed, long total, long current) {
        DownloadProgressBar progressBar = floatSettingPanel.downloadProgressBar;
        // Skipped while state is 3 so the install label stays. The size line is written only when
        // current is non-zero, so the first zero reading keeps the old text.
        if (progressBar.state != 3) {
            progressBar.actionTips.setText(com.telderex.utils.SystemUtils.getTrafficStr(speed));
            if (current != 0L) {
                progressBar.rightTipText.setText(progressBar.getContext().getString(R.string.yike_total_current_size,
                        SizeFormatter.format(current), SizeFormatter.format(total)));
            }
        }
    }

    /**
     * The bar's offset and percentage are capped at 100, while the floating button shows the raw
     * percent cut to an int. For example, 42.5 gives "42.5%" on the bar and "42%" on the button.
     */
    @Override
    public void reportProgress(float percent, int speed, long total, long current) {
        DownloadProgressBar progressBar = floatSettingPanel.downloadProgressBar;
        float offset = 100.0F;
        if (!(percent >= 100.0F)) {
            offset = percent;
        }
        // The first report after state 0 moves the bar to running (1) and shows the pause icon, so
        // the tap action it offers is a pause.
        if (progressBar.state == 0) {
            progressBar.state = 1;
            progressBar.stateImg.setImageResource(R.drawable.ic_pause);
        }
        // In state 3 the bar is left alone, but the floating button text and water level below
        // still follow the reported percent.
        if (progressBar.state != 3) {
            progressBar.maskView.setOffset(offset);
            progressBar.stateImg.setVisibility(View.VISIBLE);
            progressBar.stateText.setVisibility(View.VISIBLE);
            progressBar.stateText.setText(R.string.dl_state_pause);
            progressBar.percentText.setVisibility(View.VISIBLE);
            progressBar.percentText.setText(offset + "%");
            progressBar.completeText.setVisibility(View.GONE);
            progressBar.actionTips.setVisibility(View.VISIBLE);
            progressBar.actionTips.setText(com.telderex.utils.SystemUtils.getTrafficStr(speed));
            progressBar.rightTipText.setVisibility(View.VISIBLE);
            progressBar.rightTipText.setText(progressBar.getContext().getString(R.string.yike_total_current_size,
                    SizeFormatter.format(current), SizeFormatter.format(total)));
        }
        if (progressText != null && isFabProgress) {
            progressText.setVisibility(View.VISIBLE);
            pausedView.setVisibility(View.GONE);
            progressText.setText((int) percent + "%");
        }

        if (waterPoloView != null) {
            waterPoloView.setProgress(percent);
        }
    }

    /**
     * Maps paused to state 2, with the continue icon and a tip that depends on one-install
     * support, and maps resume to state 1, with the pause icon. Both branches hide the size line,
     * and the button's paused image and percent text swap visibility.
     */
    @Override
    public void setDownloadPaused(boolean paused) {
        DownloadProgressBar progressBar = floatSettingPanel.downloadProgressBar;
        int state;
        if (paused) {
            state = 2;
        } else {
            state = 1;
        }
        if (state == 2) {
            progressBar.stateImg.setImageResource(R.drawable.ic_continue);
            progressBar.stateText.setText(R.string.dl_state_continue);
            progressBar.actionTips.setVisibility(View.VISIBLE);
            progressBar.completeText.setVisibility(View.GONE);
            progressBar.actionTips.setText(GConfig.isSupportOneInstall() ? R.string.download_tips_paused_one
                    : R.string.download_tips_paused);
            progressBar.rightTipText.setVisibility(View.GONE);
            progressBar.state = state;
        } else if (state == 1) {
            progressBar.stateImg.setImageResource(R.drawable.ic_pause);
            progressBar.stateText.setText(R.string.dl_state_pause);
            progressBar.actionTips.setVisibility(View.GONE);
            progressBar.completeText.setVisibility(View.GONE);
            progressBar.rightTipText.setVisibility(View.GONE);
            progressBar.state = state;
        }
        if (paused) {
            // Only pausedView is null-checked, which relies on it being assigned together with
            // progressText in showFabMenu.
            if (pausedView != null) {
                pausedView.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
            }
        } else {
            if (pausedView != null) {
                pausedView.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the config on the panel and uses it to set up the ad banner, the visible settings
     * rows, the shortcut buttons, the mask colour, the floating button progress mode and, if
     * multi-client is on, a new multi-instance panel. A null config leaves the default banner and
     * hides the shortcut row.
     */
    @Override
    public void applyFeatureConfig(FeatureConfig config) {
        FloatSettingPanel panel = floatSettingPanel;
        panel.featureConfig = config;
        Setting setting = null;
        AdPage adPage = (config != null && config.getFAB() != null && panel.featureConfig.getFAB().getMenu() != null) ? panel.featureConfig.getFAB().getMenu().getAdPage() : null;
        // The banner is loaded only when the ad is enabled and has a non-empty image URL;
        // otherwise the loading placeholder is shown. If building or starting the Glide request
        // throws, the same request is built once more, outside any try.
        if (adPage != null && adPage.getAd() && !TextUtils.isEmpty(adPage.getImgURL())) {
            try {
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ic_loading_bg);
                Glide.with(panel.context)
                        .load(adPage.getImgURL())
                        .apply(options)
                        .into(panel.adBannerImage);
            } catch(Exception e) {
                Glide.with(panel.context)
                        .load(adPage.getImgURL())
                        .apply(new RequestOptions().centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.ic_loading_bg))
                        .into(panel.adBannerImage);
            }
        } else {
            panel.adBannerImage.setImageResource(R.mipmap.ic_loading_bg);
        }

        setting = (panel.featureConfig != null && panel.featureConfig.getFAB() != null && panel.featureConfig.getFAB().getMenu() != null) ? panel.featureConfig.getFAB().getMenu().getSetting() : null;
        // With no setting object, the net state, suspend, quality and download progress rows keep
        // whatever visibility the layout gave them.
        if (setting != null) {
            View netStateTitle = panel.decorView.findViewById(R.id.net_state_title);
            View netStateSwitcher = panel.decorView.findViewById(R.id.net_state_switch);
            View netStateLayout = panel.decorView.findViewById(R.id.net_state_layout);
            // The switch is styled before its visibility is chosen, so it is styled even when
            // hidden. When a row is turned off, the surrounding layout is hidden as well, if it
            // exists.
            panel.styleSwitch((Switch) netStateSwitcher);
            if (setting.getNetState()) {
                netStateTitle.setVisibility(View.VISIBLE);
                netStateSwitcher.setVisibility(View.VISIBLE);
            } else {
                netStateTitle.setVisibility(View.GONE);
                netStateSwitcher.setVisibility(View.GONE);
                if (netStateLayout != null) {
                    netStateLayout.setVisibility(View.GONE);
                }
            }

            View suspendStateTitle = panel.decorView.findViewById(R.id.suspend_state_title);
            View suspendSwitcher = panel.decorView.findViewById(R.id.suspend_switch_button);
            View suspendLayout = panel.decorView.findViewById(R.id.suspend_layout);
            panel.styleSwitch((Switch) suspendSwitcher);
            if (setting.getOnHook()) {
                suspendStateTitle.setVisibility(View.VISIBLE);
                suspendSwitcher.setVisibility(View.VISIBLE);
            } else {
                suspendStateTitle.setVisibility(View.GONE);
                suspendSwitcher.setVisibility(View.GONE);
                if (suspendLayout != null) {
                    suspendLayout.setVisibility(View.GONE);
                }
            }

            View qualityLayout = panel.decorView.findViewById(R.id.quality_layout);
            if (setting.getQualitySelection()) {
                qualityLayout.setVisibility(View.VISIBLE);
            } else {
                qualityLayout.setVisibility(View.GONE);
            }

            View downloadProgressLayout = panel.decorView.findViewById(R.id.download_progress_container);
            if (setting.getDownloadProgress()) {
                downloadProgressLayout.setVisibility(View.VISIBLE);
            } else {
                downloadProgressLayout.setVisibility(View.GONE);
            }
        }

        panel.qualityChoose.setEnabled(true);
        View closeBtn = panel.decorView.findViewById(R.id.close_p);
        if (closeBtn != null) {
            closeBtn.setBackground(panel.createItemBackground());
        }
        // The close item is optional in the layout, but the small window, restart and
        // multi-instance items are not; findViewById returning null for them would throw here.
        panel.decorView.findViewById(R.id.small_window).setBackground(panel.createItemBackground());
        panel.decorView.findViewById(R.id.restart_game).setBackground(panel.createItemBackground());
        panel.decorView.findViewById(R.id.game_multi_instance).setBackground(panel.createItemBackground());

        View smallWindow = panel.decorView.findViewById(R.id.small_window_click);
        View restart = panel.decorView.findViewById(R.id.restart_game_click);
        View multiInstance = panel.decorView.findViewById(R.id.game_multi_instance_click);
        // Counts the enabled shortcuts. Disabled ones become INVISIBLE rather than GONE, so the
        // others keep their slots. For example, restart on and the other two off gives a count of
        // 1, so the row shows with one button in its place.
        int smbCount = 0;
        if (setting != null) {
            if (setting.getRestart()) {
                restart.setVisibility(View.VISIBLE);
                smbCount++;
            } else {
                restart.setVisibility(View.INVISIBLE);
            }

            if (setting.getSmallWindow()) {
                smallWindow.setVisibility(View.VISIBLE);
                smbCount++;
            } else {
                smallWindow.setVisibility(View.INVISIBLE);
            }

            if (setting.getMultiClient()) {
                multiInstance.setVisibility(View.VISIBLE);
                smbCount++;
            } else {
                multiInstance.setVisibility(View.INVISIBLE);
            }
        }

        // The whole shortcut row is hidden when no shortcut is enabled, which includes the case of
        // a null setting object.
        panel.decorView.findViewById(R.id.srm_layout).setVisibility(smbCount > 0 ? View.VISIBLE : View.GONE);

        MaskView maskView = panel.downloadProgressBar.maskView;
        // The progress mask is recoloured to the theme colour on every call and redrawn at once.
        maskView.paint.setColor(ThemeColors.getThemeColor(maskView.getContext()));
        maskView.invalidate();

        if (config != null && config.getFAB() != null) {
            // isFabProgress is updated only when the config has a FAB section; otherwise the
            // previous value stays.
            isFabProgress = config.getFAB().isFAB_progress();
            boolean multiClient = config.getFAB().getMenu() != null && config.getFAB().getMenu().getSetting() != null
                    && config.getFAB().getMenu().getSetting().getMultiClient();
            if (multiClient) {
                // A new panel replaces any earlier one each time a config with multi-client
                // arrives.
                multiOptionPanel = new MultiOptionPanel(this);
            }
        }
    }

    /**
     * Detaches rendering from the activity, reuses or creates the overlay window and registers it
     * with the manager through a weak reference, then posts the showing step 500 ms later and
     * quits without account cleanup.
     */
    public final void showFloatWindow() {
        ((GamePresenter) gamePresenter).sdk.setRenderTarget(null);
        if (floatWindow == null) {
            FloatWindowManager manager = FloatWindowManager.getInstance(this);
            Context context = manager.context;
            GameFloatWindow window = new GameFloatWindow(context);
            manager.floatWindow = new WeakReference<>(window);
            window.owner = new FloatWindowOwner(manager);
            floatWindow = window;
        }
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                GameFloatWindow window = GameActivity.this.floatWindow;
                LogUtil.d("GameFloatWindow", "show");
                // Sizing and adding happen only if the window is not already showing; the delayed
                // message 1 is sent either way.
                DisplayMetrics displayMetrics = window.context.getResources().getDisplayMetrics();
                if (!window.showing) {
                    window.yiKe = GameSession.getYiKe(window.context);
                    Bundle rtInfo = ((RuntimeInfoProvider) window.yiKe).getRTInfo();
                    int frameWidth = rtInfo.getInt("frameWidth", 0);
                    int frameHeight = rtInfo.getInt("frameHeight", 0);
                    WindowManager.LayoutParams params = window.layoutParams;
                    // The longer side of the frame takes 70% of the shorter screen side
                    int size = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.7F);
                    if (frameWidth > frameHeight) {
                        params.width = size;
                        if (frameWidth > 0 && frameHeight > 0) {
                            params.height = (int) ((float) (params.width * frameHeight) / frameWidth);
                        } else {
                            params.height = params.width * 9 / 16;
                        }
                    } else {
                        params.height = size;
                        // In this branch frameWidth <= frameHeight, so a positive frameWidth makes
                        // frameHeight positive and the division is defined. A 720 x 1280 frame
                        // gives 756 high and 425 wide.
                        if (frameWidth > 0) {
                            params.width = (int) ((float) (params.height * frameWidth) / frameHeight);
                        } else {
                            params.width = params.height * 9 / 16;
                        }
                    }
                    params.gravity = Gravity.TOP | Gravity.START;
                    // The window is placed in the top right corner: x is the screen width minus
                    // the window width, for example 1080 - 756 = 324.
                    params.x = displayMetrics.widthPixels - params.width;
                    params.y = 0;
                    try {
                        // If adding the view throws, the window stays hidden and showing stays
                        // false.
                        window.windowManager.addView(window.rootView, params);
                    } catch (Exception e) {
                        LogUtil.d("GameFloatWindow", "addView failed: " + e);
                        return;
                    }
                    // showing is set only after addView succeeds, so a failed add can be retried
                    // by a later call.
                    window.showing = true;
                    ((InterceptView) window.rootView.findViewById(R.id.mask_view)).setWindow(window);
                    window.rootView.findViewById(R.id.game_render_view).setVisibility(View.GONE);
                    window.rootView.findViewById(R.id.window_close).setVisibility(View.GONE);
                    window.rootView.findViewById(R.id.window_audio).setVisibility(View.GONE);
                }
                // Removing pending message 1 before sending it again keeps repeated calls to a
                // single message 800 ms after the latest one.
                window.handler.removeMessages(1);
                window.handler.sendEmptyMessageDelayed(1, 800L);
            }
        }, 500);

        quit(false);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the light play API first, whatever its code, and only then
        // handled here.
        APIFactory.createILightPlay().onActivityResult(requestCode, resultCode, data);

        // Code 1 returns from the overlay permission screen. The permission is checked again,
        // because the result code does not say whether it was granted.
        if (requestCode == 1) {
            if (!SystemUtils.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.swin_unopen_permission, Toast.LENGTH_LONG).show();
            } else {
                showFloatWindow();
            }
        } else {
            try {
                // These codes come back from the WeChat and Alipay payment apps. Either way the
                // game is told the payment app closed.
                if (requestCode == PayH5Activity.WECHAT_PAY_REQUEST_CODE) {
                    JSONObject data2 = new JSONObject();
                    data2.put("operationType", "wechat_payment_result");
                    JSONObject operationData = new JSONObject();
                    operationData.put("msg", "Payment software close");
                    data2.put("operationData", operationData);
                    String msg = data2.toString();
                    // Both payment cases send the same JSON shape, with operationType and an
                    // operationData msg, with no reply callback.
                    MicroMessenger.getInstance().sendMessage(msg, null);
                } else if (requestCode == PayH5Activity.ALI_PAY_REQUEST_CODE) {
                    JSONObject data2 = new JSONObject();
                    data2.put("operationType", "ali_payment_result");
                    JSONObject operationData = new JSONObject();
                    operationData.put("msg", "Payment software close");
                    data2.put("operationData", operationData);
                    String msg = data2.toString();
                    MicroMessenger.getInstance().sendMessage(msg, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void showUpgradeDialog(String text) {
        // Writes the text into the progress bar's state label.
        floatSettingPanel.downloadProgressBar.stateText.setText(text);
    }

    @Override
    public void logEvent(String text) {
        // The text goes into the rank line of the loading overlay, which the switch and error
        // paths clear.
        rankText.setText(text);
    }

    /**
     * Measures the display cutout once the window is attached, when insets can be read. The result
     * goes to the panel's panelVisible flag and the cutoutHeight property.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        boolean hasNotch = false;
        int height = 0;
        View peekDecorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 28) {
            DisplayCutout cutout = peekDecorView.getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                hasNotch = true;
                // On API 28 and later the height is the largest of the four safe insets. For
                // example, a top inset of 80 with the others at 0 gives 80.
                height = MathUtils.findMaxValue(
                        cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetTop(),
                        cutout.getSafeInsetBottom(),
                        cutout.getSafeInsetRight());
            }
        } else {
            // Before API 28 there is no cutout API, so NotchUtil decides and a fixed dimension
            // stands in for the height.
            hasNotch = NotchUtil.hasNotch(this);
            if (hasNotch) {
                height = getResources().getDimensionPixelSize(R.dimen.cutout_default_height);
            }
        }

        floatSettingPanel.panelVisible = hasNotch;
        YiKeProperties.putInt("cutoutHeight", height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("GameActivity", "onCreate..");

        // Data collection is enabled only the first time, when the protocol flag is not yet set.
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            SharedPrefs.putBoolean("yike_user_protocol", true);
            EventTrack.enableDataCollect();
        }

        if (!TextUtils.isEmpty(GConfig.getBizType())) {
            String bizId = GConfig.getBizType();
            YikeLog.debug("Statistics", "setGioBizId: " + bizId);
            GrowingWrapper.setPeopleVariable("bizid", bizId);
        }
        if (!TextUtils.isEmpty(GConfig.getCustomer())) {
            String customer = GConfig.getCustomer();
            YikeLog.debug("Statistics", "setGioCustomer: " + customer);
            GrowingWrapper.setPeopleVariable("customer", customer);
        }

        // app_start state: with one-install support, only whether the local game is ready counts
        // (1 not ready, 3 ready). Otherwise a finished install gives 3, a finished download 2, and
        // anything else 1. For example, downloaded but not installed without one-install gives 2.
        int state = 0;
        boolean gameInstalled = MicroManager.isLocalGameReady(this);
        boolean oneInstall = GConfig.isSupportOneInstall();
        boolean downloaded = SharePrefsUtil.readValue(this, "download_state").equals("1");
        boolean installed = SharePrefsUtil.readValue(this, "install_finished").equals(String.valueOf(true));
        if (oneInstall) {
            if (!gameInstalled) {
                state = 1;
            } else {
                state = 3;
            }
        } else {
            if (!installed) {
                if (downloaded) {
                    state = 2;
                } else {
                    state = 1;
                }
            } else {
                state = 3;
            }
        }
        Bundle params = new Bundle();
        params.putInt("state", state);
        GrowingEventReporter.trackEvent("app_start", params);

        // Stage, step and code start from zero on each creation; the launch count carries over
        // between launches.
        DownloadStats stats = AppContextHolder.getRestartInfo();
        stats.stage = 0;
        stats.step = 0;
        stats.code = 0;

        // -1 means the count has not been loaded in this process, so the stored value is read
        // once, with 0 as the fallback passed to parseInt. It is then incremented and written
        // back. For example, a stored 4 becomes 5 in both prefs and properties.
        if (stats.launchCount == -1) {
            String tmp = SharePrefsUtil.readValue(AppContextHolder.application, "launch_count");
            stats.launchCount = MathUtils.parseInt(tmp, 0);
        }
        int launchCount = ++stats.launchCount;
        SharePrefsUtil.writeKeyValue(AppContextHolder.application, "launch_count", String.valueOf(launchCount));
        YiKeProperties.putInt("micro_launch_count", stats.launchCount);

        IntentFilter filter = new IntentFilter();
        filter.addAction("yike.intent.action.open.log");
        filter.addAction("yike.intent.action.close.log");
        YiKeBroadcastReceiver.instance = new YiKeBroadcastReceiver();
        // The log switches come from outside the app (adb), so from API 33 the receiver is
        // registered as exported, for senders that hold DUMP as the adb shell does; Android 14
        // refuses a registration that names neither.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(YiKeBroadcastReceiver.instance, filter, android.Manifest.permission.DUMP, null, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(YiKeBroadcastReceiver.instance, filter);
        }
        // Network type 1 is reported as wifi and 2 as mobile; any other value is reported as
        // unavailable.
        int netType = NetworkTypeHelper.getNetworkType(this);
        String type = "unavailable";
        if (netType == 1) {
            type = "wifi";
        } else if (netType == 2){
            type = "mobile";
        }
        EventTrack.setNetworkType(type);

        ActivityUtils.initSystemUi(this);

        // A launch is treated as cold when it did not come from the small window and no small
        // window is showing. Only a cold launch clears suspend_start and is passed to the
        // presenter as such.
        boolean isLaunchFromSWindow = getIntent().getBooleanExtra("launchFromSWindow", false);
        boolean fromColdStart = false;
        if (!isLaunchFromSWindow) {
            WeakReference<GameFloatWindow> shownRef = FloatWindowManager.getInstance(this).floatWindow;
            GameFloatWindow shown = shownRef != null ? shownRef.get() : null;
            fromColdStart = shown == null || !shown.showing;
        }
        if (fromColdStart) {
            YiKeProperties.putBoolean("suspend_start", false);
        }
        // Take the render target back from a small window that is still showing
        WeakReference<GameFloatWindow> windowRef = FloatWindowManager.getInstance(this).floatWindow;
        if (windowRef != null) {
            GameFloatWindow shownWindow = windowRef.get();
            if (shownWindow != null && shownWindow.showing) {
                shownWindow.yiKe.setRenderTarget(null);
                shownWindow.hide();
            }
        }

        setContentView(R.layout.activity_game2_layout);
        loadingView = findViewById(R.id.multi_loading);
        switchingText = findViewById(R.id.m_switching);
        rankText = findViewById(R.id.m_rank);

        SubAccountManager manager = SubAccountManager.getInstance();
        userDataStore = manager;
        manager.context = getApplicationContext();
        // Frame snapshots are stored under capture_image in the app files directory.
        manager.snapshotDir = manager.context.getFilesDir() + File.separator + "capture_image";
        // The 8-character label is created once and stored, so every later launch reuses it.
        String label = SharePrefsUtil.readValue(this, "random_user_id");
        if (TextUtils.isEmpty(label)) {
            label = SystemUtils.createRandomText(8);
            SharePrefsUtil.writeKeyValue(this, "random_user_id", label);
        }
        manager.accountLabel = label;
        // At least one sub-account must exist before the presenter starts, so one is created when
        // the list is empty.
        if (manager.subAccounts.size() == 0) {
            manager.createSubAccount();
        }
        // The period checker is started once, when no handler exists yet. The new thread then
        // sends message 1 after 5 s to TimeoutChecker.
        if (manager.handler == null) {
            HandlerThread thread = new HandlerThread("account_period_check");
            thread.start();
            manager.handler = new Handler(thread.getLooper(), new TimeoutChecker(manager));
            manager.handler.sendEmptyMessageDelayed(1, 5000L);
        }
        // Registered under the same lock that onDestroy uses to remove it.
        synchronized (userDataStore.listeners) {
            userDataStore.listeners.add(profileObserver);
        }

        // After a configuration change the system restores the fragment, so it is reused instead
        // of being added a second time.
        GameFragment fragment = (GameFragment) getFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment == null) {
            fragment = new GameFragment();
            ActivityUtils.addFragmentToActivity(
                    getFragmentManager(), fragment, R.id.contentFrame);
        }
        gameFragment = fragment;
        GameDataSource gameData = new GameDataSource();
        // The presenter takes the fragment as its view, a new data source and the cold-start flag,
        // and attach gives it this activity as its controller.
        GamePresenter presenter = new GamePresenter(fragment, gameData, fromColdStart);
        presenter.attach(this);
        gamePresenter = presenter;

        SharedPreferences pref = SharePrefsUtil.getSharedPreferences(this);
        SettingPrefs prefs = new SettingPrefs(pref);
        // Defaults are network display off and video level 1 when the keys are absent.
        prefs.networkShowEnable = pref.getBoolean("network_state_setting", false);
        prefs.videoLevel = pref.getInt("video_level_setting", 1);
        Log.d("SettingPrefs", "readSettingPrefs:" + prefs);
        settingPrefs = prefs;

        floatSettingPanel = new FloatSettingPanel(this, R.layout.float_setting_layout, prefs);
        floatSettingPanel.listener = floatSettingListener;
        gameFragment.onVideoLevelChanged(settingPrefs.videoLevel);
        // The fragment gets the inverse of the stored network display flag.
        gameFragment.onNetStateChanged(!settingPrefs.networkShowEnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down the floating button, the settings panel, the multi-instance panel and its
        // listener, and this activity's account listener. The receiver from onCreate is
        // unregistered last.
        if (fabMenu != null) {
            fabMenu.hide();
        }
        if (floatSettingPanel != null) {
            floatSettingPanel.dismiss();
        }
        if (multiOptionPanel != null) {
            multiOptionPanel.release();
            SubAccountManager panelManager = multiOptionPanel.manager;
            SubAccountManager.Listener panelListener = multiOptionPanel.panelListener;
            synchronized (panelManager.listeners) {
                panelManager.listeners.remove(panelListener);
            }
        }
        synchronized (userDataStore.listeners) {
            userDataStore.listeners.remove(profileObserver);
        }
        // The receiver is held in a static field and registered in every onCreate, so it is
        // unregistered here through that same field.
        if (YiKeBroadcastReceiver.instance != null) {
            unregisterReceiver(YiKeBroadcastReceiver.instance);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        APIFactory.createILightPlay().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2002 with all permissions granted sends the device info JSON to the messenger; a
        // denial sends nothing.
        if (requestCode == 2002 && YiKeActivityCompat.checkPermissionGranted(grantResults)) {
            try {
                String deviceInfo = DeviceOperations.buildDeviceInfoJson();
                YiKeManager.getYiKeMessenger().sendMessage(deviceInfo, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the system never finishes the activity from it; a dialog
        // offers the choices instead. Its content is picked first by installed, then by
        // downloaded, then the continue guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            YiKeUtil.isBackstage = true;

            GamePresenter presenter = (GamePresenter) gamePresenter;
            String downloadFlag = SharePrefsUtil.readValue(presenter.context, "download_state");
            boolean downloaded = downloadFlag.equals(String.valueOf(1));
            boolean installed = SystemUtils.isApkInstalled(presenter.context, ((GameDataSource) presenter.gameData).getPackageName());
            String apkPath = SharePrefsUtil.readValue(presenter.context, "download_path");

            Notifier view = presenter.view;
            String pn = ((GameDataSource) presenter.gameData).getPackageName();
            GameFragment fragment = (GameFragment) view;
            VrBaseDialog shownDialog = fragment.secondaryDialog;
            // A new dialog is built only if none is showing, so repeated back presses do not stack
            // dialogs.
            if (shownDialog == null || !shownDialog.dialog.isShowing()) {
                VrAlertDialog alertDialog = new VrAlertDialog(fragment.getActivity());
                if (installed) {
                    alertDialog.messageText = fragment.getString(R.string.installed_alert_text);
                    String btn1 = fragment.getString(R.string.alert_btn_quitgame);
                    alertDialog.firstListener = new ExitClickListener(fragment);
                    alertDialog.firstText = btn1;

                    String btn2 = fragment.getString(R.string.install_alert_local);
                    alertDialog.secondListener = new InstallClickListener(fragment, pn);
                    alertDialog.secondText = btn2;
                } else if (downloaded) {
                    alertDialog.messageText = fragment.getString(GConfig.isSupportOneInstall() ? R.string.downloaded_alert_text_one: R.string.downloaded_alert_text);
                    String btn1 = fragment.getString(R.string.alert_btn_quitgame);
                    alertDialog.firstListener = new ExitClickListenerAlt(fragment);
                    alertDialog.firstText = btn1;

                    String btn2 = fragment.getString(GConfig.isSupportOneInstall() ? R.string.res_download_restart : R.string.alert_btn_to_install);
                    // The second button gets the stored download path, so it can install or
                    // restart from the downloaded file.
                    alertDialog.secondListener = new OneInstallClickListener(fragment, apkPath);
                    alertDialog.secondText = btn2;
                } else {
                    alertDialog.messageText = fragment.getString(GConfig.isSupportOneInstall() ? R.string.alert_back_guide_one : R.string.alert_back_guide);
                    String btn1 = fragment.getString(R.string.alert_btn_quitgame);
                    alertDialog.firstListener = new ExitClickListenerSecond(fragment);
                    alertDialog.firstText = btn1;

                    String btn2 = fragment.getString(R.string.alert_btn_continue);
                    // With a null second listener, the continue button has no action of its own.
                    alertDialog.secondListener = null;
                    alertDialog.secondText = btn2;
                }

                fragment.secondaryDialog = alertDialog;
                alertDialog.show();
            }

            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void saveSetting(final String path, String str) {
        floatSettingPanel.downloadProgressBar.setGoClear(str);
        VrAlertDialog dialog = new VrAlertDialog(this);
        dialog.messageText = this.getString(R.string.yike_pre_decompress_warning, path, str);

        String cancelBtn = this.getString(R.string.alert_btn_continue_game);
        dialog.firstListener = null;
        dialog.firstText = cancelBtn;

        String okBtn = this.getString(R.string.yike_go_clear);
        dialog.secondListener = (dialog1, which) -> {
            openManageApps();
        };
        dialog.secondText = okBtn;

        dialog.show();
    }

    @Override
    public void showFabMenu() {
        // The button is built and configured once; later calls only show the existing menu if it
        // is hidden.
        if (fabMenu == null) {
            View view = getLayoutInflater().inflate(R.layout.float_button_layout, null);
            ImageView iconView = (ImageView) view.findViewById(R.id.image);
            flagNewView = (ImageView) view.findViewById(R.id.flag_new);
            progressText = (TextView) view.findViewById(R.id.progress);
            pausedView = (ImageView) view.findViewById(R.id.paused);
            waterPoloView = (WaterPoloView) view.findViewById(R.id.water);
            // Restores the new badge that pause or resume requested before this view existed.
            if (hasNewFlag) {
                flagNewView.setVisibility(View.VISIBLE);
            }
            // The icon is loaded only when the fragment has a URL; the catch builds the same
            // request again, outside any try.
            if (!TextUtils.isEmpty(gameFragment.getFabUrl())) {
                try {
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(this)
                            .load(gameFragment.getFabUrl())
                            .apply(options)
                            .into(iconView);
                } catch (Exception e) {
                    Glide.with(this)
                            .load(gameFragment.getFabUrl())
                            .apply(new RequestOptions().centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(iconView);
                }
            }
            FloatMenuBuilder menuBuilder = new FloatMenuBuilder(this);
            menuBuilder.view = view;
            // Square button of float_fab_size, starting at the left edge at the float_menu_y
            // offset, with a 100 ms decelerating animation.
            menuBuilder.width = getResources().getDimensionPixelSize(R.dimen.float_fab_size);
            menuBuilder.height = getResources().getDimensionPixelSize(R.dimen.float_fab_size);
            menuBuilder.x = 0;
            menuBuilder.y = getResources().getDimensionPixelSize(R.dimen.float_menu_y);
            menuBuilder.animMode = 3;
            menuBuilder.minX = 0;
            menuBuilder.edgeMargin = 0;
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            menuBuilder.animDuration = 100L;
            menuBuilder.interpolator = interpolator;
            menuBuilder.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    FloatSettingPanel panel = GameActivity.this.floatSettingPanel;
                    // Orientation 1 is portrait, so portrait is 0 in every other orientation.
                    int portrait = panel.context.getResources().getConfiguration().orientation != 1 ? 0 : 1;
                    // In landscape on a notched screen, pad the panel by the cutout height
                    if (panel.panelVisible && portrait == 0) {
                        panel.context.getResources().getDimensionPixelSize(R.dimen.float_window_padding);
                        int cutoutHeight = panel.context.getResources()
                                .getDimensionPixelSize(R.dimen.cutout_default_height);
                        View paddingLeft = panel.decorView.findViewById(R.id.padding_left);
                        ViewGroup.LayoutParams layoutParams = paddingLeft.getLayoutParams();
                        layoutParams.width = cutoutHeight;
                        paddingLeft.setLayoutParams(layoutParams);
                    }
                    // Builds "version: " followed by the app version name and "_" when one exists,
                    // then the two SDK versions joined by "_". The text is set but left INVISIBLE.
                    StringBuilder versionBuilder = new StringBuilder();
                    versionBuilder.append("version: ");
                    String versionName = SystemUtils.getVersionName(panel.context);
                    if (!TextUtils.isEmpty(versionName)) {
                        versionBuilder.append(versionName);
                        versionBuilder.append("_");
                    }
                    versionBuilder.append(YiKeProperties.getString("yike_sdk_version")).append("_")
                            .append(YiKeProperties.getString("lpsdk_version"));
                    panel.versionText.setText(versionBuilder.toString());
                    panel.versionText.setVisibility(View.INVISIBLE);
                    panel.dialog.show();
                }
            };
            // menuBuilder.view was just assigned from inflate, and the check stops the controller
            // from being built without a view.
            if (menuBuilder.view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            fabMenu = new FloatMenuController(menuBuilder);
        }
        FloatMenu menu = fabMenu;
        // The shown flag keeps show from being called again on a menu that is already visible.
        if (!((FloatMenuController) menu).shown) {
            menu.show();
        }
    }

    @Override
    public void hideFabMenu() {
        // Does nothing when the button was never built.
        if (fabMenu != null) {
            fabMenu.hide();
        }
    }
}
