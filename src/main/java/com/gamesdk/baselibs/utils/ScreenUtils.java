/*
 * Reads screen sizes in pixels from one of three sources: the context's display metrics, the
 * window manager's real display, or an activity's visible frame. Also converts dp to px with the
 * context's density.
 */
package com.gamesdk.baselibs.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and dp conversion.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest. Example: 48 dp at
        // density 2.75 is 132.0 + 0.5, giving 132; 10 dp is 27.5 + 0.5, giving 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimen is looked up by name in the android package; if it is not found, 0 is
        // returned.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Full display width including areas taken by cutouts or system bars. */
    public static int getScreenRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenWidth(context);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Width of the activity's visible window frame, or the display width without an activity. */
    public static int getScreenVisibleWidth(Context context) {
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // An empty frame, such as before the window is laid out, falls back to the display
            // width.
            if (rect.width() > 0) {
                return rect.width();
            }
        }
        return getScreenWidth(context);
    }
}
