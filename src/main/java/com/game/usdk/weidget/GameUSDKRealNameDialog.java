/*
 * Builds on the shared real-name form with type "fx" and adds a button that ends the dialog with
 * type 2. When canClose is true it also adds a close button that ends with type 0, and a verified
 * entry ends with type 1. Every ending goes through finish, which dismisses the dialog before
 * calling back.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The channel's real-name dialog. It ends with onDismiss(1) when verified, onDismiss(2) when the
 * player picks the in-app real name instead, and onDismiss(0) when closed (if it can be).
 */
public class GameUSDKRealNameDialog extends RealNameForm {

    public interface DialogDismissCallback {
        void onDismiss(int type);
    }

    private final DialogDismissCallback callback;

    public GameUSDKRealNameDialog(Context context, boolean isLogin, boolean canClose, DialogDismissCallback callback) {
        // isLogin only picks which of the two titles is shown; the rest of the form is the same.
        super(context, isLogin ? "实名认证" : "充值前请完成实名认证", "fx");
        this.callback = callback;
        setCancelable(false);
        Button other = new Button(context);
        other.setText("其他认证方式");
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(2);
            }
        });
        // These buttons are added after the form's own views, so they sit below the submit button
        // in the vertical root.
        root.addView(other);
        if (canClose) {
            Button close = new Button(context);
            close.setText("关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish(0);
                }
            });
            root.addView(close);
        }
    }

    @Override
    protected void onVerified() {
        finish(1);
    }

    /**
     * Dismisses first, so the dialog is already closed when the callback runs; a null callback
     * just closes it.
     */
    private void finish(int type) {
        dismiss();
        if (callback != null) {
            callback.onDismiss(type);
        }
    }
}
