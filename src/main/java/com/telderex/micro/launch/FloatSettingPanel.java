/*
 * Builds and drives an in-game settings panel shown as a full-screen, non-focusable dialog. The
 * constructor inflates the layout, seeds the switches and quality chooser from SettingPrefs and
 * the stored "suspend_start" flag, and registers this object as the click, check and selection
 * listener. Actions that reach the game go through the listener field, which is cast to
 * GameActivityListener to get the activity, its game fragment and presenter. Those actions are
 * skipped while the field is null. Changes to network display and quality write both settings back
 * to the same preferences together. A Handler and a counter turn rapid taps on the version text
 * into a stored log-terminal flag.
 */
package com.telderex.micro.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.common.dialog.VrAlertDialog;
import com.telderex.micro.R;
import com.telderex.micro.activities.WebViewActivity;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.dialog.SuspendTimeoutDialog;
import com.telderex.micro.entity.AdPage;
import com.telderex.micro.entity.FeatureConfig;
import com.telderex.micro.gamelaunch.SettingPrefs;
import com.telderex.micro.multi.MultiOptionPanel;
import com.telderex.micro.theme.ThemeColors;
import com.telderex.micro.tools.ActivityUtils;
import com.telderex.micro.tools.LogUtil;
import com.telderex.micro.tools.SharePrefsUtil;
import com.telderex.micro.tools.SystemUtils;
import com.telderex.micro.view.ChooseView;
import com.telderex.micro.view.DownloadProgressBar;
import com.telderex.sdk.YiKeProperties;

import java.util.Arrays;
import java.util.List;

public class FloatSettingPanel implements View.OnClickListener, ChooseView.OnItemSelectListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Message code the handler uses to reset versionClickCount.
     */
    private static final int HANDLER_MSG_RESET_VERSION_CLICK = 0x1;

    /**
     * Owns the panel window. decorView is its root and is used for every view lookup.
     */
    public Dialog dialog;
    public View decorView;
    public Context context;
    public Resources resources;
    public ImageView adBannerImage;
    public Switch netStateSwitch;
    public ChooseView qualityChoose;
    public DownloadProgressBar downloadProgressBar;
    public ImageView flagNewImage;
    public TextView userIdText;
    public TextView versionText;
    public Switch suspendSwitch;

    /**
     * Cast to GameActivityListener wherever it is used, so it must be that type whenever it is
     * set.
     */
    public FloatListener listener;
    public int versionClickCount; // more than 5 quick clicks on the version enable the log terminal
    public SettingPrefs settingsStore;
    /**
     * Supplies the ad page for banner taps. While it is null, the banner does nothing.
     */
    public FeatureConfig featureConfig;
    public boolean panelVisible;

    /**
     * Handler(Callback) binds to the looper of the constructing thread, so the panel must be built
     * on a thread that has one. The delayed counter reset runs on that thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_RESET_VERSION_CLICK) {
                versionClickCount = 0;
            }
            return true;
        }
    });

    /**
     * Single instance handed to the download bar in the constructor. It reaches this panel through
     * its panel field.
     */
    public PanelDownloadListener progressListener = new PanelDownloadListener(this);

    /**
     * Mirrors the "suspend_start" property. It is loaded in the constructor and cleared when the
     * user turns the switch off.
     */
    public boolean suspendStarted = false;
    /**
     * Given to each SuspendTimeoutDialog that the suspend switch opens.
     */
    public SuspendTimeoutDialog.TimeoutListener suspendListener = new SuspendCallback(this);

    /**
     * res is the layout to inflate. settingsStore must be non-null because it is read while the
     * views are seeded.
     */
    public FloatSettingPanel(final Context context, int res, SettingPrefs settingsStore) {
        this.context = context;
        this.settingsStore = settingsStore;
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(res);
        dialog.setTitle("Hello");
        // The window style is applied before the decor view is read and padded.
        applyDialogWindowStyle(dialog);

        decorView = dialog.getWindow().getDecorView();
        if (null != decorView) {
            decorView.setPadding(0, 0, 0, 0);
        }
        resources = context.getResources();

        decorView.findViewById(R.id.content_container).setOnClickListener(this);
        // Making the float container clickable lets it consume taps inside the panel, so only taps
        // outside it reach content_container, which dismisses.
        decorView.findViewById(R.id.float_container).setClickable(true);

        adBannerImage = (ImageView) decorView.findViewById(R.id.ad_banner_img);
        adBannerImage.setOnClickListener(this);

        netStateSwitch = (Switch) decorView.findViewById(R.id.net_state_switch);
        // The checked state is set before the listener is attached, so seeding does not trigger
        // onCheckedChanged.
        netStateSwitch.setChecked(this.settingsStore.isNetworkShowEnabled());
        netStateSwitch.setOnCheckedChangeListener(this);

        qualityChoose = (ChooseView) decorView.findViewById(R.id.quality_choose);
        List<String> qualities = Arrays.asList(resources.getStringArray(R.array.quality_level_values));
        qualityChoose.setItems(qualities);
        // The stored video level is used as an index into the quality_level_values array.
        qualityChoose.setSelectIndex(this.settingsStore.getVideoLevel());
        qualityChoose.setOnItemSelectListener(this);

        suspendStarted = YiKeProperties.getBoolean("suspend_start");
        suspendSwitch = (Switch) decorView.findViewById(R.id.suspend_switch_button);
        suspendSwitch.setChecked(suspendStarted);
        suspendSwitch.setOnCheckedChangeListener(this);

        TextView downNameView = (TextView) decorView.findViewById(R.id.tv_download_progress_key);
        // The download label depends on whether one-install mode is supported.
        downNameView.setText(GConfig.isSupportOneInstall() ? R.string.download_progress_text_one : R.string.download_progress_text);

        downloadProgressBar = (DownloadProgressBar) decorView.findViewById(R.id.download_progress_layout);
        downloadProgressBar.setListener(progressListener);
        downloadProgressBar.setRootView(decorView);

        flagNewImage = (ImageView) decorView.findViewById(R.id.flag_new);
        userIdText = (TextView) decorView.findViewById(R.id.user_id);
        versionText = (TextView) decorView.findViewById(R.id.version);
        versionText.setOnClickListener(this);

        TextView helpPromp = (TextView) decorView.findViewById(R.id.help_promp_text);
        helpPromp.setVisibility(View.GONE);

        decorView.findViewById(R.id.restart_game_click).setOnClickListener(this);
        decorView.findViewById(R.id.game_multi_instance_click).setOnClickListener(this);
        decorView.findViewById(R.id.small_window_click).setOnClickListener(this);
        // The close layout may be absent from the inflated layout, hence the null check.
        View closePLayout = decorView.findViewById(R.id.close_p_layout);
        if (closePLayout != null) {
            closePLayout.setOnClickListener(this);
        }
        // The instant-complete download button is shown and wired only in debug builds.
        if (GConfig.isDebug()) {
            TextView tvDownNow = (TextView) decorView.findViewById(R.id.tv_down_now_complete);
            tvDownNow.setVisibility(View.VISIBLE);
            tvDownNow.setOnClickListener(this);
        }
    }

    /**
     * Acts only while the dialog is showing, so repeated calls are harmless. When a listener is
     * set, it only logs.
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
            if (listener != null) {
                LogUtil.d("GameActivity", "FloatListener.onDismiss");
            }
        }
    }

    /**
     * StateListDrawable uses the first matching state, so the checked track, tinted with the theme
     * color, must be added before the empty-set fallback.
     */
    public final void styleSwitch(Switch switcher) {
        StateListDrawable states = new StateListDrawable();
        GradientDrawable checkedTrack = (GradientDrawable) context.getResources().getDrawable(R.drawable.ic_switch_track_select);
        checkedTrack.setColor(ThemeColors.getThemeColor(context));
        states.addState(new int[]{android.R.attr.state_checked}, checkedTrack);
        states.addState(new int[]{}, context.getResources().getDrawable(R.drawable.ic_switch_track_unselect));
        switcher.setTrackDrawable(states);
    }

    /**
     * Returns the right-side item background tinted with the current theme color.
     */
    public final Drawable createItemBackground() {
        GradientDrawable itemBg = (GradientDrawable) context.getResources().getDrawable(R.drawable.ic_float_right_item_bg);
        itemBg.setColor(ThemeColors.getThemeColor(context));
        return itemBg;
    }

    public final void applyDialogWindowStyle(Dialog dialog) {
        dialog.getWindow().setGravity(Gravity.START | Gravity.TOP);
        // A default ColorDrawable has color 0, which is transparent, so only the layout's own
        // content is visible.
        Drawable drawable = new ColorDrawable();
        dialog.getWindow().setBackgroundDrawable(drawable);
        // The window fills the screen and is anchored at the top-left.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //hide
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Not focusable, so the dialog does not take input focus from the game underneath.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(ActivityUtils.getSystemUiVisibility());
        ActivityUtils.googlePEdges(dialog.getWindow());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.suspend_switch_button) {
            // Turning the switch on only opens the timeout dialog. suspendStarted is not set here
            // and is left to suspendListener.
            if (isChecked) {
                SuspendTimeoutDialog timeoutDialog = new SuspendTimeoutDialog(context);
                timeoutDialog.listener = suspendListener;
                timeoutDialog.show();
                return;
            } else if (suspendStarted) {
                if (listener != null) {
                    GameFragment gameFragment = ((GameActivityListener) listener).activity.gameFragment;
                    ((GamePresenter) gameFragment.presenter).applySessionTimeout(0);
                    String text = gameFragment.getString(R.string.suspend_cancel_toast_text);
                    Toast.makeText(gameFragment.getActivity(), text, Toast.LENGTH_LONG).show();
                }
                suspendStarted = false;
                YiKeProperties.putBoolean("suspend_start", false);
            }
        } else if (buttonView.getId() == R.id.net_state_switch) {
            // The fragment receives the inverted value !isChecked. Nothing, not even the
            // preferences, is updated when no listener is set.
            if (listener != null) {
                ((GameActivityListener) listener).activity.gameFragment.onNetStateChanged(!isChecked);
                settingsStore.networkShowEnable = isChecked;
                // Both keys are written in one edit from the store's fields, so the network flag
                // and video level stay consistent. apply() writes asynchronously.
                settingsStore.settingsPrefs.edit()
                        .putBoolean("network_state_setting", settingsStore.networkShowEnable)
                        .putInt("video_level_setting", settingsStore.videoLevel)
                        .apply();
            }
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.d("FloatSettingPanel", "onClick " + view.getTag());
        int id = view.getId();
        // the container and the close layout only dismiss the panel
        if (id != R.id.content_container && id != R.id.close_p_layout) {
            // Cases that return keep the panel open. Multi-instance and small-window break out and
            // fall through to dismiss().
            switch (id) {
                case R.id.version:
                    // Each tap re-arms a 2-second reset, so only taps less than 2 s apart
                    // accumulate. For example, the count goes 1 through 6, and the sixth tap is
                    // the first above 5 and stores "true". A 2-second pause returns the count to
                    // 0.
                    versionClickCount++;
                    if (versionClickCount > 5) {
                        String keyTerminal = "log_terminal";
                        SharePrefsUtil.writeKeyValue(context, keyTerminal, String.valueOf(true));
                    }
                    handler.removeMessages(HANDLER_MSG_RESET_VERSION_CLICK);
                    handler.sendEmptyMessageDelayed(HANDLER_MSG_RESET_VERSION_CLICK, 2000);
                    return;
                // Opens the web view only when the FAB menu has an ad page, it is flagged as an
                // ad, and its link is non-empty. context must be an Activity because of the cast.
                case R.id.ad_banner_img:
                    AdPage adPage = null;
                    if (featureConfig != null) {
                        if (featureConfig.getFAB() != null &&
                                featureConfig.getFAB().getMenu() != null) {
                            adPage = featureConfig.getFAB().getMenu().getAdPage();
                        }
                    }
                    if (adPage != null) {
                        if (adPage.getAd()) {
                            if (!TextUtils.isEmpty(adPage.getLinkURL())) {
                                String link = adPage.getLinkURL();
                                Intent intent = new Intent(context, WebViewActivity.class);
                                Uri data = Uri.parse(link);
                                intent.setData(data);
                                ((Activity) context).startActivity(intent);
                            }
                        }
                    }
                    return;
                // Asks the game SDK through the presenter to restart the game, while the panel
                // stays open.
                case R.id.restart_game_click:
                    if (listener != null) {
                        GameFragment gameFragment = ((GameActivityListener) listener).activity.gameFragment;
                        LogUtil.d("GameFragment", "FloatListener.onRequestRestartGame");
                        ((GamePresenter) gameFragment.presenter).sdk.restartGame();
                    }
                    return;
                // Shows the multi-instance panel if the activity has one, then the panel is
                // dismissed.
                case R.id.game_multi_instance_click:
                    if (listener != null) {
                        MultiOptionPanel multiOptionPanel = ((GameActivityListener) listener).activity.multiOptionPanel;
                        if (multiOptionPanel != null) {
                            multiOptionPanel.show();
                        }
                    }
                    break;
                case R.id.small_window_click:
                    if (listener != null) {
                        GameActivityListener listener1 = (GameActivityListener) listener;
                        // Without overlay permission, an alert appears whose OK button opens the
                        // permission screen through OverlayPermissionListener. Cancel has no
                        // listener and only closes the alert. With permission, the float window is
                        // shown directly.
                        if (!SystemUtils.canDrawOverlays(listener1.activity)) {
                            final VrAlertDialog dialog = new VrAlertDialog(listener1.activity);
                            dialog.messageText = listener1.activity.getString(R.string.swin_alert_without_permission);
                            String positive = listener1.activity.getString(R.string.alert_btn_ok);
                            dialog.secondListener = new OverlayPermissionListener(listener1);
                            dialog.secondText = positive;
                            String negative = listener1.activity.getString(R.string.alert_btn_cancel);
                            dialog.firstListener = null;
                            dialog.firstText = negative;
                            dialog.show();
                        } else {
                            listener1.activity.showFloatWindow();
                        }
                    }
                    break;
                // Debug-only shortcut that tells the SDK the download is complete now.
                case R.id.tv_down_now_complete:
                    if (listener != null) {
                        GameFragment fragment1 = ((GameActivityListener) listener).activity.gameFragment;
                        ((GamePresenter) fragment1.presenter).sdk.onRequestDownNowComplete();
                    }
                    return;
                default:
                    return;
            }
        }
        dismiss();
    }

    /**
     * A quality pick notifies the fragment and persists the same two keys as the network switch.
     * It is skipped when no listener is set.
     */
    @Override
    public void onItemSelected(View view, int selectedIndex) {
        if (view.getId() == R.id.quality_choose) {
            if (listener != null) {
                ((GameActivityListener) listener).activity.gameFragment.onVideoLevelChanged(selectedIndex);
                settingsStore.videoLevel = selectedIndex;
                settingsStore.settingsPrefs.edit()
                        .putBoolean("network_state_setting", settingsStore.networkShowEnable)
                        .putInt("video_level_setting", settingsStore.videoLevel)
                        .apply();
            }
        }
    }

    /**
     * An empty marker. The panel downcasts it to GameActivityListener to reach the activity.
     */
    public interface FloatListener {
    }

    /**
     * Sets only the in-memory flag. Unlike the switch-off path, it does not write "suspend_start".
     */
    public static void setSuspendStarted(FloatSettingPanel panel, boolean started) {
        panel.suspendStarted = started;
    }

    /**
     * Listener of the panel's download bar; the bar reaches the panel, and through it the
     * activity, by its panel field.
     */
    public static class PanelDownloadListener implements DownloadProgressBar.DownloadListener {
        /**
         * The panel whose listener receives download start and stop requests.
         */
        public final FloatSettingPanel panel;

        public PanelDownloadListener(FloatSettingPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onProgressStart() {
            if (panel.listener != null) {
                ((GameActivityListener) panel.listener).onSettingReqDownload();
            }
        }

        @Override
        public void onProgressStop() {
            if (panel.listener != null) {
                ((GameActivityListener) panel.listener).onSettingReqStopDownload();
            }
        }
    }
}
