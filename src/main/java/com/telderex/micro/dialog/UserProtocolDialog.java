/*
 * Builds the protocol dialog in code: a WebView takes all spare height above an accept button
 * tinted with the theme color. setCancelable(false) stops back presses and outside touches from
 * cancelling it, so the button is the only exit this class provides. Pressing it turns on data
 * collection through MicroManager, dismisses the dialog, then calls the callback if one was set.
 * The caller loads the page into webView and sets callback before calling show.
 */
package com.telderex.micro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.micro.theme.ThemeColors;

/**
 * 用户协议弹窗: 协议页面由调用方通过webView加载,点击同意后记录"yike_user_protocol"并回调
 */
public class UserProtocolDialog implements View.OnClickListener {

    public final Dialog dialog;
    public WebView webView;
    public ProtocolCallback callback;
    public final boolean oneStep;
    public final TextView acceptButton;

    public UserProtocolDialog(Activity activity, int themeRes, boolean oneStep) {
        this.oneStep = oneStep;
        dialog = new Dialog(activity, themeRes);
        // 未同意前不可关闭
        dialog.setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF202329);
        webView = new WebView(activity);
        // Height 0 with weight 1 lets the WebView fill whatever height the button leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        acceptButton = new TextView(activity);
        acceptButton.setText(R.string.alert_btn_ok);
        acceptButton.setGravity(Gravity.CENTER);
        acceptButton.setTextColor(0xFFFFFFFF);
        acceptButton.setBackgroundColor(ThemeColors.getThemeColor(activity));
        acceptButton.setId(android.R.id.button1);
        acceptButton.setOnClickListener(this);
        // Converts 48 dp to pixels; at density 3.0 that is 144 px.
        int height = (int) (48 * activity.getResources().getDisplayMetrics().density);
        root.addView(acceptButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        dialog.setContentView(root);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the accept button registers this listener here, so the check simply ignores any
        // other view passed in.
        if (v == acceptButton) {
            // 记录同意并开启埋点上报
            MicroManager.enableDataCollect();
            dialog.dismiss();
            if (callback != null) {
                callback.onClickAccept();
            }
        }
    }
}
