/*
 * Shows a long welcome toast with the account name near the top of the screen, building its custom
 * view once and reusing it on later calls.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;

public class WelcomeToast {
    private static Toast mToast;
    private static TextView accountTextView;

    /**
     * The toast is built on the calling thread, but the text update and show are posted to the
     * main looper, so show can be called from any thread.
     */
    public synchronized static void show(final Context context, final String account) {
        if (mToast == null) {
            initToast(context);
        }
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // If initToast failed, accountTextView is null and nothing is shown.
                    if (accountTextView != null) {
                        accountTextView.setText(account);
                        mToast.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized static void initToast(Context context) {
        try {
            mToast = new Toast(context.getApplicationContext());
            // Placed at the top centre, 54dp below the top edge.
            mToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.dip2px(context, 54));
            View view = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context,
                    "sq_h5_sdk_toast_welcome_layout"), null);
            accountTextView = (TextView) view.findViewById(ResourceMan.getResourceId(context,"text_welcome_account"));
            mToast.setView(view);
            mToast.setDuration(Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
