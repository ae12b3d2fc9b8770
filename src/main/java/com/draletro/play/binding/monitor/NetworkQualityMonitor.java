/*
 * Decides when to tell the app that the network is weak. update picks the cloud-config
 * network-quality entry whose access key matches the session and hands its condition to a
 * WeakNetDetector. startCollect then feeds that detector one sample of RTT, total RTT and fps per
 * call. When the detector fires, the listener dispatches a NET_QUALITY_TIP status, at most once
 * per the entry's interval time.
 */
package com.draletro.play.binding.monitor;

import android.util.Log;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.helper.APPListenerHelper;
import com.draletro.play.config.ErrorCode;

import java.util.List;

public class NetworkQualityMonitor {
    /**
     * Set by update. It stays null until a matching entry is found, and startCollect does nothing
     * while it is null.
     */
    public CloudJsonEntity.BodyBean.NetworkQualityBean qualityBean;
    public boolean statisticsEnabled;
    /**
     * Wall-clock time of the last tip. It is 0 in a fresh instance, so that instance's first
     * weak-net event is reported at once.
     */
    private long lastReportTime;
    /**
     * WeakNetDetector posts this callback through AppExecutors.mainThread().
     */
    private WeakNetDetector.Listener weakNetListener = new WeakNetDetector.Listener() {

        @Override
        public void onWeakNet() {
            // The last tick's snapshot: taking a new one here would drain the lag details that
            // the tick reports.
            StreamSnapshot snapshot = StreamMonitor.getInstance().getStats().getSnapshot();
            int rtt = DataCenter.getInstance().getStreamData().rtt;
            // A positive RTT is logged as is; otherwise the last snapshot's packet loss is logged
            // in its place.
            long rttInfo = rtt > 0 ? rtt : snapshot.packetLoss;
            long currentTimeMillis = System.currentTimeMillis();
            // Throttles the tip: a weak-net event within getIntervalTime() ms of the last reported
            // one is dropped.
            if (currentTimeMillis - lastReportTime > qualityBean.getIntervalTime()) {
                APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ErrorCode.NET_QUALITY_TIP,
                        0, 0, 0, "当前网络环境较差");
                VIULogger.water(Log.WARN, "NetworkQualityMonitor", "Weak network callback: ,"
                        + " RTT=" + rttInfo
                        + ", fps=" + snapshot.fps);

                lastReportTime = currentTimeMillis;
            }
        }
    };

    private WeakNetDetector weakNetDetector = new WeakNetDetector(weakNetListener);

    private static NetworkQualityMonitor instance;

    private NetworkQualityMonitor() {
    }

    /**
     * Drops the singleton, so the next getInstance builds a monitor with a new detector, no
     * samples and no quality entry.
     */
    public static void reset() {
        VIULogger.water(9, "NetworkQualityMonitor", "clear");
        instance = null;
    }

    /**
     * Returns true at the first entry whose access key equals the session's. With no match it
     * returns false but leaves any earlier qualityBean in place.
     */
    private boolean fetchQualityBean() {
        CloudJsonEntity.BodyBean bodyBean = CloudConfigCenter.getInstance().getBody();
        if (bodyBean != null) {
            List<CloudJsonEntity.BodyBean.NetworkQualityBean> qualities = bodyBean.getNetworkQuality();
            if (qualities != null && qualities.size() > 0) {
                for (int i = 0; i < qualities.size(); i++) {
                    CloudJsonEntity.BodyBean.NetworkQualityBean temp = qualities.get(i);
                    if (temp != null && temp.getAccessKey().equals(DataCenter.getInstance().getAuthSession().accessKey)) {
                        qualityBean = temp;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static NetworkQualityMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkQualityMonitor();
        }
        return instance;
    }

    public void update() {
        this.statisticsEnabled = fetchQualityBean();
        VIULogger.water(9, "NetworkQualityMonitor", "isNeedStatistics " + statisticsEnabled);
        if (statisticsEnabled) {
            VIULogger.water(9, "NetworkQualityMonitor", "mQualityBean " + qualityBean.toString());
        }
        // Because an earlier entry can survive a failed lookup, the detector may keep that entry's
        // condition even while statisticsEnabled is false.
        if (qualityBean != null) {
            weakNetDetector.setCondition(qualityBean.getCondition());
        }
    }

    /**
     * Needs update to have found an entry first. The rttInfo argument and rttValue appear only in
     * the log. The detector gets the raw RTT, rttTotal as its sequence value and the last
     * snapshot's fps truncated to int.
     */
    public void startCollect(int rttInfo) {
        if (qualityBean == null) {
            VIULogger.water(9, "NetworkQualityMonitor", "mQualityBean null , return ");
            return;
        }
        StreamSnapshot snapshot = StreamMonitor.getInstance().getStats().getSnapshot();
        int rtt = DataCenter.getInstance().getStreamData().rtt;
        long rttValue = rtt > 0 ? rtt : snapshot.packetLoss;
        long rtt_total = DataCenter.getInstance().getStreamData().rttTotal;
        VIULogger.water(Log.DEBUG, "NetworkQualityMonitor", "startCollect: packetLossRate" + rttInfo + ",rttInfo:" + rttValue + ", rtt_total:" + rtt_total);
        weakNetDetector.addSample(rtt, (int) rtt_total, (int) snapshot.fps);
    }

    public boolean isStatisticsEnabled() {
        return statisticsEnabled;
    }
}
