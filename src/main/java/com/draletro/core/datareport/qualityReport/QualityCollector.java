/*
 * Acts as a single entry point that fans stream and playback events out to six specialised
 * collectors. It also keeps per-sample stage timestamps that become durations. startCollect starts
 * the collectors whose config flags are on, plus the id and rate collectors without any flag
 * check. It also starts the ping helper, whose callbacks feed RTT results to the platform and
 * detail collectors. Almost every forwarding method checks isStarted or isRunning first, so events
 * that arrive before start or after stop are dropped per collector. The setXStart and setXEnd
 * methods fill a SampleRecord cached by sample id, and flushRecord turns each start and end pair
 * into a duration for the detail collector. Most methods synchronize on this instance.
 */
package com.draletro.core.datareport.qualityReport;

import android.util.LruCache;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.qualityReport.collection.DetailCollector;
import com.draletro.core.datareport.qualityReport.collection.FpsCollector;
import com.draletro.core.datareport.qualityReport.collection.IdCollector;
import com.draletro.core.datareport.qualityReport.collection.QualityReportCollector;
import com.draletro.core.datareport.qualityReport.collection.RttCollector;
import com.draletro.core.datareport.qualityReport.collection.RttLossOpDelayCollector;
import com.draletro.core.datareport.qualityReport.helper.QualityReportHelper;
import com.draletro.core.utils.CommonUtils;

import java.util.List;

public class QualityCollector {
    public QualityReportCollector platformCollector;
    public DetailCollector detailCollector;
    public FpsCollector frameCollector;
    public IdCollector idCollector;
    public RttLossOpDelayCollector rttLossCollector;
    public RttCollector rateCollector;
    /**
     * Holds at most 300 records and evicts the least recently used, so a flush for an evicted id
     * sees a fresh record with every timestamp at zero.
     */
    public LruCache<Integer, SampleRecord> recordCache;

    public QualityCollector() {
        platformCollector = new QualityReportCollector();
        detailCollector = new DetailCollector();
        frameCollector = new FpsCollector();
        idCollector = new IdCollector();
        rttLossCollector = new RttLossOpDelayCollector();
        rateCollector = new RttCollector();
        recordCache = new LruCache<Integer, SampleRecord>(300);
    }

    /**
     * Zero means the timestamp was never set, and -1 marks an unusable pair: start 1000 and end
     * 1040 give 40, while start 0 or end 990 give -1.
     */
    public long getDuration(long start, long end) {
        if (start == 0 || end == 0 || end < start) {
            return -1;
        }
        return end - start;
    }

    /**
     * Sample id 0 yields null, so all setters and flushRecord skip it. Any other id is fetched or
     * created, so the setters can arrive in any order. An exception from the cache lookup is
     * treated as a miss.
     */
    public synchronized SampleRecord getRecord(int sampleID) {
        if (sampleID == 0) {
            return null;
        }
        SampleRecord record = null;
        try {
            record = recordCache.get(sampleID);
        } catch (Exception e) {
            record = null;
        }
        if (record == null) {
            record = new SampleRecord();
            recordCache.put(sampleID, record);
        }
        return record;
    }

    public synchronized void startCollect() {
        // The config is read at each call, so a config refresh that lands later only affects the
        // next startCollect.
        if (QualityReportDataCenter.getInstance().getConfigInfo().isPlatformEnabledSystem()) {
            platformCollector.start();
        }
        if (QualityReportDataCenter.getInstance().getConfigInfo().isDetailEnabledSystem()) {
            detailCollector.start();
        }
        if (QualityReportDataCenter.getInstance().getConfigInfo().isFrameEnabledSystem()) {
            frameCollector.start();
        }
        idCollector.start();
        if (QualityReportDataCenter.getInstance().getConfigInfo().isRTTLOSSRATEEnabledSystem()) {
            rttLossCollector.start();
        }
        rateCollector.start();


        // The ping interval and timeout come from the current config; a timed-out ping is recorded
        // as an RTT of -1.
        QualityReportHelper.getInstance().start(
                QualityReportDataCenter.getInstance().getConfigInfo().RTT_PING_INTERVAL_MS,
                QualityReportDataCenter.getInstance().getConfigInfo().RTT_PING_TIMOUT_MS,
                new QualityReportHelper.RttCallback() {
                    @Override
                    public void onRttSent(long timestamp) {
                        if (platformCollector.isStarted()) {
                            platformCollector.onRttSent(timestamp);
                        }
                    }

                    @Override
                    public void onRttReceived(long timestamp, int rtt) {
                        if (platformCollector.isStarted()) {
                            platformCollector.recordRtt(rtt);
                        }
                        if (detailCollector.isStarted()) {
                            detailCollector.onRtt(rtt);
                        }
                    }

                    @Override
                    public void onRttTimeout() {
                        if (platformCollector.isStarted()) {
                            platformCollector.recordRtt(-1);
                        }
                        if (detailCollector.isStarted()) {
                            detailCollector.onRtt(-1);
                        }
                    }
                }
        );    }

    /**
     * Not synchronized; each delay goes to the loss and delay collector as an RTT sample and to
     * the id collector paired with its id.
     */
    public void recordPair(int id, int delay) {
        if (rttLossCollector != null) {
            rttLossCollector.addRttSample(delay);
        }
        if (idCollector != null) {
            idCollector.recordPair(id, delay);
        }
    }

    public synchronized void recordSample(int sampleID, int sampleSize, long captureClockMs) {
        // One receive time is read and shared by the three receive paths, while the frame
        // collector uses the capture clock passed in.
        long now = CommonUtils.getCurrentTime();
        if (platformCollector.isStarted()) {
            platformCollector.recordReceive(sampleID, sampleSize, now);
        }
        if (detailCollector.isStarted()) {
            detailCollector.onSample(sampleID, sampleSize, now);
        }
        if (frameCollector.isRunning()) {
            frameCollector.onJankSample(captureClockMs);
        }
        if (idCollector.isStarted()) {
            idCollector.onSample(sampleID, sampleSize, now);
        }
    }

    /**
     * Stage timestamps are stored only while the detail collector runs, because flushRecord
     * reports their durations only to that collector.
     */
    public synchronized void setFrameEnd(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.frameEnd = clockMs;
            }
        }
    }

    /**
     * Forwards the tick to the detail, platform, id and loss collectors; the frame and rate
     * collectors do not receive it.
     */
    public synchronized void recordTimestamp(long nowTimestamp) {
        if (detailCollector.isStarted()) {
            detailCollector.onTimestamp(nowTimestamp);
        }
        if (platformCollector.isStarted()) {
            platformCollector.onTimestamp(nowTimestamp);
        }
        if (idCollector.isStarted()) {
            idCollector.onTimestamp(nowTimestamp);
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.onTimestamp(nowTimestamp);
        }
    }

    public void addIds(List<Integer> ids) {
        if (idCollector != null) {
            idCollector.addIds(ids);
        }
    }

    public synchronized void setEnabled(boolean enabled) {
        if (platformCollector.isStarted()) {
            platformCollector.setEnabled(enabled);
        }
        if (detailCollector.isStarted()) {
            detailCollector.setEnabled(enabled);
        }
        if (frameCollector.isRunning()) {
            frameCollector.setEnabled(enabled);
        }
        if (idCollector.isStarted()) {
            idCollector.setEnabled(enabled);
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.setEnabled(enabled);
        }
        // The rate collector is reached whenever it exists, not only while running, unlike the
        // other five.
        if (rateCollector != null) {
            rateCollector.setEnabled(enabled);
        }
    }

    public synchronized void stopCollect() {
        // The ping helper is stopped before the collectors, and its callbacks also check
        // isStarted.
        QualityReportHelper.getInstance().stop();

        if (platformCollector.isStarted()) {
            platformCollector.stop();
        }
        if (detailCollector.isStarted()) {
            detailCollector.stop();
        }
        if (frameCollector.isRunning()) {
            frameCollector.stop();
        }
        if (idCollector.isStarted()) {
            idCollector.stop();
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.stop();
        }
        if (rateCollector.isRunning()) {
            rateCollector.stop();
        }
    }

    /**
     * Exclusion goes only to the rate collector, while includeId goes to the loss and id
     * collectors.
     */
    public void excludeId(int id) {
        if (rateCollector != null) {
            rateCollector.excludeId(id);
        }
    }

    public synchronized void recordSpan(int sampleId, int spanSize) {
        if (platformCollector.isStarted()) {
            // Each collector gets its own clock read, so the two timestamps can differ slightly.
            platformCollector.onSpan(sampleId, spanSize, CommonUtils.getCurrentTime());
        }
        if (detailCollector.isStarted()){
            detailCollector.onSpan(sampleId, spanSize, CommonUtils.getCurrentTime());
        }
    }

    public synchronized void setFrameStart(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.frameStart = clockMs;
            }
        }
    }

    /**
     * The rate collector is not paused here.
     */
    public synchronized void setPaused(boolean pause) {
        if (platformCollector.isStarted()) {
            platformCollector.setPaused(pause);
        }
        if (detailCollector.isStarted()) {
            detailCollector.setPaused(pause);
        }
        if (frameCollector.isRunning()) {
            frameCollector.setPaused(pause);
        }
        if (idCollector.isStarted()) {
            idCollector.setPaused(pause);
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.setPaused(pause);
        }
    }

    /**
     * Unlike stopCollect, this releases the platform, detail, id and loss collectors and cleans up
     * the rate collector. The frame collector is only stopped, and the ping helper is released
     * last.
     */
    public synchronized void releaseCollect() {

        if (platformCollector.isStarted()) {
            platformCollector.release();
        }
        if (detailCollector.isStarted()) {
            detailCollector.release();
        }
        if (frameCollector.isRunning()) {
            frameCollector.stop();
        }
        if (idCollector.isStarted()) {
            idCollector.release();
        }
        if (rttLossCollector.isStarted()) {
            rttLossCollector.release();
        }
        if (rateCollector.isRunning()) {
            rateCollector.cleanup();
        }
        QualityReportHelper.getInstance().release();
    }

    /**
     * Each id-list call is forwarded whether or not the id collector has started.
     */
    public void setIds(List<Integer> ids) {
        if (idCollector != null) {
            idCollector.setIds(ids);
        }
    }

    public void removeIds(List<Integer> ids) {
        if (idCollector != null) {
            idCollector.removeIds(ids);
        }
    }

    public void includeId(int id) {
        if (rttLossCollector != null) {
            rttLossCollector.includeId(id);
        }
        if (idCollector != null) {
            idCollector.includeId(id);
        }
    }

    public synchronized void setParseEnd(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.parseEnd = clockMs;
            }
        }
    }

    /**
     * Negative ids are clamped to 0, so -5 is passed on as 0; the frame and loss collectors are
     * not told.
     */
    public synchronized void disableRecord(int sampleID) {
        int id = sampleID;
        if (id < 0) {
            id = 0;
        }
        if (platformCollector.isStarted()) {
            platformCollector.disableRecord(id);
        }
        if (detailCollector.isStarted()) {
            detailCollector.disableRecord(id);
        }
        if (idCollector.isStarted()) {
            idCollector.disableRecord(id);
        }
    }

    public synchronized void setParseStart(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.parseStart = clockMs;
            }
        }
    }

    public synchronized void flushRecord(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                long lastStart = sampleRecord.lastStart;
                // 时间戳早于起点或相差超过 1 秒时改用当前时钟
                if (clockMs < lastStart || clockMs - lastStart > 1000) {
                    clockMs = CommonUtils.getClockTime();
                }
                sampleRecord.lastEnd = clockMs;
                // All seven durations are reported against one shared wall-clock time; each is
                // skipped when getDuration returns -1.
                long nowTs = CommonUtils.getCurrentTime();
                long duration1 = getDuration(sampleRecord.sendStart, sampleRecord.sendEnd);
                if (duration1 != -1) {
                    detailCollector.onSendDuration(nowTs, sampleID, duration1);
                }
                long duration2 = getDuration(sampleRecord.recvStart, sampleRecord.recvEnd);
                if (duration2 != -1) {
                    detailCollector.onRecvDuration(nowTs, sampleID, duration2);
                }
                long duration3 = getDuration(sampleRecord.parseStart, sampleRecord.parseEnd);
                if (duration3 != -1) {
                    detailCollector.onParseDuration(nowTs, sampleID, duration3);
                }
                long duration4 = getDuration(sampleRecord.renderStart, sampleRecord.renderEnd);
                if (duration4 != -1) {
                    detailCollector.onRenderDuration(nowTs, sampleID, duration4);
                }
                long duration5 = getDuration(sampleRecord.frameStart, sampleRecord.frameEnd);
                if (duration5 != -1) {
                    detailCollector.onFrameDuration(nowTs, sampleID, duration5);
                }
                long duration6 = getDuration(sampleRecord.lastStart, sampleRecord.lastEnd);
                if (duration6 != -1) {
                    detailCollector.onLastDuration(nowTs, sampleID, duration6);
                }
                // The total spans parse start to the last end just stored: a parseStart of 100 and
                // a lastEnd of 180 report 80.
                long duration7 = getDuration(sampleRecord.parseStart, sampleRecord.lastEnd);
                if (duration7 != -1) {
                    detailCollector.onTotalDuration(nowTs, sampleID, duration7);
                }
            }
        }
    }

    public synchronized void setLastStart(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.lastStart = clockMs;
            }
        }
    }

    public synchronized void setRenderEnd(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.renderEnd = clockMs;
            }
        }
    }

    public synchronized void setRenderStart(int sampleID, long clockMs) {
        if (detailCollector.isStarted()) {
            SampleRecord sampleRecord = getRecord(sampleID);
            if (sampleRecord != null) {
                sampleRecord.renderStart = clockMs;
            }
        }
    }

    /**
     * Not synchronized; only the timestamp reaches the frame collector, and only while it is
     * running.
     */
    public void recordFrameRate(int paramInt, long paramLong)
    {
      if (this.frameCollector.isRunning()) {
        this.frameCollector.onFpsSample(paramLong);
      }
    }

    public synchronized void recordFrameEnd(int frameId, long decodeTime) {
        // While play is suspended, frame-end events are dropped for every collector.
        if (DataCenter.getInstance().getPlayState().isSuspended()) {
            return;
        }
        if (platformCollector.isStarted()) {
            platformCollector.recordFrame(frameId, decodeTime);
        }
        if (detailCollector.isStarted()) {
            detailCollector.onFrameDecoded(frameId, decodeTime);
        }
        if (frameCollector.isRunning()) {
            frameCollector.onFrameTick(decodeTime);
        }
        if (idCollector.isStarted()) {
            idCollector.onFrameDecoded(frameId, decodeTime);
        }
    }

    /**
     * Inner class, so each record is tied to its QualityCollector; every timestamp starts at 0,
     * which getDuration treats as unset.
     */
    public class SampleRecord {
        public long sendEnd;
        public long renderEnd;
        public long frameStart;
        public long lastStart;
        public long parseEnd;
        public long recvStart;
        public long recvEnd;
        public long parseStart;
        public long lastEnd;
        public long renderStart;
        public long sendStart;
        public long frameEnd;
        public SampleRecord() {
            sendStart = 0;
            sendEnd = 0;
            recvStart = 0;
            recvEnd = 0;
            parseStart = 0;
            parseEnd = 0;
            renderStart = 0;
            renderEnd = 0;
            frameStart = 0;
            frameEnd = 0;
            lastStart = 0;
            lastEnd = 0;
        }
    }


    // ---- values reported by the stream ----

    /** Render frame rates per second reported by the stream, latest last. */
    public volatile List<Integer> renderFps;
    /**
     * Plain setter with no collector involved; the list reference is replaced whole, and volatile
     * makes the new reference visible to other threads.
     */
    public volatile List<Integer> sendFps;
    public volatile List<Integer> sendBitrate;

    public void setRenderFps(List<Integer> values) {
        renderFps = values;
    }

    public void setSendFps(List<Integer> values) {
        sendFps = values;
    }

    /** The server's send bitrates; their mean is the period's bitrate sample. */
    public synchronized void setSendBitrate(List<Integer> values) {
        // Integer mean summed in a long: 1000, 2000 and 2500 give 5500 / 3 = 1833. A null or empty
        // list is stored but produces no sample.
        sendBitrate = values;
        if (values != null && !values.isEmpty() && platformCollector.isStarted()) {
            long sum = 0;
            for (Integer v : values) {
                sum += v;
            }
            platformCollector.setBitrateSample((int) (sum / values.size()));
        }
    }

    /**
     * Feeds the same bitrate-sample input of the platform collector as setSendBitrate does.
     */
    public synchronized void setProbeValue(int value) {
        if (platformCollector.isStarted()) {
            platformCollector.setBitrateSample(value);
        }
    }

    /** An IDR request (stage 4) or arrival (stage 5). */
    public synchronized void addRecord(int id, int stage) {
        if (platformCollector.isStarted()) {
            platformCollector.recordIdr(id, stage, CommonUtils.getCurrentTime());
        }
    }

    /**
     * The loss collector receives the background flag, while the platform collector is only
     * refreshed.
     */
    public synchronized void setBackground(boolean background) {
        if (rttLossCollector.isStarted()) {
            rttLossCollector.setBackground(background);
        }
        if (platformCollector.isStarted()) {
            platformCollector.refresh();
        }
    }

    /** Collection pauses while the stream is disconnected. */
    public void setStreamConnected(boolean connected) {
        // Goes through setPaused, so the same isStarted checks apply and the rate collector is not
        // paused.
        setPaused(!connected);
    }
}
