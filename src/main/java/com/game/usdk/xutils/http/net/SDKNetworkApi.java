/*
 * Optionally shows a non-cancelable loading dialog, then passes the url, the params, that dialog
 * (or null) and the callback to the inherited post.
 */
package com.game.usdk.xutils.http.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.game.usdk.xutils.http.utils.LoadingBuilder;

import java.util.HashMap;

/**
 * Form POST to an SDK server; with showLoading a loading dialog stays up until the reply.
 */
public class SDKNetworkApi extends BaseApi {
    private final Context context;
    private final boolean showLoading;

    public SDKNetworkApi(Context context, boolean showLoading) {
        super(context);
        this.context = context;
        this.showLoading = showLoading;
    }

    public void postRequest(String url, HashMap<String, String> params, SDKNetworkCallback callback) {
        Dialog dialog = null;
        // The dialog is skipped for non-Activity contexts and for finishing activities, since a
        // dialog needs a live activity window; in those cases dialog stays null.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = LoadingBuilder.createDialog(context, "加载中...");
            dialog.setCancelable(false);
            dialog.show();
        }
        post(url, params, dialog, callback);
    }
}
