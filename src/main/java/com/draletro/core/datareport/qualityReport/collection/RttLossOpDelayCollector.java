/*
 * Collects RTT, packet and delay samples and sends them once a minute as an rtt, loss and op-delay
 * report. Callers add RTTs and packet counts to a per-second ReportDataPerSec, and add delay
 * samples directly to the period's RttLossOpDelayData. After start, a one-second timer merges each
 * second's maximum RTT and packet totals into the period data and replaces the per-second object.
 * A one-minute timer, or pause through flush, swaps in a new period object and posts the old one
 * as JSON on a network executor.
 */
package com.draletro.core.datareport.qualityReport.collection;

import android.text.TextUtils;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.qualityReport.QualityReportDataCenter;
import com.draletro.core.datareport.qualityReport.entity.RttLossOpDelayData;
import com.draletro.core.datareport.qualityReport.helper.PeriodicTimer;
import com.draletro.core.datareport.qualityReport.helper.ReportPayloadBuilder;
import com.draletro.core.datareport.qualityReport.helper.TimerListener;
import com.draletro.core.datareport.qualityReport.math.IdGenerator;
import com.telderex.micro.tools.AppExecutors;
import com.draletro.play.utils.HttpClientProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class RttLossOpDelayCollector {
    private static final String TAG = "QualityReportCollection_rtt_loss_op_delay";

    private boolean started = false;
    /**
     * The last value from setBackground, applied again to each new period object so the flag
     * survives the swap.
     */
    private boolean background = false;
    /**
     * Replaced by the report timer on each tick or flush; volatile, so other threads see the new
     * object.
     */
    private volatile RttLossOpDelayData periodData = new RttLossOpDelayData();//周期性采集
    /**
     * Replaced after every one-second tick; volatile for the same reason.
     */
    private volatile ReportDataPerSec secondData = new ReportDataPerSec();//每秒采集一次

    public RttLossOpDelayCollector() {
        this.periodData.setBackground(this.background);
    }

    /**
     * 记录一次rtt
     */
    public void addRtt(int rtt) {
        // Appends to the current second's list; the tick keeps only its maximum.
        this.secondData.rttList.add(rtt);
    }

    /**
     * 累加总包数和丢包数
     */
    public void addPacketCounts(int allCount, int lossCount) {
        this.secondData.allPacket += allCount;
        this.secondData.lossPacket += lossCount;
    }

    /**
     * 记录一个时延样本
     */
    public void addRttSample(long rtt) {
        // Goes straight into the period data, not the per-second buffer, and is truncated to int.
        this.periodData.delaySamples.addSample((int) rtt);
    }

    public void setBackground(boolean back) {
        background = back;
        periodData.setBackground(back);
    }

    public boolean isStarted() {
        return started;
    }

    public void clearData() {
        if (periodData != null) {//并没有清除secondData
            periodData.maxRttPerSecond.clear();
            periodData.lossPackets.reset();
            periodData.allPackets.reset();
            periodData.delaySamples.reset();
        }
    }

    /**
     * 设置标记，为true时清空本周期数据
     */
    public void setResetOnReport(boolean reset) {
        // Clears the period collections at once when true.
        resetOnReport = reset;
        if (reset) clearData();
    }

    /**
     * 启动定时器
     */
    public void start() {
        VIULogger.water(3, TAG, "start");
        started = true;

        //每分钟上报一次
        rttTimer = new PeriodicTimer(1, TimeUnit.MINUTES, true);
        rttTimer.setName("rtt");

        //每一秒把本秒收集到的信息归并到周期数据中
        secondTimer = new PeriodicTimer(1, TimeUnit.SECONDS, true);
        secondTimer.setListener(new TimerListener() {//1秒收集一次
            @Override public void onFlush(long what) {

            }

            @Override
            public void onTick(long what) {
                // Each second's maximum gets a fresh IdGenerator id as its key, so entries from
                // different seconds do not overwrite each other.
                int key = IdGenerator.nextId();
                Map<Integer, Integer> rtt_map_ = periodData.maxRttPerSecond;
                //本秒内最大的rtt
                int max_rtt = maxValue(secondData.rttList);
                // A second with no usable RTT stores 999, the worst-case value from maxValue.
                rtt_map_.put(key, max_rtt);
                periodData.allPackets.addSample(secondData.allPacket);
                periodData.lossPackets.addSample(secondData.lossPacket);
                VIULogger.water(3, TAG, "onTrigger: " + secondData.toString());
                //换一份新的每秒数据
                secondData = new ReportDataPerSec();
            }
        });

        rttTimer.setListener(new TimerListener() {
            @Override
            public void onFlush(long m) {
                // A flush swaps in a new period object before reporting the old one, so later ticks
                // do not add to the data already sent.
                RttLossOpDelayData periodCollected = periodData;
                periodData = new RttLossOpDelayData();
                periodData.setBackground(background);
                triggerReport(periodCollected, System.currentTimeMillis(), periodCollected.getForegroundMs());
            }

            @Override
            public void onTick(long m) {
                // Same swap as onFlush; the foreground time is read from the period object being
                // sent.
                RttLossOpDelayData periodCollected = periodData;
                //先换成新的周期数据，再上报旧的
                periodData = new RttLossOpDelayData();
                periodData.setBackground(background);
                triggerReport(periodCollected, System.currentTimeMillis(), periodCollected.getForegroundMs());
            }
        });
    }

    /**
     * 每秒采集的数据
     */
    public static class ReportDataPerSec {
        /**
         * A synchronized list, so addRtt calls from other threads and the tick's read share one
         * lock.
         */
        public List<Integer> rttList = Collections.synchronizedList(new ArrayList<Integer>());//每秒收集的网络时延
        public int allPacket;//每秒总包数
        public int lossPacket;//每秒丢包数

        @Override
        public String toString() {
            return "ReportDataVariablePerSec{" +
                           "rtt_list=" + rttList +
                           ", allPacket=" + allPacket +
                           ", lossPacket=" + lossPacket +
                           '}';
        }
    }

    /**
     * Returns the largest non-null value, or 999 when the list is empty or holds nothing above 0.
     * Example: [40, null, 85] gives 85, and [0, -1] gives 999.
     */
    private int maxValue(List<Integer> range) {
        if (range.size() == 0) {//这地方按最差来
            return 999;
        }
        int value = 0;
        for (int i = 0; i < range.size(); ++i) {
            if (range.get(i) != null) {
                value = Math.max(value, range.get(i));
            }
        }
        return value != 0 ? value : 999;//没有有效值也返回999
    }

    /**
     * 仅仅停止2个计时器
     */
    public void stop() {
        // Timers are created in start, so they are stopped only when started is set.
        if (started) {
            rttTimer.stop();
            secondTimer.stop();
        }
        started = false;
    }

    public void pause() {
        // Both timers are null before start, so they are flushed only when started is set.
        if (started) {
            secondTimer.flush();
            rttTimer.flush();
        }
    }


    /**
     * Runs on the network executor. It returns quietly when the fps report URL is empty or the
     * payload is null. An IOException is only printed, and the report is not retried.
     */
    private void triggerReport(final RttLossOpDelayData data, final long time, final long foregroundMs) {
        AppExecutors.networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String url_ = QualityReportDataCenter.getInstance().getFpsReportUrl();

                if (TextUtils.isEmpty(url_)) return;
                data.prepare();
                // Passes type code 4800003 and a fixed span of 60000 ms, which matches the
                // one-minute report timer.
                JSONObject jo = ReportPayloadBuilder.build(4800003, data.toJson(), 60000, time, data.getReportMode(), (int) foregroundMs);
                if (jo == null) return;

                final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");

                final RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jo.toString());
                final Request request = new Request.Builder().url(url_).post(body).build();

                OkHttpClient client;
                // HTTPS URLs use the secure client, and any other URL uses the plain one.
                if (url_.startsWith("https")) {
                    client = HttpClientProvider.getInstance().getSecureClient();
                } else {
                    client = HttpClientProvider.getInstance().getClient();
                }


                // Builds a derived client with 2 s connect and read timeouts for this one request.
                client = client.newBuilder().readTimeout(2, TimeUnit.SECONDS).connectTimeout(2, TimeUnit.SECONDS).build();

                VIULogger.water(3, TAG, "doReport Url:" + url_ + ", JSON:" + jo);

                try {
                    final Response r = client.newCall(request).execute();
                    VIULogger.water(3, TAG, "doReport success : " + r.isSuccessful());
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Defaults to true and is set by setResetOnReport.
     */
    private boolean resetOnReport = true;
    private PeriodicTimer rttTimer;//每分钟上报的定时器
    private PeriodicTimer secondTimer;//每秒采集的定时器



    // Calls every collector of QualityCollector takes; this report does not filter by id and
    // takes no timestamps.

    public void setEnabled(boolean enabled) {
        // Disabling clears the period collections; enabling leaves the data as it is.
        if (!enabled) {
            clearData();
        }
    }

    /**
     * Only pausing acts, by flushing the timers; resuming does nothing here.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            pause();
        }
    }

    public void includeId(int id) {
    }

    public void onTimestamp(long timestamp) {
    }

    /**
     * Stops the timers and empties the period collections; the per-second buffer is left as it is.
     */
    public void release() {
        stop();
        clearData();
    }
}
