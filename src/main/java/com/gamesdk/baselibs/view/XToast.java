/*
 * Shows a toast through CommonUtils, by text or by string resource id. An id of 0 or a null
 * context shows nothing.
 */
package com.gamesdk.baselibs.view;

import android.content.Context;

import com.gamesdk.baselibs.utils.CommonUtils;

/**
 * Short toast by text or string id, from any thread.
 */
public class XToast {

    public static void show(Context context, String msg) {
        CommonUtils.showToast(context, msg);
    }

    public static void show(Context context, int resId) {
        if (context != null && resId != 0) {
            CommonUtils.showToast(context, context.getString(resId));
        }
    }
}
