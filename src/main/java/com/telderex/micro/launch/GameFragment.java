/*
 * Hosts the game screen: it inflates the game layout, binds and themes the loading views, and then
 * hands control to the presenter through initGame. The presenter is cast to GamePresenter wherever
 * its sdk, context or display size is needed, so setPresenter must run before onViewCreated.
 * Lifecycle callbacks pause and resume that sdk, and a large change in window area resets the
 * session and posts a ShowDialogTask. Notifier callbacks deliver the video level, network state
 * and messages, while download and install notices become dialogs or toasts. These dialogs are
 * gated by the isInstalling and isPaused flags on the hosting GameActivity and drive the activity
 * cast to LaunchController in onCreate.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.core.MicroEventDispatcher;
import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.gamelaunch.LaunchController;
import com.telderex.micro.gamelaunch.Marker;
import com.telderex.micro.gamelaunch.Notifier;
import com.telderex.micro.gamelaunch.ShowDialogTask;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.runtime.DownloadStats;
import com.telderex.micro.runtime.GameSession;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.PermissionRequest;
import com.telderex.sdk.TaskCallback;
import com.telderex.sdk.YiKe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GameFragment extends Fragment implements Notifier, View.OnClickListener {

    private static final String TAG = "GameFragment";

    public static final int DEFAULT_INDEX = 0;

    public View rootView;
    /**
     * Any method that reaches the sdk, context or display size casts this to GamePresenter, so any
     * other Marker implementation fails there with ClassCastException.
     */
    public Marker presenter;
    public TextView streamInfoText;
    public TextView statusText;
    public TextView progressText;
    public TextView loadingText;
    public TextView loadingVersion;
    public View loadingLayout;
    public ProgressBar loadingProgress;
    public TextView percentText;
    public View progressContainer;
    public TextView downloadInfoText;
    public VrAlertDialog primaryDialog;
    public VrAlertDialog secondaryDialog;

    /**
     * Holds the last state reported by onNetStateChanged. onViewCreated reads it again, so a state
     * that arrived before the views existed still decides whether streamInfoText shows. It starts
     * as false, so the stream info stays visible until a connected report.
     */
    public boolean netConnected;

    /**
     * Holds requests waiting for a result with request code 10001; onRequestPermissionsResult
     * removes each one that matched at least one returned permission.
     */
    public final List<PermissionRequest> pendingPermissionRequests = new ArrayList<>();

    public String gamePackage;
    public String installedApkPath;

    /**
     * Read by getFabUrl and updateFabVisibility; null means there are no FAB settings.
     */
    public FeatureConfig featureConfig;
    public boolean fabEnabled;
    /**
     * Assigned in onCreate from the hosting activity; the download, install and FAB methods all
     * call through it.
     */
    public LaunchController gameHost;

    @Override
    public void onVideoLevelChanged(int level) {

        LogUtil.d(TAG, "FloatListener.onVideoLevel: " + level);

        // The sdk field can be null, so the level is only forwarded when an sdk exists.
        YiKe sdk = ((GamePresenter) this.presenter).sdk;
        if (sdk != null) {
            sdk.setVideoLevel(level);
        }
    }

    @Override
    public void showMessageDialog(String message) {
        VrAlertDialog dialog = new VrAlertDialog(getActivity());
        dialog.messageText = message;
        dialog.mainText = getString(R.string.alert_btn_iknow);
        // The single button ends the game through exitGame, which also finishes the activity.
        dialog.neutralListener = (dialog1, which) -> exitGame();
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the share image registers this listener, in onViewCreated; the captured frame is
        // handed to ShareBitmapCallback.
        if (id == R.id.share_img) {
            ((GamePresenter) this.presenter).sdk.captureFrame(new ShareBitmapCallback(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 获取当前屏幕的尺寸
        GamePresenter gamePresenter = (GamePresenter) this.presenter;
        DisplayMetrics dm = SystemUtils.getWindowDisplayMetrics(gamePresenter.context);
        LogUtil.d("GamePresenter", "onConfigurationChanged:dm=" + dm);
        // The ratio is always at least 1, whichever way the area changed. Going from 1080x1920
        // (2,073,600) to 1080x2400 (2,592,000) gives 1.25, which keeps the game running, while
        // halving the area gives 2.0 and restarts it. If the stored size is still 0, the float
        // division gives infinity and the restart path runs.
        int newArea = dm.widthPixels * dm.heightPixels;
        int oldArea = gamePresenter.displayHeight * gamePresenter.displayWidth;
        float rate;
        if (newArea > oldArea) {
            rate = (float) newArea / oldArea;
        } else {
            rate = (float) oldArea / newArea;
        }
        LogUtil.d("GamePresenter", "rate: " + rate);
        if (rate > 1.5F) {
            // the render surface no longer fits the window: tear the game down and start it again
            ((FrameLayout) ((GameFragment) gamePresenter.view).rootView.findViewById(R.id.game_render_view)).removeAllViews();
            // The session is reset before the presenter is destroyed, the same order exitGame
            // uses; the dialog task runs 200 ms later on the main thread.
            GameSession.reset();
            gamePresenter.destroy();
            AppExecutors.mainThread().execute(new ShowDialogTask(gamePresenter), 200);
        }
        // The new size is stored even after a restart, so the next change is measured against the
        // current window.
        gamePresenter.displayHeight = dm.heightPixels;
        gamePresenter.displayWidth = dm.widthPixels;
        // 重新调整布局
        adjustLoadingWidth();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause..");
        YiKe yike = ((GamePresenter) this.presenter).sdk;
        if (yike != null) {
            yike.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 10001) {
            LogUtil.d(TAG, "onRequestPermissionsResult: permissions=" + Arrays.toString(permissions)
                    + ", grantResults=" + Arrays.toString(grantResults));
            Iterator<PermissionRequest> iterator = pendingPermissionRequests.iterator();
            // Android reports empty arrays when a request is interrupted; in that case every
            // pending request stays in the list.
            if (permissions.length > 0) {
                while (iterator.hasNext()) {
                    PermissionRequest pr = iterator.next();

                    String[] ps = pr.getPermissions();
                    List<String> granted = new ArrayList<>();
                    List<String> denied = new ArrayList<>();

                    // permissions and grantResults are parallel arrays, so index i ties each name
                    // to its result; names this request never asked for are skipped.
                    for (int i = 0; i < permissions.length; i++) {
                        String p = permissions[i];

                        boolean found = false;
                        for (String s : ps) {
                            if (p.equals(s)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            continue;
                        }
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            granted.add(permissions[i]);
                        } else {
                            denied.add(permissions[i]);
                        }
                    }

                    // A request that matched none of the returned names stays pending for a later
                    // result.
                    if (granted.size() == 0 && denied.size() == 0) {
                        continue;
                    }

                    // Both callbacks always run, even with an empty array. For example, a request
                    // for CAMERA and RECORD_AUDIO with only CAMERA granted gets grand([CAMERA])
                    // and then deny([RECORD_AUDIO]).
                    String[] grantedArr = new String[granted.size()];
                    granted.toArray(grantedArr);
                    pr.grand(grantedArr);

                    String[] deniedArr = new String[denied.size()];
                    denied.toArray(deniedArr);
                    pr.deny(deniedArr);

                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume..");
        YiKe yike = ((GamePresenter) this.presenter).sdk;
        if (yike != null) {
            yike.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // The hosting activity must implement LaunchController, or this cast throws when the
        // fragment is created.
        this.gameHost = (LaunchController) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes of the layout's root element are not applied
        // against the container; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.activity_game_layout, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingText = view.findViewById(R.id.loading_text);
        loadingVersion = view.findViewById(R.id.loading_version);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingProgress = view.findViewById(R.id.loading_progress);
        percentText = view.findViewById(R.id.percent);
        progressContainer = view.findViewById(R.id.loading_progress_container);
        statusText = view.findViewById(R.id.game_status);
        progressText = view.findViewById(R.id.progress);
        streamInfoText = view.findViewById(R.id.streamInfo);
        streamInfoText.setVisibility(netConnected ? View.GONE : View.VISIBLE);
        downloadInfoText = view.findViewById(R.id.tv_down_info);
        // The download info line is only visible in debug builds.
        downloadInfoText.setVisibility(GConfig.isDebug() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.share_img).setOnClickListener(this);
        // adjustLoadingWidth does nothing while progressContainer is null, so it is applied here
        // once the container is bound.
        adjustLoadingWidth();

        try {

            int sdkVersion = android.os.Build.VERSION.SDK_INT;

            GradientDrawable drawable;
            // From Android N, getColors is available, so only the first gradient colour is
            // replaced by the theme colour. Older versions rebuild the background from the
            // resource, with the theme colour fading to transparent white.
            if (sdkVersion >= Build.VERSION_CODES.N) {
                drawable = (GradientDrawable) loadingText.getBackground();
                int[] colors = drawable.getColors();
                if (colors.length > 0) {
                    colors[0] = ThemeColors.getThemeColor(getActivity());
                }
                drawable.setColors(colors);
            } else {
                drawable = (GradientDrawable) getResources().getDrawable(R.drawable.ic_loading_text_bg);
                drawable.setColors(new int[]{ThemeColors.getThemeColor(getActivity()), Color.parseColor("#00FFFFFF")});
            }

            loadingText.setBackground(drawable);

            // Layer 1 of the progress drawable is cast to a ClipDrawable wrapping a
            // GradientDrawable; ClipDrawable.getDrawable exists from Android M, hence the version
            // check. A failed cast lands in the catch below and leaves the default colours.
            LayerDrawable pd = (LayerDrawable) loadingProgress.getProgressDrawable();
            ClipDrawable layout = (ClipDrawable) pd.getDrawable(1);

            if (sdkVersion >= Build.VERSION_CODES.M) {
                GradientDrawable gd = (GradientDrawable) layout.getDrawable();
                gd.setColor(ThemeColors.getThemeColor(getActivity()));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "bindThemeColor e:" + e.getMessage());
        }

        // fallbackColor is used as a resource id here; zero means none is set.
        if (ThemeColors.fallbackColor != 0) {
            loadingLayout.setBackgroundResource(ThemeColors.fallbackColor);
        }
        Activity activity = getActivity();
        LoadingImageStore store;
        // Creates the shared LoadingImageStore lazily under the class lock, so callers get one
        // instance.
        synchronized (LoadingImageStore.class) {
            if (LoadingImageStore.instance == null) {
                LoadingImageStore.instance = new LoadingImageStore(activity);
            }
            store = LoadingImageStore.instance;
        }
        LoadingImageStore.LoadingImageListener listener = new GameFragmentBgListener(this);
        new LoadingImageLoader(store, listener).start();

        ((GamePresenter) presenter).initGame();
    }

    @Override
    public void setPresenter(Marker presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onNetStateChanged(boolean connected) {
        LogUtil.d(TAG, "FloatListener.onNetStateChanged: " + connected);
        this.netConnected = connected;
        // The view may not be inflated yet; the value kept in netConnected is applied in
        // onViewCreated.
        if (this.streamInfoText != null) {
            this.streamInfoText.setVisibility(connected ? View.GONE : View.VISIBLE);
        }
    }

    public final void exitGame() {
        GameSession.reset();
        ((GamePresenter) this.presenter).destroy();
        // getActivity returns null once the fragment is detached, and then only the session and
        // presenter are torn down.
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().finish();
        }
    }

    public void onDownloadState(final String packageName, int status, int type) {
        gameHost.resume();
        gamePackage = packageName;
        // isInstalling latches on the first call, so later download notifications return early and
        // do not stack more dialogs. gameHost.resume() and the package name still run on every
        // call.
        GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            if (activity.isInstalling) {
                return;
            }
            activity.isInstalling = true;
        }

        // Status 1 shows a dialog, 2 only a toast, and 4 starts installation right away; other
        // values do nothing beyond the flag. Type 2 offers a single install button, and other
        // types add a continue button whose listener is empty. After the install screen starts,
        // game status 2560 is dispatched.
        if (status == 1) {
            VrAlertDialog dialog = new VrAlertDialog(getActivity());
            dialog.messageText = getString(R.string.downloaded_alert_text);
            if (type == 2) {
                dialog.mainText = getString(R.string.alert_btn_to_install);
                dialog.neutralListener = (dialog1, which) -> {
                    startInstall(getActivity(), packageName);
                    MicroEventDispatcher.instance().dispatchGameStatus(2560, null);
                };
            } else {
                dialog.firstListener = (dialog1, which) -> {

                };
                dialog.firstText = getString(R.string.alert_btn_continue);
                dialog.secondListener = (dialog1, which) -> {
                    startInstall(getActivity(), packageName);
                    MicroEventDispatcher.instance().dispatchGameStatus(2560, null);
                };
                dialog.secondText = (getString(R.string.alert_btn_to_install));
            }
            dialog.show();
        } else if (status == 2) {
            Toast.makeText(getActivity(), R.string.downloaded_alert_text, Toast.LENGTH_LONG).show();
        } else if (status == 4) {
            startInstall(getActivity(), packageName);
        }
    }

    public void showDownloadErrorDialog(int status) {
        // The host is paused before either message. Status 1 offers continue or restart, status 2
        // shows a toast, and any other value shows nothing while leaving the host paused.
        this.gameHost.pause();
        if (status == 1) {
            VrAlertDialog dialog = new VrAlertDialog(getActivity());
            dialog.messageText = getString(R.string.downloaded_alert_text_one);
            dialog.firstListener = null;
            dialog.firstText = getString(R.string.alert_btn_continue);
            dialog.secondListener = (dialog1, which) -> this.onRestartClicked(dialog1, which);
            dialog.secondText = getString(R.string.res_download_restart);
            dialog.show();
        } else if (status == 2) {
            Toast.makeText(getActivity(), R.string.downloaded_alert_text_one, Toast.LENGTH_LONG).show();
        }
    }

    private void onRestartClicked(DialogInterface dialog, int which) {
        exitGame();
        // exitGame runs first, so the session and presenter are gone before restartApp is called
        // with 100.
        AppContextHolder.restartApp(100);
    }

    public void showInstalledDialog(final String apkPath) {
        this.installedApkPath = apkPath;
        // isPaused on the host latches like isInstalling does in onDownloadState, so only the
        // first call shows the dialog; installedApkPath and dismiss still run on every call.
        gameHost.dismiss();

        GameActivity activity = (GameActivity) getActivity();
        if (activity != null) {
            if (activity.isPaused) {
                return;
            }
            activity.isPaused = true;
        }

        VrAlertDialog dialog = new VrAlertDialog(getActivity());
        dialog.messageText = getString(R.string.installed_alert_text);
        dialog.firstListener = (dialog1, which) -> {

        };
        dialog.firstText = getString(R.string.installed_alert_continue);
        // The installed app is launched before exitGame finishes this activity.
        dialog.secondListener = (dialog1, which) -> {
            // 安装成功后直接跳转
            launchInstalledApp(getActivity(), apkPath);
            exitGame();

        };
        dialog.secondText = getString(R.string.install_alert_local);
        dialog.show();
    }

    public static void launchInstalledApp(Activity activity, String apkPath) {
        Intent intent = new Intent();
        // The value is used as the package name of the intent, not as a file path. resolveActivity
        // returns null when that package has no launcher activity, and nothing is launched then.
        intent.setPackage(apkPath);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // 获取应用中主(Main)Activity的Activity信息
        ResolveInfo resolveInfo = activity.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            return;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        // The resolved component is set explicitly, so startActivity targets that exact activity;
        // the touch_go_play event is only sent after a launch.
        intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
        activity.startActivity(intent);

        DownloadStats info = AppContextHolder.getRestartInfo();
        EventTrack.event("touch_go_play", AnalyticsParams.build(info.appId, info.channel));
    }

    public static void startInstall(final Activity activity, final String apkPath) {
        // The path travels to InstallActivity as the apkPath extra. Two events are tracked after
        // the activity starts, the second tagged with the app id and channel from the restart
        // info.
        Intent intent = new Intent(activity, InstallActivity.class);
        intent.putExtra("apkPath", apkPath);
        activity.startActivity(intent);

        EventTrack.event("install_start");
        DownloadStats info = AppContextHolder.getRestartInfo();
        EventTrack.event("touch_go_install", AnalyticsParams.build(info.appId, info.channel));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy..");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach..");
    }

    /**
     * 设置加载布局页面宽度
     */
    public final void adjustLoadingWidth() {
        // Only in non-portrait orientations is the container width set to 70% of the window width,
        // so a 2400 px window gives 1680; portrait keeps the layout's width.
        if (this.progressContainer != null && this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams lp = this.progressContainer.getLayoutParams();
            lp.width = (int) (SystemUtils.getWindowDisplayMetrics(getActivity()).widthPixels * 0.7F);
        }
    }

    public String getFabUrl() {

        // Returns null when there is no config or no FAB section.
        if (featureConfig != null && featureConfig.getFAB() != null) {
            return featureConfig.getFAB().getFAB_URL();
        }
        return null;
    }

    public final void updateFabVisibility() {
        // With fabEnabled false, the menu is left untouched. With no config or no FAB section, the
        // menu is shown; only an explicit showFAB of false hides it.
        if (!fabEnabled) {
            return;
        }
        if (featureConfig != null && featureConfig.getFAB() != null) {
            if (!featureConfig.getFAB().getShowFAB()) {
                gameHost.hideFabMenu();
                return;
            }
        }
        gameHost.showFabMenu();
    }
}
