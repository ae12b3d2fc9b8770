/*
 * Picks a display refresh rate below 63 Hz for the activity window and returns it, or 30 for a
 * null activity. Where the API level allows, it records that rate as the window's preferred mode
 * or rate.
 */
package com.draletro.play.binding.video;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;

public class DisplayRefreshHelper {

    private static Window getActivityWindow(Activity activity) {
        return activity.getWindow();
    }

    public static float chooseRefreshRate(Activity activity) {

        if (activity == null) {
            return 30;
        }
        float refreshRate;
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams = getActivityWindow(activity).getAttributes();

        // Walks the supported modes in order, comparing each with the best found so far.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Starts from the current mode, so that mode is kept if no supported mode qualifies.
            Display.Mode bestMode = display.getMode();

            for (Display.Mode candidate : display.getSupportedModes()) {
                // A candidate below 63 Hz qualifies if it is at least as fast as the current best,
                // or if the best is still 63 Hz or more. Example: a current 120 Hz mode with 60,
                // 90 and 120 offered at the same size ends at 60, since 90 and 120 are not below
                // 63.
                boolean refreshRateMatch = (candidate.getRefreshRate() >= bestMode.getRefreshRate() || bestMode.getRefreshRate() >= 63) && candidate.getRefreshRate() < 63;
                boolean sizeMatch = candidate.getPhysicalWidth() >= bestMode.getPhysicalWidth() && candidate.getPhysicalHeight() >= bestMode.getPhysicalHeight() && candidate.getPhysicalWidth() <= 4096;

                VIULogger.water(8, "DisplayRenderHelper", "Examining display mode: " + candidate.getPhysicalWidth() + "x" + candidate.getPhysicalHeight() + "x" + candidate.getRefreshRate());

                // Unless the orientation state's videoWidth is at least 3840, only modes with the
                // display's current physical size count. sizeMatch also stops the size from
                // shrinking and caps the width at 4096.
                if ((DataCenter.getInstance().getOrientationState().videoWidth >= 3840 || display.getMode().getPhysicalWidth() == candidate.getPhysicalWidth() &&
                        display.getMode().getPhysicalHeight() == candidate.getPhysicalHeight()) && refreshRateMatch && sizeMatch) {
                    bestMode = candidate;
                }
            }

            VIULogger.water(8, "DisplayRenderHelper", "AndroidM Selected display mode: " + bestMode.getPhysicalWidth() + "x" + bestMode.getPhysicalHeight() + "x" + bestMode.getRefreshRate());
            windowParams.preferredDisplayModeId = bestMode.getModeId();
            refreshRate = bestMode.getRefreshRate();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            refreshRate = display.getRefreshRate();
            for (float candidate : display.getSupportedRefreshRates()) {
                // Raises the rate to the highest supported value below 63. If the current rate is
                // already 63 or more, no candidate passes and it stays unchanged.
                if (candidate > refreshRate && candidate < 63) {
                    VIULogger.water(4, "DisplayRenderHelper", "Examining refresh rate: " + candidate);
                    refreshRate = candidate;
                }
            }
            VIULogger.water(8, "DisplayRenderHelper", "AndroidL,Selected refresh rate: " + refreshRate);
            windowParams.preferredRefreshRate = refreshRate;
        } else {
            refreshRate = display.getRefreshRate();
            VIULogger.water(8, "DisplayRenderHelper", "Android4.4,Selected refresh rate: " + refreshRate);
        }

        // Applies the chosen preference. On the oldest branch the attributes go back as they were
        // read.
        getActivityWindow(activity).setAttributes(windowParams);
        return refreshRate;
    }
}
