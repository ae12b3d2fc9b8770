package com.gamesdk.baselibs.utils;

import android.content.Context;

/**
 * dp to px conversion for views.
 */
public class ViewUtils {

    public static int dp2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }
}
