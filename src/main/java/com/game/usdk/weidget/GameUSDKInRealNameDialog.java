/*
 * Shows the shared real-name form with a fixed title and type "in"; once the server accepts the
 * entry it closes itself and tells the listener.
 */
package com.game.usdk.weidget;

import android.content.Context;

/**
 * The SDK's own real-name dialog; it stays until the server accepts the name and id card.
 */
public class GameUSDKInRealNameDialog extends RealNameForm {

    public interface OnRealNameResultListener {
        void onRealNameSuccess();
    }

    private final OnRealNameResultListener listener;

    public GameUSDKInRealNameDialog(Context context, OnRealNameResultListener listener) {
        super(context, "实名认证", "in");
        this.listener = listener;
        // Not cancelable, so back presses and outside taps cannot close it before verification
        // succeeds.
        setCancelable(false);
    }

    @Override
    protected void onVerified() {
        dismiss();
        if (listener != null) {
            listener.onRealNameSuccess();
        }
    }
}
