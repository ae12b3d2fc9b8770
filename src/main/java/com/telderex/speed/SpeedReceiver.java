/*
 * Listens for the package-scoped downloaded broadcast, marks the adjuster as adjusting on its
 * first arrival and compares each downloaded count with the previous sample.
 */
package com.telderex.speed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telderex.micro.util.YikeLog;

public class SpeedReceiver extends BroadcastReceiver {

    /**
     * Must be assigned before any broadcast arrives, because onReceive reads it without a null
     * check.
     */
    public SpeedAdjuster adjuster;

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloaded;
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        // The expected action is the adjuster's package name followed by
        // ".action.downloadcomponent.downloaded".
        if (action.equals(adjuster.context.getPackageName() + ".action.downloadcomponent.downloaded")) {
            if (!adjuster.adjusting) {
                SpeedAdjuster.setAdjusting(adjuster, true);
                if (adjuster.timer != null) {
                    YikeLog.debug("ThirdSpeedAdjuster", "startAdjustSpeed");
                    long now = System.currentTimeMillis();
                }
            }

            downloaded = intent.getLongExtra("downloaded", 0);
            long size = intent.getLongExtra("size", 0);

            // A stored count of 0 marks the first sample, which only records the baseline. A
            // report of 0 bytes therefore keeps the next report in this branch as well.
            if (adjuster.lastDownloaded == 0) {

                adjuster.lastDownloaded = downloaded;
                adjuster.lastTimeMillis = System.currentTimeMillis();

            } else {

                long nowTime = System.currentTimeMillis();

                // Bytes times 8, divided by milliseconds, gives kilobits per second. For example,
                // 250000 new bytes over 1000 ms gives 2000000 / 1000 = 2000.
                long speedAvgKb = (downloaded - adjuster.lastDownloaded) * 8;
                long ds = nowTime - adjuster.lastTimeMillis;
                // A zero or negative interval leaves the bit count undivided rather than dividing
                // by zero.
                if (ds > 0) {
                    speedAvgKb = speedAvgKb / ds;
                }

                adjuster.lastDownloaded = downloaded;
                adjuster.lastTimeMillis = nowTime;
            }
        }
    }
}
