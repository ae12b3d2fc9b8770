/*
 * The floating panel's download control: a state icon, state label and percent text toggle between
 * pausing and resuming, and a separate complete button runs an action picked by the state code.
 * Every action reaches the game through a chain of casts from the listener to the panel listener,
 * then to the activity listener, its activity, the game fragment and the presenter's SDK object.
 * onFinishInflate wires the child views, and setRootView has to run before any click that shows
 * tips or before setGoClear, since actionTips and rightTipText come from that outer view. Pause
 * and resume clicks also send analytics events built from the stored download stats.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.runtime.AppContextHolder;
import com.telderex.micro.runtime.DownloadStats;
import com.telderex.micro.launch.FloatSettingPanel.PanelDownloadListener;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.launch.GameActivityListener;
import com.telderex.micro.launch.GameFragment;
import com.telderex.micro.launch.GamePresenter;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.analytics.AnalyticsParams;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.YiKe;
import com.telderex.sdk.YiKeProperties;

public class DownloadProgressBar extends FrameLayout implements View.OnClickListener {
    public interface DownloadListener {
        void onProgressStart();

        void onProgressStop();
    }
    /**
     * Found in the outer root view, so it stays null until setRootView runs.
     */
    public TextView actionTips;
    public MaskView maskView;
    public ImageView stateImg;
    public TextView stateText;
    public TextView percentText;
    public DownloadListener listener;
    // 0: not started, 1: downloading, 2: paused, 3: install, 4: local apk, 5: quit, 6: go clear
    public int state = 0;

    /**
     * The outer view passed to setRootView, holding the tip texts that sit outside this bar.
     */
    public View rootView;
    public TextView rightTipText;
    public TextView completeText;

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // Icon, label and percent text share one toggle, so a tap on any of them pauses or
        // resumes.
        if (viewId == R.id.state_text || viewId == R.id.state_img || viewId == R.id.percent_text) {
            // Only states 0, 1 and 2 react here; in states 3 to 6 these three views do nothing.
            if (state == 1) {
                state = 2;
                stateImg.setImageResource(R.drawable.ic_continue);
                stateText.setText(R.string.dl_state_continue);
                actionTips.setVisibility(VISIBLE);
                // The paused tip text differs depending on whether one-step install is supported.
                actionTips.setText(GConfig.isSupportOneInstall() ? R.string.download_tips_paused_one : R.string.download_tips_paused);

                // Stats come from the app-wide holder; the measured speed is read separately from
                // the "downloadRealKbps" property.
                final DownloadStats stats = AppContextHolder.getRestartInfo();
                final int realKbps = YiKeProperties.getInt("downloadRealKbps");
                EventTrack.event("touch_pause_download", AnalyticsParams.build(stats.gameId, stats.totalBytes, stats.downloadedBytes, realKbps, stats.costTime));

                if (null != listener) {
                    // These casts assume the listener is the panel's PanelDownloadListener and the panel listener is
                    // a GameActivityListener. Any other implementation throws ClassCastException.
                    final PanelDownloadListener panelListener = (PanelDownloadListener) listener;
                    if (null != panelListener.panel.listener) {
                        final GameActivityListener gameListener = (GameActivityListener) panelListener.panel.listener;
                        final GameFragment fragment = gameListener.activity.gameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onDownloadPause");
                        // The presenter must be a GamePresenter; when its SDK object is null, only
                        // the on-screen views change and the download itself is not paused.
                        final YiKe yiKe = ((GamePresenter) fragment.presenter).sdk;
                        if (yiKe != null) {
                            yiKe.pauseDownload();
                        }
                        // The bar has already switched to paused above, so it shows paused even
                        // when no listener or activity view is reached.
                        if (gameListener.activity.pausedView != null) {
                            gameListener.activity.pausedView.setVisibility(VISIBLE);
                            gameListener.activity.progressText.setVisibility(GONE);
                        }
                    }
                }
            } else if (state == 2 || state == 0) {
                state = 1;
                stateImg.setImageResource(R.drawable.ic_pause);
                stateText.setText(R.string.dl_state_pause);
                actionTips.setVisibility(GONE);

                final DownloadStats stats = AppContextHolder.getRestartInfo();
                // The resume event carries only the game id and downloaded bytes, fewer fields
                // than the pause event.
                EventTrack.event("touch_resume_download", AnalyticsParams.build(stats.gameId, stats.downloadedBytes));

                if (null != listener) {
                    final PanelDownloadListener panelListener = (PanelDownloadListener) listener;
                    if (null != panelListener.panel.listener) {
                        final GameActivityListener gameListener = (GameActivityListener) panelListener.panel.listener;
                        final GameFragment fragment = gameListener.activity.gameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onDownloadResume");
                        final YiKe yiKe = ((GamePresenter) fragment.presenter).sdk;
                        if (yiKe != null) {
                            yiKe.startDownload();
                        }
                        if (gameListener.activity.pausedView != null) {
                            gameListener.activity.pausedView.setVisibility(GONE);
                            gameListener.activity.progressText.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        } else if (viewId == R.id.complete) {
            if (null != listener) {
                if (state == 3) {
                    final PanelDownloadListener panelListener = (PanelDownloadListener) listener;
                    if (null != panelListener.panel.listener) {
                        final GameActivityListener gameListener = (GameActivityListener) panelListener.panel.listener;
                        final GameFragment fragment = gameListener.activity.gameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onRequestInstall");
                        // State 3: hands the fragment's activity and game package to the
                        // fragment's static install helper.
                        GameFragment.startInstall(fragment.getActivity(), fragment.gamePackage);
                    }
                } else if (state == 4) {
                    final PanelDownloadListener panelListener = (PanelDownloadListener) listener;
                    if (null != panelListener.panel.listener) {
                        final GameActivityListener gameListener = (GameActivityListener) panelListener.panel.listener;
                        final GameFragment fragment = gameListener.activity.gameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onRequestLocalApk");
                        // State 4: launches the installed app from its apk path, then ends the
                        // game session.
                        GameFragment.launchInstalledApp(fragment.getActivity(), fragment.installedApkPath);
                        fragment.exitGame();
                    }
                } else if (state == 5) {
                    final PanelDownloadListener panelListener = (PanelDownloadListener) listener;
                    if (null != panelListener.panel.listener) {
                        final GameActivityListener gameListener = (GameActivityListener) panelListener.panel.listener;
                        final GameActivity activity = gameListener.activity;
                        // Quits the activity before asking the holder for an app restart.
                        activity.quit(true);
                        AppContextHolder.restartApp(100);
                    }
                } else if (state == 6) {
                    final PanelDownloadListener panelListener = (PanelDownloadListener) listener;
                    if (null != panelListener.panel.listener) {
                        final GameActivityListener gameListener = (GameActivityListener) panelListener.panel.listener;
                        // State 6 is set in this class only by setGoClear; the button then opens
                        // the system's app management.
                        gameListener.activity.openManageApps();
                    }
                }
            }
        }
    }

    public DownloadProgressBar(Context context) {
        super(context);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The mask view gets no click listener; only the icon, label, percent and complete views
        // respond to taps.
        maskView = (MaskView) findViewById(R.id.mask_view);
        stateImg = (ImageView) findViewById(R.id.state_img);
        stateText = (TextView) findViewById(R.id.state_text);
        stateImg.setOnClickListener(this);
        stateText.setOnClickListener(this);
        percentText = (TextView) findViewById(R.id.percent_text);
        percentText.setOnClickListener(this);
        completeText = (TextView) findViewById(R.id.complete);
        completeText.setOnClickListener(this);
    }

    /**
     * Required before setGoClear or a pause click, both of which write to actionTips.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
        actionTips = (TextView) rootView.findViewById(R.id.action_tips);
        rightTipText = (TextView) this.rootView.findViewById(R.id.tv_right_tip);
    }

    /**
     * Swaps the pause and resume controls for the complete button, which in state 6 opens app
     * management. The package name is formatted into the tip string. Needs both inflation and
     * setRootView first.
     */
    public void setGoClear(String pkgName) {
        state = 6;
        stateImg.setVisibility(View.GONE);
        stateText.setVisibility(View.GONE);
        percentText.setVisibility(View.GONE);
        completeText.setVisibility(View.VISIBLE);
        completeText.setText(R.string.yike_go_clear);
        actionTips.setVisibility(View.VISIBLE);
        actionTips.setText(getResources().getString(R.string.yike_go_clear_tip, pkgName));
        rightTipText.setVisibility(View.GONE);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
