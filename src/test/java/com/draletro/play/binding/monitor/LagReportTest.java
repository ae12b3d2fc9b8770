package com.draletro.play.binding.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.play.binding.monitor.handle.LagStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Stream monitoring: a gap between frames becomes a lag detail of the tick's snapshot, which the
 * QoS report counts by level; each detail is handed out once, to the tick.
 */
@RunWith(RobolectricTestRunner.class)
public class LagReportTest {

    @Test
    public void frameGapIsCountedOnceInTheLagReport() {
        StreamStats stats = new StreamStats(RuntimeEnvironment.getApplication(), 1000);
        stats.getLaggedDetector().markStart();
        stats.onFrame(1, 1000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        stats.onFrame(2, 1000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        stats.onFrame(3, 1000);

        LagStatistics lagStats = new LagStatistics();
        lagStats.addDetails(stats.snapshot().laggedDetails);
        lagStats.addDetails(stats.snapshot().laggedDetails);

        assertEquals(1, lagStats.getLevelCounts()[3]);
        assertEquals(600, lagStats.getMaxLaggedTime());
        assertEquals(600, lagStats.getTotalLaggedTime());
        assertTrue(stats.getSnapshot().laggedDetails.isEmpty());
    }

    /** The weak-network check samples the stream between ticks; the tick still reports the gap. */
    @Test
    public void aWeakNetworkSampleLeavesTheTicksLagDetails() {
        StreamStats stats = StreamMonitor.getInstance().init(RuntimeEnvironment.getApplication()).getStats();
        stats.getLaggedDetector().markStart();
        stats.onFrame(1, 1000);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        stats.onFrame(2, 1000);

        NetworkQualityMonitor.getInstance().qualityBean = new CloudJsonEntity.BodyBean.NetworkQualityBean();
        NetworkQualityMonitor.getInstance().startCollect(0);

        assertEquals(1, stats.snapshot().laggedDetails.size());
    }
}
