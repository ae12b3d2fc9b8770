package com.draletro.play.binding.monitor.handle;

import com.draletro.core.datacenter.entity.LaggedDetail;

import java.util.List;

/**
 * Totals of the lag events of one report period: the count per level (0 to 3) and the total,
 * longest and average lag duration in ms.
 */
public class LagStatistics {
    private final int[] levelCounts = new int[4];
    private long totalLaggedTime;
    private long maxLaggedTime;
    private int laggedEvents;

    public synchronized void addDetails(List<LaggedDetail> details) {
        if (details == null) {
            return;
        }
        for (LaggedDetail detail : details) {
            if (detail == null) {
                continue;
            }
            int level = Math.max(0, Math.min(3, detail.mLevel));
            levelCounts[level]++;
            totalLaggedTime += detail.mDurationMs;
            maxLaggedTime = Math.max(maxLaggedTime, detail.mDurationMs);
            laggedEvents++;
        }
    }

    public synchronized int[] getLevelCounts() {
        return levelCounts.clone();
    }

    public synchronized long getTotalLaggedTime() {
        return totalLaggedTime;
    }

    public synchronized long getMaxLaggedTime() {
        return maxLaggedTime;
    }

    /**
     * 0 when there was no lag.
     */
    public synchronized long getAverageLaggedTime() {
        return laggedEvents == 0 ? 0 : totalLaggedTime / laggedEvents;
    }

    public synchronized void reset() {
        for (int i = 0; i < levelCounts.length; i++) {
            levelCounts[i] = 0;
        }
        totalLaggedTime = 0;
        maxLaggedTime = 0;
        laggedEvents = 0;
    }
}
