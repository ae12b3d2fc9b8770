/*
 * Dialog that offers an app update described by an UpdateConfig and carries it out either with an
 * in-app Downloader or by opening the URL in a browser. onCreate inflates a layout whose views are
 * found by name through ResourceMan, applies the config and picks the starting state. From then
 * on, Downloader callbacks and clicks feed handleState, which switches between the init,
 * downloading and finished panels. mProgress is shared: the listener writes it and handleState
 * displays it.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UpdateManager;
import com.lanrato.h5gamessdk.model.UpdateConfig;
import com.gamesdk.baselibs.network.download.DownloadListener;
import com.gamesdk.baselibs.network.download.Downloader;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 在线更新提示对话框
 */

public class SQUpdateDialog extends BaseDialog implements View.OnClickListener {

    /**
     * States passed to handleState. -1 marks the browser route, where no in-app download runs; it
     * shows the same panel as STATE_DOWN_INIT.
     */
    private static final int STATE_DOWN_UPDATE_OUT = -1;
    private static final int STATE_DOWN_INIT = 1;
    private static final int STATE_DOWN_START = 2;
    private static final int STATE_DOWN_PAUSE = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_DOWN_FINISH = 5;

    private UpdateConfig updateConfig;
    private Context mContext;
    private View rootView, updateInitView, updateDownloadingView, updateFinishView, closeBtn;
    private TextView title, msgView, updateProgressText, updateByBrowserViewText;
    private SQCheckBox dontRemindAgainCheckBox;
    private ProgressBar updateProgress;
    private Button updateBtn, updateFinishBtn;
    private Downloader downloader;

    /**
     * Percent from 0 to 100. It is written by the download listener and the update button, and
     * read by handleState.
     */
    private int mProgress = 0;

    /**
     * The dialog style is looked up by resource name at runtime through ResourceMan.
     */
    public SQUpdateDialog(Context context, int themeResId, UpdateConfig updateConfig) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
        this.updateConfig = updateConfig;
    }

    public SQUpdateDialog(Context context, UpdateConfig updateConfig) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        mContext = context;
        this.updateConfig = updateConfig;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Views are inflated before the config is applied, because setUpdateConfig and handleState
     * write to them. Back and outside touches cannot cancel the dialog, so the close button, shown
     * only for optional updates, is the way out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // 是否是可选更新；如果是可选更新，设置关闭可见且可点击、展示选框；否则关闭按钮不可见，且不展示选框
        if (isOptionalUpdate()) {
            closeBtn.setVisibility(View.VISIBLE);
            showDoNotRemindAgainCheckBox(true);
        } else {
            closeBtn.setVisibility(View.GONE);
            showDoNotRemindAgainCheckBox(false);
        }

        // 设置配置
        setUpdateConfig(updateConfig);

        // Inner downloads start on the init panel and build the Downloader up front. Any other
        // download way shows the same panel, but its buttons open a browser.
        if (updateConfig.getDownloadWay() == UpdateConfig.UPDATE_TYPE_INNER) {
            handleState(STATE_DOWN_INIT);
            initDownloader();
        } else {
            handleState(STATE_DOWN_UPDATE_OUT);
        }

    }

    /**
     * 是否可选更新
     */
    private boolean isOptionalUpdate() {
        return updateConfig.getUpdateType() == UpdateConfig.UPDATE_TYPE_OPTIONAL;
    }

    /**
     * 显示“不再提示”选框
     */
    private void showDoNotRemindAgainCheckBox(boolean isShow) {
        if (isShow) {
            // The browser link and the checkbox share one spot, so showing one hides the other.
            // The checkbox starts unchecked each time it is shown.
            updateByBrowserViewText.setVisibility(View.GONE);
            dontRemindAgainCheckBox.setVisibility(View.VISIBLE);
            dontRemindAgainCheckBox.setChecked(false);  //初始不选中
        } else {
            updateByBrowserViewText.setVisibility(View.VISIBLE);
            dontRemindAgainCheckBox.setVisibility(View.GONE);
        }
    }

    private void setUpdateMsg(String msg) {
        // Does nothing if the view has not been inflated yet.
        if (msgView != null) {
            msgView.setText(msg);
        }
    }

    private void setUpdateUrl(String url) {
        // The update button appears only when there is a URL to download from.
        if (!TextUtils.isEmpty(url)) {
            updateBtn.setVisibility(View.VISIBLE);
        } else {
            updateBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Inflated with no parent. The layout and every child id are resolved by resource name at
        // runtime.
        rootView = LayoutInflater.from(getContext())
                .inflate(ResourceMan.getLayoutId(getContext(),SDKAppManager.getInstance().getResName("SDK_DIALOG_UPDATE")), null, false);
        closeBtn = findView("img_dialog_close");
        msgView = (TextView) findView("text_dialog_msg");
        updateInitView = findView("sq_sdk_update_view_init");
        updateDownloadingView = findView("sq_sdk_update_view_downloading");
        updateFinishView = findView("sq_sdk_update_view_download_finish");
        updateProgressText = (TextView) findView("sq_sdk_update_text_progress");
        updateByBrowserViewText = (TextView) findView("sq_sdk_dialog_text_update_browser");
        dontRemindAgainCheckBox = (SQCheckBox) findView("sq_sdk_dialog_dont_remind_again");
        updateProgress = (ProgressBar) findView("sq_sdk_update_progress_download");
        // Progress is reset so a newly built view starts at zero.
        mProgress = 0;
        updateProgress.setProgress(0);
        updateBtn = (Button) findView("btn_ok");
        updateFinishBtn = (Button) findView("sq_sdk_update_btn_finish");

        updateBtn.setOnClickListener(this);
        updateFinishBtn.setOnClickListener(this);
        updateByBrowserViewText.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 内部下载逻辑初始化
     */
    private void initDownloader() {
        // The listener turns Downloader events into states. onError falls back to the init panel,
        // where the update button can start a new attempt.
        downloader = new Downloader(mContext, getUpdateConfig().getUpdateUrl(), getUpdateConfig().getUpdateVersion());
        downloader.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
                handleState(STATE_DOWN_START);
            }

            @Override
            public void onUpdate(long downloadSize, long apkFileSize) {
                // Percent of bytes received, truncated: 512 of 2048 gives 25. Because the division
                // is done in doubles, a total of 0 does not throw. 0 of 0 gives NaN, which casts
                // to 0, and a positive size over 0 gives Infinity, which casts to
                // Integer.MAX_VALUE.
                mProgress = (int) ((double) downloadSize / (double) apkFileSize * 100.0);
                Logger.d("onUpdate, completeSize:" + downloadSize + ",apkFileSize:" + apkFileSize + ",progress:" + mProgress);
                handleState(STATE_DOWNLOADING);
            }

            @Override
            public void onPause() {
                Logger.i("Downloader, onPause()");
                handleState(STATE_DOWN_PAUSE);
            }

            @Override
            public void onComplete() {
                // Set to 100 so the bar reads full even if the last onUpdate reported less.
                mProgress = 100;
                Logger.i("Downloader, onComplete()");
                handleState(STATE_DOWN_FINISH);
            }

            @Override
            public void onError() {
                handleState(STATE_DOWN_INIT);
            }
        });
        if (downloader != null) {
            // The URL, version and download way are copied onto the downloader from the stored
            // config.
            downloader.setDownloadUrl(updateConfig.getUpdateUrl());
            downloader.setDownloadVersion(updateConfig.getUpdateVersion());
            downloader.setDownloadType(updateConfig.getDownloadWay());
        }
    }

    private void handleState(int state) {
        Logger.i("update handleState(), state:" + state);

        // Exactly one of the three panels is visible for each of the six states.
        updateInitView.setVisibility(state == STATE_DOWN_INIT || state == STATE_DOWN_UPDATE_OUT ? View.VISIBLE : View.GONE);

        updateDownloadingView.setVisibility(state == STATE_DOWN_START || state == STATE_DOWNLOADING || state == STATE_DOWN_PAUSE ? View.VISIBLE : View.GONE);

        updateFinishView.setVisibility(state == STATE_DOWN_FINISH ? View.VISIBLE : View.GONE);

        // 强制更新时，未下载完成则显示浏览器更新入口
        if (updateConfig.getUpdateType() == UpdateConfig.UPDATE_TYPE_FORCE) {
            if (state != STATE_DOWN_FINISH) {
                updateByBrowserViewText.setVisibility(View.VISIBLE);
            } else {
                updateByBrowserViewText.setVisibility(View.GONE);
            }
        }

        switch (state) {
            case STATE_DOWN_INIT:
                if (isOptionalUpdate()) {
                    showDoNotRemindAgainCheckBox(true);
                }
                break;
            // No break here. START hides the checkbox, then shares the progress handling below,
            // which hides the bar for START.
            case STATE_DOWN_START:
                if (isOptionalUpdate()) {
                    showDoNotRemindAgainCheckBox(false);
                }
            case STATE_DOWNLOADING:
            case STATE_DOWN_PAUSE:
                updateProgress.setVisibility(state == STATE_DOWN_START ? View.GONE : View.VISIBLE);
                // The bar and text change only for DOWNLOADING and PAUSE. For example, mProgress
                // 25 while downloading shows "更新中 25%". Pause replaces the text with the pause
                // hint but still sets the bar.
                if (state != STATE_DOWN_START && updateProgress != null && mProgress >= 0) {
                    updateProgress.setProgress(mProgress);
                    if (state == STATE_DOWNLOADING) {
                        updateProgressText.setText("更新中 " + mProgress + "%");
                    }
                    if (state == STATE_DOWN_PAUSE) {
                        updateProgressText.setText("更新已暂停，请在 [下载管理] 中继续");
                    }
                }
                break;
            case STATE_DOWN_FINISH:
                // At finish, an optional update shows the checkbox again, so closing can still
                // record "don't remind again".
                if (isOptionalUpdate()) {
                    showDoNotRemindAgainCheckBox(true);
                }
                break;
            default:
                break;
        }
    }

    private View findView(String name) {
        // Resolves a view by resource name inside rootView, so it needs initView to have inflated
        // rootView first.
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), name));
    }

    @Override
    public void onClick(View view) {
        // The checkbox choice is saved under the config's update id before dismissing. The cancel
        // notification goes out after the dismiss callback has run.
        if (view == closeBtn) {
            // 不再提示按钮状态，选中才保存
            if (dontRemindAgainCheckBox.isChecked()) {
                UpdateManager.setDontRemindAgain(mContext, this.updateConfig.getUpdateId());
            }
            pop();
            UpdateManager.notifyCancelUpdate();
        } else if (view == updateBtn || view == updateFinishBtn) {
            // A missing config or empty URL shows a toast instead of downloading. Inner downloads
            // restart from 0 through the existing Downloader; other download ways open the URL in
            // a browser.
            if (updateConfig == null || TextUtils.isEmpty(updateConfig.getUpdateUrl())) {
                CommonUtils.showToast(getContext().getApplicationContext(), "下载链接配置异常");
            } else if (this.updateConfig.getDownloadWay() == UpdateConfig.UPDATE_TYPE_INNER) {
                if (downloader != null) {
                    mProgress = 0;
                    downloader.down();
                }
            } else {
                Logger.e("外部下载更新：" + getUpdateConfig().getUpdateUrl());
                downloadByBrowser(getContext(), getUpdateConfig().getUpdateUrl());
            }
        } else if (view == updateByBrowserViewText) {
            // The browser link works for any download way, for example during a forced inner
            // download that has not finished.
            if (updateConfig == null || TextUtils.isEmpty(updateConfig.getUpdateUrl())) {
                CommonUtils.showToast(getContext().getApplicationContext(), "外跳链接配置异常");
            } else {
                Logger.e("外部下载更新：" + getUpdateConfig().getUpdateUrl());
                downloadByBrowser(getContext(), getUpdateConfig().getUpdateUrl());
            }
        }
    }

    /**
     * 系统浏览器下载
     */
    private void downloadByBrowser(Context context, String url) {
        // ACTION_VIEW with CATEGORY_BROWSABLE lets a browser handle the URL. startActivity throws
        // ActivityNotFoundException if no app can.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }

    private void pop() {
        // The callback runs before dismiss, while the dialog is still showing.
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
    }

    private DialogDismissCallback dismissListn;

    public void setUpdateConfig(UpdateConfig config) {
        // The argument is stored as given, even null. The view updates then use a fresh
        // UpdateConfig in its place and show whatever message and URL it returns.
        this.updateConfig = config;

        if (config == null) {
            config = new UpdateConfig();
        }
        setUpdateMsg(config.getUpdateMsg());
        setUpdateUrl(config.getUpdateUrl());
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }
}
