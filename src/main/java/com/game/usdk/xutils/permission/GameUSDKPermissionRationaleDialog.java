/*
 * Shows a permission rationale title and message in a full-screen dialog that cannot be cancelled
 * and does not dim the background. Its content is sized to the display's pixel width and height.
 * The text views are looked up only in onCreate. Until the dialog has been created, setTitle and
 * setMessage therefore do nothing, because the fields are still null.
 */
package com.game.usdk.xutils.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.game.usdk.xutils.tools.utils.ResUtil;

/**
 * PermissionRationaleDialog，全屏样式的权限说明弹窗
 *
 */
public class GameUSDKPermissionRationaleDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;

    public GameUSDKPermissionRationaleDialog(Context context) {
        super(context, ResUtil.style(context, "GameSDKFullScreenDialog"));

    }

    public GameUSDKPermissionRationaleDialog(Context context, int themeResId) {
        super(context, ResUtil.style(context, "GameSDKFullScreenDialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor a touch outside closes it, so the owner must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        //背景不变暗
        window.setDimAmount(0);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        View view = getLayoutInflater().inflate(ResUtil.layout(getContext(), "gus_view_dialog_permission_rationale"), null);
        // Explicit params make the content fill the display's full pixel size, whatever size the
        // inflated layout's root asks for.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels);
        setContentView(view, params);
        titleView = findViewById(ResUtil.view(getContext(),  "title"));
        messageView = findViewById(ResUtil.view(getContext(),  "message"));
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(String message) {
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
