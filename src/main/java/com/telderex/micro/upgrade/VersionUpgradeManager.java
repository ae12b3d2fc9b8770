/*
 * Checks whether the version in AppConfig is newer than the installed versionCode and fetches that
 * APK through the shared DownloaderManager on the disk IO executor. When the download completes,
 * it hands the local path to the presenter's UI on the main thread. setAppConfig must be called
 * first, because both upgrade methods do nothing while the config or its upgrade info is null.
 * UpgradeDownloadListener turns download progress and success into force-upgrade dialog updates,
 * or into a continue-or-upgrade alert when the upgrade is not forced. toUpgradeAPK hands a
 * finished file to InstallActivity.
 */
package com.telderex.micro.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.R;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.dialog.ForceUpgradeDialog;
import com.telderex.micro.download.Downloader;
import com.telderex.micro.download.DownloaderManager;
import com.telderex.micro.gamelaunch.NoOpClickListener;
import com.telderex.micro.gamelaunch.UpgradeClickListener;
import com.telderex.micro.launch.AppConfig;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.AppExecutors;
import com.telderex.micro.tools.LogUtil;

import java.io.File;

/**
 * 自动升级
 */
public class VersionUpgradeManager {
    private static final String TAG = "VersionUpgrade";

    /**
     * Used both as the subdirectory name under the external cache and as the id given to every
     * downloader created here.
     */
    private static final String DOWNLOAD_ID = "upgrade";

    /**
     * The application context is stored rather than the one passed in, so this manager does not
     * keep the caller's Activity alive.
     */
    private Context appContext;

    private DownloaderManager mDownloaderManager;
    /**
     * This field and mListener are replaced on every upgrade run that finds a newer version.
     */
    private Downloader mDownloader;
    private UpgradeDownloadListener mListener;

    private AppConfig mAppConfig;

    /**
     * For remote version 42 this becomes <external cache>/upgrade/VER_42.apk, the same file the
     * downloader writes to.
     */
    private String mApkPath;

    public VersionUpgradeManager(Context context) {
        appContext = context.getApplicationContext();
        mDownloaderManager = DownloaderManager.getInstance();
    }

    private String getDownloadDir() {
        // The same string is passed to createDownloader as saveDir and is used as the prefix of
        // mApkPath, so the two always agree.
        return appContext.getExternalCacheDir() + File.separator + DOWNLOAD_ID;
    }

    private static int getPMVersionCode(Context context) {
        // Stays -1 if the package lookup fails, and callers treat any value of 0 or less as
        // unknown and skip the upgrade.
        int version = -1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Posts to the main thread so startActivity runs there, passing the path as the "apkPath"
     * extra that InstallActivity reads.
     */
    public static void toUpgradeAPK(final Activity activity, final String apkPath) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "toUpgradeAPK: " + apkPath);
                Intent intent = new Intent(activity, InstallActivity.class);
                intent.putExtra("apkPath", apkPath);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns true only if the config is flagged force, its version is positive, and the installed
     * version is known and lower. For example, remote 12, local 10 and force gives true, while a
     * local version of -1 gives false.
     */
    public boolean isNeedForceUpgrade() {
        if (mAppConfig != null && mAppConfig.getUpgradeInfo() != null) {
            AppConfig.UpgradeInfo upgradeInfo = mAppConfig.getUpgradeInfo();
            if(upgradeInfo != null && upgradeInfo.getVersionCode() > 0 && upgradeInfo.isForce()) {
                int localVersion = getPMVersionCode(appContext);
                if(localVersion > 0 && upgradeInfo.getVersionCode() > localVersion) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAppConfig(AppConfig config) {
        mAppConfig = config;
    }

    /**
     * Follows the same path as startUpgrade, with two differences. An already completed file goes
     * straight to the installer instead of the listener. The downloader is started only if it is
     * not already downloading, so repeated calls do not restart a transfer in progress.
     */
    public void forceStartUpgrade(final Activity activity, final UpgradeCallback callback) {
        LogUtil.d(TAG, "startUpgrade");
        if (mAppConfig != null && mAppConfig.getUpgradeInfo() != null) {
            AppExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    AppConfig.UpgradeInfo upgradeInfo = mAppConfig.getUpgradeInfo();
                    if(upgradeInfo != null && upgradeInfo.getVersionCode() > 0) {
                        int localVersion = getPMVersionCode(appContext);
                        if(localVersion > 0 && upgradeInfo.getVersionCode() > localVersion) {
                            // Putting the remote version code in the file name gives each version
                            // its own file, so a completed file from an older version is never
                            // mistaken for this one.
                            String fileName = "VER_" + upgradeInfo.getVersionCode() + ".apk";
                            mApkPath = getDownloadDir() + File.separator + fileName;
                            // Because downloaders are keyed by URL, a repeat call for the same
                            // upgrade URL gets back the downloader that was created first.
                            mDownloader = mDownloaderManager.createDownloader(upgradeInfo.getUrl(), getDownloadDir(), fileName, DOWNLOAD_ID, upgradeInfo.getExtra());
                            mListener = new UpgradeDownloadListener(callback, mApkPath);
                            mDownloader.addListener(mListener);
                            if(mDownloader.isCompleted()) {
                                //安装
                                toUpgradeAPK(activity, mApkPath);
                            } else {
                                if(!mDownloader.isDownloading()) {
                                    mDownloader.start();
                                }
                            }
                        } else if(localVersion > 0 && upgradeInfo.getVersionCode() <= localVersion){
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null) {
                                        LogUtil.d("GamePresenter", "UpgradeCallback:onVersionLatest");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Unlike forceStartUpgrade, a completed file is reported through mListener.onSuccess, and
     * start is called even if a download may already be running.
     */
    public void startUpgrade(final UpgradeCallback callback) {
        LogUtil.d(TAG, "startUpgrade");
        if (mAppConfig != null && mAppConfig.getUpgradeInfo() != null) {
            AppExecutors.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    AppConfig.UpgradeInfo upgradeInfo = mAppConfig.getUpgradeInfo();
                    if(upgradeInfo != null && upgradeInfo.getVersionCode() > 0) {
                        int localVersion = getPMVersionCode(appContext);
                        if(localVersion > 0 && upgradeInfo.getVersionCode() > localVersion) {
                            String fileName = "VER_" + upgradeInfo.getVersionCode() + ".apk";
                            mApkPath = getDownloadDir() + File.separator + fileName;
                            mDownloader = mDownloaderManager.createDownloader(upgradeInfo.getUrl(), getDownloadDir(), fileName, DOWNLOAD_ID, upgradeInfo.getExtra());
                            mListener = new UpgradeDownloadListener(callback, mApkPath);
                            mDownloader.addListener(mListener);
                            if(mDownloader.isCompleted()) {
                                //安装
                                mListener.onSuccess();
                            } else {
                                mDownloader.start();
                            }
                        } else if(localVersion > 0 && upgradeInfo.getVersionCode() <= localVersion){
                            AppExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null) {
                                        LogUtil.d("GamePresenter", "UpgradeCallback:onVersionLatest");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Carries the callback and the target path for one download. The callback must be a
     * GamePresenter.GameUpgradeCallback, because onProgress and InstallReadyTask both cast it to
     * reach the presenter.
     */
    public class UpgradeDownloadListener implements Downloader.DownloaderListener {
        public UpgradeCallback callback;

        public String apkPath;

        public UpgradeDownloadListener(UpgradeCallback callback, String apkPath) {
            this.callback = callback;
            this.apkPath = apkPath;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onProgress(int progress, long fileSize) {
            LogUtil.d(TAG, "progress: " + progress);
            if(this.callback != null) {
                GamePresenter.GameUpgradeCallback gameCallback = (GamePresenter.GameUpgradeCallback) this.callback;
                LogUtil.d("GamePresenter", "UpgradeCallback:onProgress=" + progress);
                // The dialog is touched only while the presenter's context Activity is available
                // and the upgrade is forced. It then shows the progress bar at the reported value,
                // hides the message and changes the button label.
                if (ActivityUtils.isActivityAvailable((Activity) gameCallback.presenter.context)) {
                    LogUtil.d("GamePresenter", "UpgradeCallback:onVersionReady");
                    if (gameCallback.presenter.upgradeManager.isNeedForceUpgrade()) {
                        ForceUpgradeDialog dialog = gameCallback.presenter.forceUpgradeDialog;
                        if (dialog != null) {
                            dialog.progress.setVisibility(View.VISIBLE);
                            dialog.progress.setProgress(progress);
                            dialog.messageView.setVisibility(View.GONE);
                            dialog.button.setText(R.string.dialog_btn_forceupgrade);
                        }
                    }
                }
            }
        }

        @Override
        public void onBuffering(int progress, long fileSize) {

        }

        @Override
        public void onSuccess() {
            LogUtil.d(TAG, "DownloaderListener.onSuccess");
            // Dialog views are changed only on the main thread, so the completion handling is
            // posted there instead of run on the caller's thread.
            AppExecutors.mainThread().execute(new InstallReadyTask(this));
        }

        @Override
        public void onFailed(int errorCode, String error) {

        }

        /**
         * When the upgrade is forced, this enables the force dialog's button and points its
         * upgradeUrl at the local APK. Otherwise it builds a VrAlertDialog whose first button does
         * nothing and whose second button passes apkPath to UpgradeClickListener.
         */
        public class InstallReadyTask implements Runnable {
            public final UpgradeDownloadListener listener;

            public InstallReadyTask(UpgradeDownloadListener listener) {
                this.listener = listener;
            }

            @Override
            public void run() {
                if(listener.callback != null) {
                    String apkPath = listener.apkPath;
                    GamePresenter.GameUpgradeCallback gameCallback = (GamePresenter.GameUpgradeCallback) listener.callback;
                    if (ActivityUtils.isActivityAvailable((Activity) gameCallback.presenter.context)) {
                        LogUtil.d("GamePresenter", "UpgradeCallback:onVersionReady");
                        // Force status is checked again at completion, so a config change during
                        // the download decides which dialog is shown.
                        if (gameCallback.presenter.upgradeManager.isNeedForceUpgrade()) {
                            ForceUpgradeDialog dialog = gameCallback.presenter.forceUpgradeDialog;
                            if (dialog != null) {
                                dialog.apkUpgrade = true;
                                dialog.button.setEnabled(true);
                                dialog.upgradeUrl = apkPath;
                                dialog.button.setText(R.string.dialog_btn_force_install);
                            }
                        } else {
                            // The presenter's view must be a GameFragment, because its Activity
                            // and string resources build the alert.
                            GameFragment fragment = (GameFragment) gameCallback.presenter.view;
                            VrAlertDialog dialog = new VrAlertDialog(fragment.getActivity());
                            dialog.messageText = fragment.getString(R.string.alert_version_upgrade);
                            String continueText = fragment.getString(R.string.alert_btn_continue_game);
                            dialog.firstListener = new NoOpClickListener(fragment);
                            dialog.firstText = continueText;
                            String upgradeText = fragment.getString(R.string.alert_btn_upgrade);
                            dialog.secondListener = new UpgradeClickListener(fragment, apkPath);
                            dialog.secondText = upgradeText;
                            dialog.show();
                        }
                    }
                }
            }
        }

    }

    /**
     * Declares no methods and serves only as a type for the callback, which the listener casts to
     * GamePresenter.GameUpgradeCallback.
     */
    public interface UpgradeCallback {
    }
}
