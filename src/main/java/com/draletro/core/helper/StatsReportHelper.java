/*
 * Reports received traffic once a scheduled task runs. The constructor sets each counter's
 * baseline from the byte total that MoonBridge returns for index 4 and for index 2. The task sums
 * each counter's delta against the current totals, puts the sum in a JSON object under
 * receiveBytes and dispatches it. reset drops the singleton, so the next getInstance takes new
 * baselines.
 */
package com.draletro.core.helper;

import com.draletro.core.common.log.VIULogger;
import com.draletro.play.binding.video.TrafficCounter;
import com.draletro.play.utils.DelayedTaskScheduler;
import com.limelight.lightstream.jni.MoonBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReportHelper {

    private DelayedTaskScheduler.Task scheduler;

    private TrafficCounter receiveStats = new TrafficCounter();
    private TrafficCounter sendStats;

    private static StatsReportHelper instance = null;

    private StatsReportHelper() {

        receiveStats.setBaseline(MoonBridge.getReceiveBytes(4));
        sendStats = new TrafficCounter();
        sendStats.setBaseline(MoonBridge.getReceiveBytes(2));
    }

    public static synchronized StatsReportHelper getInstance() {
        if (instance == null) {
            instance = new StatsReportHelper();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }


    public void start(){
        VIULogger.water(3, "StatsReportHelper", "Scheduler RUN StatsReport Start");
        scheduler = DelayedTaskScheduler.obtain();
        // The task is scheduled with a delay of 1000.
        scheduler.schedule(1000, new DelayedTaskScheduler.TaskCallback2() {
            @Override
            public void run() {
                JSONObject rootJson = new JSONObject();
                try {
                    rootJson.put("receiveBytes", sendStats.delta(MoonBridge.getReceiveBytes(2)) + receiveStats.delta(MoonBridge.getReceiveBytes(4)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                APPListenerHelper.getInstance().dispatchStatsReport(rootJson.toString());
            }
        });
        }

    public void stop(){
        VIULogger.water(3, "StatsReportHelper", "StatsReport Stop");
        // The null check lets stop be called more than once, or before start.
        if (scheduler != null) {
            scheduler.cancel();
            scheduler = null;
        }
    }
}
