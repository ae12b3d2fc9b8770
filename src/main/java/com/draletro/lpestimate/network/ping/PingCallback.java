/*
 * Stores each ping sample from a Pinger run in the task's PingManager, computes its change from
 * the previous delay and sends throttled progress to the listener. On finish it stores the loss
 * count and extremes, reports loss percentage, jitter and average, and then clears the stored
 * results; an error also clears them.
 */
package com.draletro.lpestimate.network.ping;

import com.draletro.lpestimate.util.Logger;

class PingCallback implements Pinger.PingObserver {

    public final PingTask task;

    public PingCallback(PingTask task) {
        this.task = task;
    }

    @Override
    public void onSample(PingSample pingSample) {
        String result;
        try {
            result = String.format("%.2fms", pingSample.getTime());
            task.manager.getResults().add(result);
        } catch (Exception e) {
        }
        // Stays 0 for the first sample after ping() reset lastDelay to 0; for example, a previous
        // 20.5 and a current 18.0 give 2.5.
        float diffDelay = 0;
        float currentDelay = pingSample.getTime();
        if (task.manager.getLastDelay() != 0) {
            diffDelay = Math.abs(currentDelay - task.manager.getLastDelay());
        }
        task.manager.setLastDelay(currentDelay);
        if (task.listener != null) {
            // Equals the stored result count; for example, 3 results give 3/100f*100f = 3.
            final int progress = Math.round(task.manager.getResults().size() / 100f * 100f);
            final long now = System.currentTimeMillis();
            // A zero last-sample time is seeded with now, so that call sees a 0 ms gap and is not
            // forwarded; after that, a sample is sent only when more than 10 ms have passed since
            // the last one sent.
            if (task.manager.getLastSampleTime() == 0) {
                task.manager.setLastSampleTime(now);
            }
            if (task.manager.getLastSampleTime() != 0 && now - task.manager.getLastSampleTime() > 10) {
                task.listener.onSample(progress, diffDelay, currentDelay);
                task.manager.setLastSampleTime(now);
            }
        }
    }

    @Override
    public void onFinished(PingSummary pingSummary) {
        Logger.log(task.manager.getTag(), String.format("ping finished,times:%d,lost:%d Min/Avg/Max Time: %.2fms/%.2fms/%.2fms"
                , pingSummary.getCount(), pingSummary.getLost(), pingSummary.getMin(), pingSummary.getAvg(), pingSummary.getMax()));

        task.manager.setLostCount(pingSummary.getLost());
        task.manager.setMinDelay(pingSummary.getMin());
        task.manager.setMaxDelay(pingSummary.getMax());

        if (task.listener != null) {
            // Loss ratio times 100 gives a percentage, so 1 lost of 5 gives 20; a zero count makes
            // the float division give NaN or Infinity instead of throwing.
            final float lost = (float) task.manager.getLostCount() / pingSummary.getCount();
            task.listener.onSummary(lost * 100, pingSummary.getJitter(), pingSummary.getAvg());
        }
        //清空当前数据
        task.manager.getResults().clear();
    }

    @Override
    public void onError(Exception e) {
        //清空当前数据
        task.manager.getResults().clear();
        Logger.log(task.manager.getTag(), "ping exception:" + e.toString());
    }
}
