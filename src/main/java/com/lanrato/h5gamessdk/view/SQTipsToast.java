/*
 * Shows a long-duration toast whose only content is an image drawable looked up by name, placed at
 * the bottom and raised 200 pixels. Each show builds a fresh Toast through initToast and replaces
 * the shared static reference.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * used to show a custom image toast
 */

public class SQTipsToast {

    /**
     * Holds the most recent toast; both methods are static synchronized, so they share one lock.
     */
    private static Toast mToast;

    public static synchronized void show(Context context) {
        // The toast is rebuilt on every call rather than reused.
        initToast(context);
        if (mToast != null) {
            mToast.show();
        }
    }

    private static synchronized void initToast(Context context) {
        // The Toast uses the application context, while the image view is created with the
        // caller's context.
        mToast = new Toast(context.getApplicationContext());
        mToast.setGravity(Gravity.BOTTOM, 0, 200);
        ImageView tips = new ImageView(context);
        tips.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tips.setImageResource(ResourceMan.getDrawableId(context, "sq_h5_sdk_coupon_tips"));
        // Clickable and focusable so the click listener can fire; it only writes a log line.
        tips.setClickable(true);
        tips.setFocusable(true);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击toast响应点击事件
                Log.e("37SDK", "点击了toast自定义view");
            }
        });

        mToast.setView(tips);
        mToast.setDuration(Toast.LENGTH_LONG);
    }
}
