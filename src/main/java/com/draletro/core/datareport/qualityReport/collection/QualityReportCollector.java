/*
 * Collects one session's quality samples (RTT, packets, frames, IDR events and operation delay)
 * into a Statistics object and a per-second SecondCounters object, then sends a platform report
 * once per period. After start, a one-second timer folds each second's counters into the fps,
 * received-packet, bitrate and loss distributions, then replaces the counters. The report timer
 * calls reportSnapshot, which captures platformData and stats, lets reset replace them, and passes
 * the captured pair to sendReport, either inline or on a new thread. sendReport fills the entity
 * from the distributions, wraps it with ReportPayloadBuilder and sends it. While started, refresh
 * and setPaused flush both timers; stop and release stop them.
 */
package com.draletro.core.datareport.qualityReport.collection;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.entity.QualityReportData_platform;
import com.draletro.core.datareport.qualityReport.QualityReportDataCenter;
import com.draletro.core.datareport.qualityReport.QualityReportSender;
import com.draletro.core.datareport.qualityReport.constant.ReportMode;
import com.draletro.core.datareport.qualityReport.helper.PeriodicTimer;
import com.draletro.core.datareport.qualityReport.helper.ReportPayloadBuilder;
import com.draletro.core.datareport.qualityReport.helper.TimerListener;
import com.draletro.core.datareport.qualityReport.math.LongSampleList;
import com.draletro.core.datareport.qualityReport.math.PingStatistics;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.binding.monitor.handle.StreamStatKeys;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 质量数据平台收集
 */
public class QualityReportCollector {

    public static String TAG = "QualityReportCollection_platform";
    /**
     * Set by start and cleared by stop; both timers stay null until start, so refresh and stop
     * check this flag before calling them.
     */
    public boolean started = false;
    /**
     * Report entity for the current period; reportSnapshot passes it on and reset replaces it with
     * an empty one.
     */
    public QualityReportData_platform platformData;
    public Statistics stats;
    /**
     * Per-second accumulators, replaced at the end of each one-second tick and by start, but not
     * by reset.
     */
    public SecondCounters secondCounters;


    public PeriodicTimer reportTimer;//上报的定时器
    public PeriodicTimer secondTimer;//采样的定时器

    /**
     * Fresh collectors start with empty platform data, statistics and per-second counters; timers
     * exist only after start, so refresh and stop check started before touching them.
     */
    public QualityReportCollector() {
        platformData = new QualityReportData_platform();
        stats = new Statistics();
        secondCounters = new SecondCounters();
    }

    /**
     * A zero in fpsValue, fpsSample or bitrateValue means nothing was set during the second, so
     * the tick substitutes the counted frames, packets or bytes.
     */
    public static class SecondCounters {
        public int frameCount = 0;//每秒收到的帧数
        public int packetCount = 0;//每秒收到的包数
        public int byteCount = 0;//每秒收到的比特数
        public int fpsValue = 0;//每秒帧数
        public int fpsSample = 0;//每秒收包数
        public int bitrateValue = 0;//外部设置的码率
    }

    /**
     * Holds all samples for one report period; each period gets a new instance, whose constructor
     * takes the report mode from the current background state and starts foreground timing.
     */
    public static class Statistics {
        public PingStatistics rttLoss;//丢包率
        public PingStatistics videoKbps;//视频码率
        public PingStatistics rtt;//rtt
        public PingStatistics rtt2;//换算后的rtt
        public PingStatistics fps;//每秒收帧数
        public PingStatistics fpsReceived;//每秒收包数
        public PingStatistics frameIntervals;//收到的每一帧的间隔
        public LongSampleList opDelay;//用户操作的延迟
        public int idrSendCount;//IDR发送数量
        public int idrReceiveCount;//IDR接收数量
        public int rttSendCount;//rtt发送数量
        public int rttLostCount;//rtt小于1的数量，丢包
        public int rttHighCount;//rtt不小于RTT_MIN_MS的数量
        /**
         * Time of the last foreground checkpoint, or 0 while in background so that background time
         * is never added to foregroundMs.
         */
        public long lastTick;
        public long foregroundMs;
        public ReportMode reportMode;

        public Statistics() {
            this.rttLoss = new PingStatistics();//丢包率
            this.videoKbps = new PingStatistics();//视频码率
            this.rtt = new PingStatistics();
            this.rtt2 = new PingStatistics();
            this.fps = new PingStatistics();
            this.fpsReceived = new PingStatistics();
            this.frameIntervals = new PingStatistics();
            this.opDelay = new LongSampleList();
            this.idrSendCount = 0;
            this.idrReceiveCount = 0;
            this.rttSendCount = 0;
            this.rttLostCount = 0;
            this.rttHighCount = 0;

            this.lastTick = 0;
            this.foregroundMs = 0;
            this.reportMode = DataCenter.getInstance().getUserState().isBackground() ? ReportMode.BACK_ALWAYS : ReportMode.FORE_ALWAYS;

            // lastTick is still 0 here, so nothing is added; the call only starts the clock if the
            // app is in foreground.
            this.updatePeriod();
        }

        /**
         * Adds the time since the last checkpoint only if the previous call found the app in
         * foreground, then restarts the clock, or stops it by setting lastTick to 0 in background.
         * Example: a foreground checkpoint at 10,000 ms and a next call at 15,000 ms adds 5,000.
         */
        public void updatePeriod() {
            long now = CommonUtils.currentTimeMs();
            if (lastTick > 0) {
                // Math.max stops a backwards clock step from subtracting time.
                this.foregroundMs += Math.max(0, now - lastTick);
                this.lastTick = CommonUtils.currentTimeMs();
                VIULogger.water(2, TAG, "update_period_on_fore: " + foregroundMs);
            }
            this.lastTick = DataCenter.getInstance().getUserState().isBackground() ? 0 : now;
        }
    }


    /**
     * Widens the mode when the current state contradicts it: FORE_ALWAYS in background, or
     * BACK_ALWAYS in foreground, becomes FORE_AND_BACK, and FORE_AND_BACK is kept as is; any other
     * value is set from the current state alone.
     */
    public ReportMode resolveMode(ReportMode m) {
        boolean back = DataCenter.getInstance().getUserState().isBackground();
        switch (m) {
            case FORE_AND_BACK: {
                return m;
            }
            case FORE_ALWAYS: {
                if (back)
                    return ReportMode.FORE_AND_BACK;
                else
                    return m;
            }
            case BACK_ALWAYS: {
                if (!back)
                    return ReportMode.FORE_AND_BACK;
                else
                    return m;
            }
            default: {
                return back ? ReportMode.BACK_ALWAYS : ReportMode.FORE_ALWAYS;
            }
        }
    }


    /**
     * secondCounters is left alone, so the current second's partial counts carry into the next
     * period.
     */
    public void reset() {
        this.platformData = new QualityReportData_platform();
        this.stats = new Statistics();
    }

    //----------------------------------------------------------------------
    public synchronized void recordRtt(final int rtt) {
        // Non-positive RTTs count only as lost probes and stay out of both RTT distributions.
        if (rtt <= 0) {
            stats.rttLostCount++;
        } else {
            stats.rtt.addSample(rtt);//ping时延
            stats.rtt2.addSample(StreamStatKeys.scaleByFactor(rtt));
            // Values at or above the configured RTT_MIN_MS also count as high.
            if (rtt >= QualityReportDataCenter.getInstance().getConfigInfo().RTT_MIN_MS) {
                stats.rttHighCount++;
            }
        }
    }

    public synchronized void recordReceive(int chan_id, final int ybLen, final long tick) {
        // Bytes are stored times 8; the second tick later divides the total by 1024. Example:
        // 12,800 bytes become 102,400, then 100.
        secondCounters.byteCount += (ybLen * 8);
        secondCounters.packetCount++;
    }

    public synchronized void recordFrame(int chan_id, long tick) {
        // Frame ticks feed frameIntervals, whose samples drive the stall count in fillReportData.
        stats.frameIntervals.recordInterval(tick);
        secondCounters.frameCount++;
    }

    public synchronized void onRttSent(long tick) {
        stats.rttSendCount++;
        VIULogger.water(2, TAG, "sendRtt, count:" + stats.rttSendCount);
    }

    /**
     * now is the value the report timer passes, which onFlush compares with 1000 ms. The current
     * objects are captured before reset replaces them, so samples that arrive during the send go
     * to the next period.
     */
    public void reportSnapshot(final long now, boolean asyn, final long out_slot) {
        stats.updatePeriod();
        if (stats.foregroundMs > now)
            stats.foregroundMs = now;//前台时长不超过本次统计时长
        final QualityReportData_platform data = this.platformData;
        final Statistics snapshot = this.stats;
        this.reset();
        if (asyn) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendReport(data, snapshot, now, out_slot);
                }
            }, "report platform").start();
        } else {
            sendReport(data, snapshot, now, out_slot);
        }
    }


    /**
     * Turns one period's Statistics into entity fields: averages and top-1% values, raw counters,
     * stall count and time, fps drop and low counts, and the medians of fps and received packets.
     */
    public void fillReportData(QualityReportData_platform data, Statistics stats) {
        data.video_idr_send_count = stats.idrSendCount;
        data.video_idr_receive_count = stats.idrReceiveCount;
        data.rtp_loss_rank_arg = stats.rttLoss.getPercentileValue();
        data.rtp_loss_rank_99 = stats.rttLoss.getTopPercentile(0.99F);

        data.video_kbps_arg = stats.videoKbps.getPercentileValue();
        data.video_kbps_99 = stats.videoKbps.getTopPercentile(0.99F);

        // getCount is the whole-number mean of the delays (IdGenerator.count), not their number.
        data.video_op_delay_avg = stats.opDelay.getCount();
        data.video_op_delay_99 = stats.opDelay.getTopPercentileValue(0.99F);

        data.rtt_send_count = stats.rttSendCount;
        data.rtt_lost_count = stats.rttLostCount;
        data.rtt_high_count = stats.rttHighCount;
        data.rtt_arg = stats.rtt.getPercentileValue();
        data.rtt_99 = stats.rtt.getTopPercentile(0.99F);


        data.rtt2_arg = stats.rtt2.getPercentileValue();
        data.rtt2_99 = stats.rtt2.getTopPercentile(0.99F);

        //计算视频卡顿次数
        List<Integer> samples = stats.frameIntervals.getSamples();
        for (int i = 0; i < samples.size(); ++i) {
            int v = samples.get(i);
            // A stall is an interval from index 4 on that meets VIDEO_KA_MIN_MS and is at least
            // twice the mean of the three intervals before it, in integer math. Example: prior
            // intervals 16, 17 and 16 give 49 * 2 / 3 = 32, so an interval of 200 adds 1 to the
            // count and 200 to the stall time.
            if (i > 3 && v >= QualityReportDataCenter.getInstance().getConfigInfo().VIDEO_KA_MIN_MS && v >= ((samples.get(i - 1) + samples.get(i - 2) + samples.get(i - 3)) * 2 / 3)) {
                data.video_ka_count++;
                data.video_ka_time_ms += v;
            }
        }

        // FPS_DROP_MIN_PERCENT is a percentage, so it is divided by 100: a setting of 30 is passed
        // as 0.3.
        data.fps_drop_count = stats.fps.countJumps(QualityReportDataCenter.getInstance().getConfigInfo().FPS_DROP_MIN_PERCENT / 100F);
        // Example: an fps setting of 60 with FPS_LOW_MIN_PERCENT 20 gives 60 * 0.8 = 48, truncated
        // to int.
        int fpsLow = (int) (((float) DataCenter.getInstance().getOrientationState().fpsSetting * (1 - QualityReportDataCenter.getInstance().getConfigInfo().FPS_LOW_MIN_PERCENT / 100F)));
        data.fps_low_count = stats.fps.countNotAbove(fpsLow);

        data.fps_total = stats.fps.getMedianValue();
        data.fps_receive_total = stats.fpsReceived.getMedianValue();
    }

    /**
     * Works on the snapshot from reportSnapshot, not on the live fields; the span and foreground
     * time are narrowed to int for the payload.
     */
    public void sendReport(QualityReportData_platform data, Statistics stats, long now, long out_slot) {
        this.fillReportData(data, stats);
        JSONObject body = data.composeJSON();
        int reportType = 4800000;
        JSONObject reportBody = ReportPayloadBuilder.build(reportType, body, (int) now, out_slot, stats.reportMode, (int) stats.foregroundMs);
        VIULogger.water(3, TAG, "reportContent:" + body.toString());
        // Sends to the platform URL through QualityReportSender, with the configured limit on
        // failures.
        QualityReportSender.getInstance().sendWithLimit(QualityReportDataCenter.getInstance().getPlatformReportUrl(), reportBody, false, QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_SENDER_FAIL_MAXCOUNT);
    }

    /**
     * 清除帧间隔和帧率的统计，并更新前台时长
     */
    public synchronized void clearStats(boolean on) {
        // fpsReceived and the other distributions are kept; clearAllStats also clears fpsReceived.
        stats.frameIntervals.reset();
        stats.fps.reset();
        stats.updatePeriod();
    }


    /**
     * A zero here leaves the byte-count fallback in effect for this second.
     */
    public synchronized void setBitrateSample(int bitrate) {
        secondCounters.bitrateValue = bitrate;
    }

    /**
     * Only stage 4 (sent) and stage 5 (received) are counted; any other stage is ignored.
     */
    public synchronized void recordIdr(int chan_id, int stage, long tick) {
        if (stage == 4) {
            stats.idrSendCount++;
        } else if (stage == 5) {
            stats.idrReceiveCount++;
        }
    }

    public void recordOpDelay(final long rtt) {
        // Reads the field once, so the null check and the add use the same object even if reset
        // swaps stats meanwhile.
        Statistics st = this.stats;
        if (st != null) {
            st.opDelay.addValue(rtt);
        }
    }

    //----------------------------------------------------------------------
    public synchronized void clearAllStats(boolean on) {
        stats.frameIntervals.reset();//每一帧的间隔
        stats.fps.reset();//帧率
        stats.fpsReceived.reset();//收包帧率
    }


    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Each call resets all three data objects and builds new timers: one with a period of
     * PLATFORM_REPORT_FREQ_SEC seconds, and a one-second sampling timer.
     */
    public synchronized void start() {
        VIULogger.water(9, TAG, "start");
        started = true;
        //重新初始化所有统计数据
        this.platformData = new QualityReportData_platform();
        this.stats = new Statistics();
        this.secondCounters = new SecondCounters();
        reportTimer = new PeriodicTimer(QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC, TimeUnit.SECONDS, true);
        secondTimer = new PeriodicTimer(1, TimeUnit.SECONDS, true);
        // A regular tick stamps the report with the start of the current slot; a flush stamps it
        // with the start of the next slot.
        reportTimer.setListener(new TimerListener() {
            @Override
            public void onFlush(long what) {
                if (what > 1000) {//累计时长超过1秒才上报
                    //当前时间 / 上报周期 * 上报周期 + 上报周期，即下一个周期的起点
                    long now = CommonUtils.currentTimeMs();
                    // Example with a 60 s period: 125,400 ms / 60,000 = 2, times 60,000 gives
                    // 120,000, plus 60,000 gives 180,000.
                    long slotOut = ((now / (QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000))) * (QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000) + QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000;
                    reportSnapshot(what, true, slotOut);
                }
            }

            @Override
            public void onTick(long what) {
                long now = CommonUtils.currentTimeMs();
                // Same slot without the added period: 125,400 ms maps to 120,000.
                long slot = ((now / (QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000))) * (QualityReportDataCenter.getInstance().getConfigInfo().PLATFORM_REPORT_FREQ_SEC * 1000);
                reportSnapshot(what, true, slot);
            }
        });

        secondTimer.setListener(new TimerListener() {//每秒统计一次
            @Override
            public void onFlush(long what) {
            }

            @Override
            public void onTick(long what) {

                // Each fallback applies only when no value was set during the second, so a value
                // set from outside takes precedence over the counted one.
                if (secondCounters.fpsSample == 0) {//没有设置过则使用本秒的收包数
                    secondCounters.fpsSample = secondCounters.packetCount;
                }
                stats.fpsReceived.addSample(secondCounters.fpsSample);//包总数
                if (secondCounters.fpsValue == 0) {
                    secondCounters.fpsValue = secondCounters.frameCount;
                }
                stats.fps.addSample(secondCounters.fpsValue);

                secondCounters.byteCount = secondCounters.byteCount / 1024;

                if (secondCounters.bitrateValue == 0) {
                    secondCounters.bitrateValue = secondCounters.byteCount;
                }
                stats.videoKbps.addSample(secondCounters.bitrateValue);
                // Loss is read from the orientation state's current packetLossRate, not counted
                // here.
                stats.rttLoss.addSample(DataCenter.getInstance().getOrientationState().packetLossRate);//丢包率
                // A new object starts the next second from zero, including any values set from
                // outside.
                secondCounters = new SecondCounters();
            }
        });
    }

    /**
     * In background the frame and fps distributions are dropped, resolveMode widens the mode, and
     * when started both timers are flushed.
     */
    public synchronized void refresh() {
        boolean back = DataCenter.getInstance().getUserState().isBackground();
        if (back) {
            // 处于后台时，清空收集的帧情况
            stats.frameIntervals.reset();
            stats.fps.reset();
        }
        this.stats.reportMode = this.resolveMode(this.stats.reportMode);//修复模式
        if (this.started) {
            reportTimer.flush();
            secondTimer.flush();
        }
    }


    public synchronized void stop() {
        VIULogger.water(9, TAG, "stop");
        if (started) {
            reportTimer.stop();
            secondTimer.stop();
        }
        started = false;
    }



    // Calls every collector of QualityCollector takes. The platform report has no per-sample
    // records, so timestamps, spans and record switches leave it unchanged.

    public void onTimestamp(long timestamp) {
    }

    public void onSpan(int sampleId, int spanSize, long now) {
    }

    public void disableRecord(int id) {
    }

    public synchronized void setEnabled(boolean enabled) {
        clearStats(enabled);
    }

    /** Pausing or resuming (background / foreground) sends the part of the period so far. */
    public void setPaused(boolean paused) {
        refresh();
    }

    /**
     * Stops the timers and replaces the period data; secondCounters is kept.
     */
    public synchronized void release() {
        stop();
        reset();
    }
}
