/*
 * Measures latency to a host on a background Timer and publishes the results into DataCenter.
 * startPing schedules one repeating task that first runs five seconds later and then every
 * pingPeriod milliseconds. Each run sends five probes; when they finish, it logs the summary and
 * stores the lost count and the min and max times. stopPing cancels the timer so that a later
 * startPing can schedule again.
 */
package com.draletro.play.manager;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.lpestimate.network.ping.PingSample;
import com.draletro.lpestimate.network.ping.PingSummary;
import com.draletro.lpestimate.network.ping.Pinger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PingMonitor {
    private static PingMonitor instance = null;
    private String logTag="";
    private Timer pingTimer;
    /**
     * Read only when startPing schedules the task, so a change takes effect at the next start, not
     * on a running timer.
     */
    public int pingPeriod = 60000;
    /**
     * Cleared when a run finishes or fails. As a copy-on-write list, it lets callbacks add and
     * clear entries without an extra lock.
     */
    private CopyOnWriteArrayList<String> pingResults= new CopyOnWriteArrayList<>();

    public static PingMonitor getInstance() {
        if (instance == null) {
            instance = new PingMonitor();
        }
        return instance;
    }

    public void stopPing() {
        try {
            if (pingTimer != null) {
                pingTimer.cancel();
                // A cancelled Timer cannot be scheduled again, so the field is nulled and
                // startPing builds a new one.
                pingTimer = null;
            }
        } catch (Exception ex) {
            ;
        }
    }

    public void startPing(String host) {
        try {
            // Returns while a timer exists, so a second call with another host keeps pinging the
            // first host until stopPing.
            if (pingTimer != null) return;
            pingTimer = new Timer();
            pingTimer.schedule(new PingTask(){
                @Override
                public void run() {
                    Pinger.create(host).setCount(5).start(new Pinger.PingObserver(){
                        @Override
                        public void onSample(PingSample reply) {
                            try {
                                pingResults.add(String.format("", reply.getTime()));
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFinished(PingSummary summary) {
                            VIULogger.water(8, logTag, String.format("ping finished,times:%d,lost:%d Min/Avg/Max Time: %.2fms/%.2fms/%.2fms", summary.getCount(), summary.getLost(), summary.getMin(), summary.getAvg(), summary.getMax()));
                            // Only the lost count, min and max are stored; the average appears
                            // only in the log line.
                            DataCenter.getInstance().getOrientationState().pingLostCount = summary.getLost();
                            DataCenter.getInstance().getOrientationState().pingMinTime = summary.getMin();
                            DataCenter.getInstance().getOrientationState().pingMaxTime = summary.getMax();
                            pingResults.clear();
                        }

                        @Override
                        public void onError(Exception exception) {
                            pingResults.clear();
                            VIULogger.water(8, logTag, "ping exception:" + exception.toString());
                        }
                    });
                }
            }, 5000, pingPeriod);
        }
        catch (Exception e) {
            ;
        }
    }

    /**
     * The private constructor limits subclasses to code inside PingMonitor, such as the anonymous
     * task in startPing.
     */
    public static abstract class PingTask extends TimerTask {
        private PingTask() {}
    }


}
