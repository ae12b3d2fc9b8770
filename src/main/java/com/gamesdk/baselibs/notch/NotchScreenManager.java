/*
 * Lazily created singleton holding one flag: whether the window's insets report a display cutout
 * with at least one bounding rectangle. initCheckNotchScreen reads the insets now and again in a
 * task posted to the decor view, which runs after the view is attached, because insets are null
 * before that. The later result overwrites the earlier one. Below API 28 nothing is checked and
 * isNotch stays false.
 */
package com.gamesdk.baselibs.notch;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Finds out once, from the activity's window insets, whether the screen has a notch (display
 * cutout); isNotch() answers from then on.
 */
public class NotchScreenManager {

    private static NotchScreenManager instance;
    private boolean notch = false;

    private NotchScreenManager() {
    }

    public static synchronized NotchScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotchScreenManager();
        }
        return instance;
    }

    public void initCheckNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        check(decor.getRootWindowInsets());
        decor.post(new Runnable() {
            @Override
            public void run() {
                check(decor.getRootWindowInsets());
            }
        });
    }

    private void check(WindowInsets insets) {
        if (insets == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        // A cutout with an empty rectangle list counts as no notch.
        notch = cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    public boolean isNotch() {
        return notch;
    }
}
