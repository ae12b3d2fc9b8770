/*
 * Converts dp to px with Resources.getSystem() density, needing no Context: 10 dp at density 3
 * gives 30.
 */
package com.gamesdk.baselibs.utils;

import android.content.res.Resources;

/**
 * dp to px conversion for views, with the system display density.
 */
public class ViewUtils {

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
