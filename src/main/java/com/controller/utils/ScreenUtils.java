/*
 * Multiplies by display density and adds 0.5 before truncating, which rounds to nearest: 10 dp at
 * density 2.75 gives 28.
 */
package com.controller.utils;

import android.content.Context;
import android.content.res.Resources;

/** dp to px, with the given context's density or the system's. */
public class ScreenUtils {
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
