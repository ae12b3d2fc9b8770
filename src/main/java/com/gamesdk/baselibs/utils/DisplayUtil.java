/*
 * Converts dp to pixels by handing the call to ScreenUtils.dip2px.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }
}
