// Stand-in for the renamed WebRTC / XRTC router layer (native libxrtc_router is absent): plain Java, called members only.
package io.welvilio.vr;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * Moves a frame's release time onto the display's refresh grid: the time is rounded to the
 * nearest vsync slot counted from the first frame after onStarted, so frames are released at an
 * even pace.
 */
public class VideoFrameReleaseHelper {
    private final long vsyncPeriodNs;
    private long anchorNs = -1;

    public VideoFrameReleaseHelper(Context context) {
        float refreshRate = 60f;
        if (context != null) {
            DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = manager == null ? null : manager.getDisplay(Display.DEFAULT_DISPLAY);
            if (display != null && display.getRefreshRate() > 0) {
                refreshRate = display.getRefreshRate();
            }
        }
        vsyncPeriodNs = (long) (1000000000L / refreshRate);
    }

    public synchronized void onStarted() {
        anchorNs = -1;
    }

    public synchronized void onStopped() {
        anchorNs = -1;
    }

    public synchronized long adjustReleaseTime(long releaseTimeNs) {
        if (anchorNs < 0) {
            anchorNs = releaseTimeNs;
            return releaseTimeNs;
        }
        long slots = (releaseTimeNs - anchorNs + vsyncPeriodNs / 2) / vsyncPeriodNs;
        return anchorNs + slots * vsyncPeriodNs;
    }
}
