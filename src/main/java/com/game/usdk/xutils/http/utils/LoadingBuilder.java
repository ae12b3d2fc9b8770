/*
 * Builds an indeterminate ProgressDialog with the given message but does not show it; the caller
 * sets whether it can be cancelled and shows it.
 */
package com.game.usdk.xutils.http.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown while a request or share runs.
 */
public class LoadingBuilder {

    public static Dialog createDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
