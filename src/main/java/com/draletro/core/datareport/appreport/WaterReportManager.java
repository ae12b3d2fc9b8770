/*
 * Turns report events into JSON upload bodies and posts them over HTTP from a background loop.
 * queueReport prefixes each message with a running sequence number, fills the body from DataCenter
 * state through fillReportFields, and passes it to addRequest. addRequest stores the body in
 * pendingRequests under an increasing id, drops one entry once more than 50 are held, and starts a
 * sender thread when none is registered. Each sender thread carries a generation number and keeps
 * looping only while threadId still equals it; it flushes pendingRequests and backs off between
 * 100 and 5000 ms after failures. sendRequest uses the httpClient that init sets.
 */
package com.draletro.core.datareport.appreport;

import android.os.Build;
import android.os.Process;

import com.draletro.adapter.contract.StreamConfig;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.utils.CommonUtils;
import com.draletro.play.config.UnionNetApi;
import com.draletro.play.utils.HttpClientProvider;
import com.draletro.play.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//埋点上报统计
public class WaterReportManager {

    /**
     * Content type given to every upload body built in queueReport.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static WaterReportManager instance = null;
    private static String cachedOsVersion = null;
    /**
     * Generation counter that startReportThread increments. A sender thread keeps looping only
     * while its captured value equals this.
     */
    private static int threadId = 0;
    /**
     * Maps request id to upload body and is created lazily by addRequest or init.
     * ConcurrentHashMap does not iterate in insertion order, so neither the eviction in addRequest
     * nor flushing is sure to follow the order in which requests were added.
     */
    public ConcurrentHashMap<Integer, RequestBody> pendingRequests = null;
    /**
     * Maps generation to sender thread. A thread removes its own entry when it exits, and
     * interruptReportThreads clears all entries.
     */
    public ConcurrentHashMap<Integer, Thread> reportThreads = null;
    private static String TAG = "LogReportManager";
    public static String WATER_TAG = "ReportWater";
    private String reportUrl;
    /**
     * Prefix counter for report messages; init resets it to 0.
     */
    private int sequenceNumber = 0;
    private OkHttpClient httpClient = null;
    /**
     * Key for the next entry in pendingRequests, incremented on each addRequest.
     */
    public int nextRequestId = 0;

    public static WaterReportManager getInstance() {
        if (instance == null) {
            synchronized (WaterReportManager.class) {
                if (instance == null) {
                    instance = new WaterReportManager();
                }
            }
        }

        return instance;
    }

    //获取OS版本
    private static String getOsVersion() {
        // Reads the OS version once and returns the cached string on later calls.
        if (cachedOsVersion == null) {
            String vs = "" + CommonUtils.getOsVersion();
            cachedOsVersion = vs;
            return vs;
        }

        return cachedOsVersion;
    }

    //获取当前本地时间
    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());

        return sdf.format(date);
    }

    public static int getThreadGeneration() {
        return threadId;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns 2 when IPv6 is active in domains and 1 otherwise. getNetSupportIpv6 and
     * getPriorUseIpv6 use the opposite encoding, where 1 means yes.
     */
    public int getBackendIpv6Mode() {
        return DataCenter.getInstance().getCoreData().isIpv6ActiveInDomains() ? 2 : 1;
    }

    /**
     * Builds the same JSON as queueReport but returns the string instead of queueing it. Codes at
     * or below 0 give null, and so does a JSONException. It advances sequenceNumber, which shifts
     * the numbers seen by later reports. Example: with sequenceNumber 3, msg "x" becomes "3)x" and
     * the counter becomes 4.
     */
    public String buildReportData(int code, String msg, int extra, String extraParam) {
        String reportData = null;

        if (code <= 0) {
            return null;
        }

        msg = "" + sequenceNumber + ")" + msg;
        sequenceNumber += 1;
        JSONObject jsonData = new JSONObject();

        try {
            fillReportFields(jsonData, code, msg, extra, extraParam);
            reportData = jsonData.toString();
            VIULogger.water(3, TAG, extra, "buildReportData water:" + reportData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return reportData;
    }

    public void addRequest(RequestBody postStringData) {
        if(pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        }

        pendingRequests.put(nextRequestId++, postStringData);

        // Size cap: once a 51st entry is in the map, one key taken from the map's iterator is
        // removed, and that key is not necessarily the oldest.
        if (pendingRequests.size() > 50) {
            Set<Integer> keySet = pendingRequests.keySet();
            Iterator<Integer> iter = keySet.iterator();
            if (iter.hasNext()) {
                Integer first = iter.next();
                pendingRequests.remove(first);
            }
        }

        // With no registered thread, one is started. With exactly one, it is left running. With
        // two or more, all are interrupted and a single fresh thread is started.
        if (reportThreads == null || reportThreads.size() == 0) {
            startReportThread();
        } else {
            if (reportThreads.size() < 2) {
                return;
            }

            VIULogger.water(6, TAG, "thread count is " + reportThreads.size());
            interruptReportThreads();
            startReportThread();
        }
    }

    //将需要上报的信息以json的形式传入到一个JSONObject中.
    public void fillReportFields(JSONObject ret, int code, String msg, int extra, String extraParam) throws JSONException {
        // appcode holds the extra value. timestamp is epoch milliseconds and date is the same
        // instant formatted.
        ret.put("event", code);
        if (msg != null) {
            ret.put("desc", msg);
        }

        ret.put("event_param", extraParam);
        ret.put("flow_id", getFlowId());
        ret.put("sdk_flow_id",DataCenter.getInstance().getCoreData().sdkFlowId);
        ret.put("user_id", getUserId());
        ret.put("game_id", getGameId());
        ret.put("uuid", getUuid());
        ret.put("ugid", getUgid());
        ret.put("vmid", getVmid());
        ret.put("sdk_type", "Android");
        ret.put("sdk_version", getSdkVersion());
        ret.put("os_version", getOsVersion());
        ret.put("appid", getAppId());
        ret.put("bizid", getBizId());
        ret.put("appcode", extra);
        long now = getCurrentTime();
        ret.put("timestamp", now);
        ret.put("date", formatTimestamp(now));
        ret.put("area_type", getAreaType());
        ret.put("client_self_address", getClientAddress());
        ret.put("area_access_address", getAccessAddress());
        ret.put("area_access_port", getAccessPort());
        ret.put("join_method", DataCenter.getInstance().getAuthSession().getJoinMethod());
        ret.put("dev_id", DataCenter.getInstance().getUserState().getDevId());
        ret.put("target_uuid", DataCenter.getInstance().getAuthSession().getTargetUuid());
        ret.put("net_support_ipv6", getNetSupportIpv6());
        ret.put("prior_use_ipv6", getPriorUseIpv6());
        ret.put("backend_use_ipv6", getBackendIpv6Mode());
        ret.put("engine_use_ipv6", getEngineIpv6Mode());
        ret.put("roomid", getRoomId());
        ret.put("session_id",DataCenter.getInstance().getAuthSession().sessionId);
        ret.put("user_ip", getUserIp());
        ret.put("mac", getMacAddress());
        // JSONObject.put returns the same object, which is what lets these puts be chained.
        // streamType is 1 when the stream protocol is 2 and 2 otherwise; connectionType below uses
        // 0 and 1 for the same test.
        ret.put("model",DataCenter.getInstance().getAuthSession().deviceModel).put("resolution" ,DataCenter.getInstance().getOrientationState().width + "" + DataCenter.getInstance().getOrientationState().height).put("ls_version" , DataCenter.getInstance().getUserState().lsVersion).put("brand" , android.os.Build.BRAND).put("net_type" , NetworkUtils.getNetworkTypeName(DataCenter.getInstance().getAuthSession().context)).put("streamType",StreamConfig.getStreamProtocol()==2?1:2);

        ret.put("gameType",DataCenter.getInstance().getAuthSession().getGameType());
        ret.put("in_beta",DataCenter.getInstance().getDisplayState().inBeta ? 1 : 0);
        ret.put("connectionType",StreamConfig.getStreamProtocol()==2? 0 : 1);
        ret.put("sdk_lite_version ",DataCenter.getInstance().getUserState().sdkLiteVersion);

    }

    //Checking ipv6 service
    public int getNetSupportIpv6() {
        // Returns 1 when IPv6 is usable and 2 otherwise.
        return DataCenter.getInstance().getCoreData().isIpv6Usable() ? 1 : 2;
    }

    /**
     * Returns 1 when IPv6 priority is set and 2 otherwise.
     */
    public int getPriorUseIpv6() {
        return DataCenter.getInstance().getAuthSession().ipV6Priority ? 1 : 2;
    }

    /**
     * Blocks for the whole HTTP call and is called here from flushPendingRequests on the sender
     * thread. It re-reads the upload URL on each call. Any exception, including one from an unset
     * httpClient, becomes false.
     */
    public boolean sendRequest(final int requestId, final RequestBody postStringData) {
        boolean bRet = true;

        try {
            reportUrl = UnionNetApi.getInstance().getWaterUrl();
            Request request = new Request.Builder().url(reportUrl).post(postStringData).build();
            Response response = this.httpClient.newCall(request).execute();
            // The response is closed on both paths so its connection is released.
            if ((response != null) && response.isSuccessful())
            {
                VIULogger.water(3, TAG, "send water success,index:" + requestId);
                response.close();
            }
            else{
                VIULogger.water(6, TAG, "send water fail,index:" + requestId);
                bRet = false;
                if (response != null)
                    response.close();
            }
        } catch (Exception e) {
            bRet = false;
            VIULogger.water(3, TAG, "send water error:" + e.toString() + ",index:" + requestId);
        }

        return bRet;
    }

    /**
     * Sends entries in map iteration order and removes each one only after a successful send. It
     * stops at the first failure and returns false, leaving that entry and the rest for the next
     * pass. ConcurrentHashMap's weakly consistent iterator allows removal during the loop; entries
     * added during the pass may or may not be seen.
     */
    public boolean flushPendingRequests() {
        for (Iterator<Map.Entry<Integer, RequestBody>> it = this.pendingRequests.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, RequestBody> requestBodyEntry = it.next();

            if (sendRequest(requestBodyEntry.getKey(), requestBodyEntry.getValue())) {
                this.pendingRequests.remove(requestBodyEntry.getKey());
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Interrupting a thread wakes it from its sleep so it exits through InterruptedException. The
     * map is cleared at once, so the finally block in each interrupted thread finds no entry left
     * to remove.
     */
    public void interruptReportThreads() {
        if ((reportThreads != null) && (reportThreads.size() > 0)) {
            VIULogger.water(4, TAG, "report thread clear");

            try {
                for(Map.Entry<Integer, Thread> threadEntry : reportThreads.entrySet()) {
                    Thread thread = threadEntry.getValue();
                    thread.interrupt();
                }
            } catch (Exception e) {
                VIULogger.water(6, TAG, "clear thread exception:" + e.toString());
            }

            reportThreads.clear();
        }
    }

    /**
     * Codes at or below 0 are dropped without advancing the sequence counter.
     */
    public void queueReport(int code, String msg, int extra, String extraParam) {
        if (code <= 0) {
            return;
        }

        msg = "" + sequenceNumber + ")" + msg;
        sequenceNumber += 1;
        JSONObject jsonData = new JSONObject();

        try {
            fillReportFields(jsonData, code, msg, extra, extraParam);

            String reportData = jsonData.toString();
            VIULogger.water(3, TAG, extra, "ready send water:" + reportData);
            // Besides queueing the body, addRequest may start or restart the sender thread.
            addRequest(RequestBody.create(JSON, jsonData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 when backup IPv6 is active and 1 otherwise, matching getBackendIpv6Mode.
     */
    public int getEngineIpv6Mode() {
        return DataCenter.getInstance().getCoreData().isBackupIpv6Active() ? 2 : 1;
    }

    public int getUgid() {
        return DataCenter.getInstance().getCoreData().getUgid();
    }

    public String getAppId() {
        return DataCenter.getInstance().getAuthSession().appId;
    }

    public int getGameId() {
        return DataCenter.getInstance().getCoreData().getGameId();
    }

    public int getAreaType() {
        return DataCenter.getInstance().getCoreData().areaType;
    }

    public int getAccessPort() {
        return DataCenter.getInstance().getUserState().areaAccessPort;
    }

    public String getAccessAddress() {
        return DataCenter.getInstance().getCoreData().getAreaAccessAddress();
    }

    public String getBizId() {
        return DataCenter.getInstance().getAuthSession().bizId;
    }

    public String getClientAddress() {
        return DataCenter.getInstance().getAuthSession().client_address;
    }

    public String getFlowId() {
        return DataCenter.getInstance().getCoreData().getFlowId();
    }

    public String getMacAddress() {
        return DataCenter.getInstance().getUserState().mac;
    }

    public int getRoomId() {
        return DataCenter.getInstance().getCoreData().roomId;
    }

    public String getUserId() {
        return DataCenter.getInstance().getCoreData().uid;
    }

    public String getUserIp() {
        return DataCenter.getInstance().getAuthSession().client_address;
    }

    /**
     * A null or non-numeric uuid yields 0.
     */
    public int getUuid() {
        int iRet = 0;

        try {
            iRet = Integer.parseInt(DataCenter.getInstance().getAuthSession().uuid);
        } catch (Exception e) {
        }

        return iRet;
    }

    public String getSdkVersion() {
        return DataCenter.getInstance().getUserState().sdkVersion;
    }

    public long getVmid() {
        return DataCenter.getInstance().getCoreData().vimId;
    }

    /**
     * Resets the sequence prefix and reuses the shared HTTP client. Requests left from an earlier
     * run are kept unless more than 20 remain, in which case all of them are dropped. It always
     * ends by starting a fresh sender thread, which interrupts any existing ones.
     */
    public void init() {
        reportUrl = UnionNetApi.getInstance().getWaterUrl();
        sequenceNumber = 0;
        VIULogger.water(4, TAG, "report init");

        if (httpClient == null) {
            httpClient = HttpClientProvider.getInstance().getClient();
        }

        if (pendingRequests == null) {
            pendingRequests = new ConcurrentHashMap<>();
        } else if (pendingRequests.size() > 0) {
            VIULogger.water(5, TAG, "last request list left:" + pendingRequests.size());
            if (pendingRequests.size() > 20) {
                pendingRequests.clear();
            }
        }

        startReportThread();
    }

    public void startReportThread() {
        if (reportThreads == null) {
            reportThreads = new ConcurrentHashMap<>();
        } else {
            interruptReportThreads();
        }

        // Incrementing threadId before the new thread starts makes every older thread see a
        // mismatch at its next loop check and exit, even if the interrupt did not reach it.
        final int generation = ++threadId;

        VIULogger.water(4, TAG, "report thread start,id:" + generation);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int waitTime = 100;

                Process.setThreadPriority(10); //后台线程优先级

                try {
                    do {
                        if (generation != WaterReportManager.getThreadGeneration())
                            break;
                        // After a failed flush the wait rises to at least 1000 ms, then grows by
                        // 100 ms per further failure until it reaches 5000 ms; a fully successful
                        // flush resets it to 100 ms. An empty map leaves the wait unchanged.
                        // Example: three failures in a row give waits of 1000, 1100 and 1200 ms.
                        if (pendingRequests.size() > 0) {
                            if (flushPendingRequests()) {
                                waitTime = 100;
                            } else {
                                if (waitTime < 1000) {
                                    waitTime = 1000;
                                } else if (waitTime < 5000) {
                                    waitTime += 100;
                                }
                            }
                        }

                        waitTime = Math.max(100, Math.min(waitTime, 5000)); //限制在100到5000之间
                        Thread.sleep(waitTime); //让当前线程休眠多少ms
                    } while (true);
                } catch (InterruptedException e)  //如果出现“休眠”线程被中断，则打印“report thread be interrupted”
                {
                    VIULogger.water(4, WaterReportManager.getTag(), "report thread be interrupted,id:" + generation);
                }catch(Exception e)
                {
                    VIULogger.water(6, WaterReportManager.getTag(), "report thread exception:" + e.toString());
                } finally {
                    // Removes only this generation's entry, so any thread that ends, for whatever
                    // reason, drops out of the count that addRequest checks.
                    reportThreads.remove(generation);
                }
            }
        }, "logReport");

        thread.start();

        // The thread is registered after it starts, under its own generation, which is the key its
        // finally block removes.
        reportThreads.put(generation, thread);
    }
}
