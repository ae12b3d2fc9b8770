/*
 * Polls a queue service over HTTP for the caller's rank and hands the result to a RankListener on
 * the main thread. configure() must run before start() to build the request URL and the uuid and
 * queue_session_id headers. start() creates a worker thread whose handler receives message 1, and
 * each such message triggers one async GET. The response decides the next step: while the caller
 * is still queued, the rank is reported and the next poll is scheduled; once a flow id arrives, it
 * is delivered and polling stops; any failure retries after a fallback delay. The static
 * reportRankInfo posts a queue report and a play-status event independently of any instance.
 */
package com.draletro.play.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datacenter.entity.UnionQueueInfo;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.helper.APPListenerHelper;
import com.telderex.micro.tools.AppExecutors;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionQueueHelper implements Handler.Callback {

    private static final String TAG = "UnionQueueHelper";

    /**
     * Builds the extra params as JSON with the keys rank, total and ewtime; if a put throws, the
     * error is logged and the report is still sent with whatever keys were already added.
     */
    public static void reportRankInfo(int rank, int total, int etime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rank", rank);
            jsonObject.put("total", total);
            jsonObject.put("ewtime", etime);
        } catch (JSONException e) {
            VIULogger.water(6, TAG, "reportRankInfo, Exception: " + e.getMessage());
        }

        ReportEventQueue.getInstance().postReportWithExParams(
                ReportCode.CODE_QUEUE_INFO_SUCC, "请求排队信息成功", jsonObject.toString());
        APPListenerHelper.getInstance().dispatchOnPlayStatusListener(ReportCode.CODE_QUEUE_INFO_SUCC.errCode(),
                rank, total, ReportCode.CODE_QUEUE_INFO_SUCC.reportCode(),
                ReportCode.CODE_QUEUE_INFO_SUCC.errCodeMsg());
    }

    public interface RankListener {
        void onRankInfo(final int currentRank, final int total, final int ewtime);
        void onFlowReady(final String flowId, final String queueSessionId);
    }

    private String uuid;
    private String queueSessionId;
    private String host;
    private String port;
    private RankListener listener;
    /**
     * Delay between polls in ms, taken from the server's seg_interval; zero means no interval has
     * been received yet, and retries then wait 30000 ms.
     */
    private int pollIntervalMs;
    private int errorCount;
    private Handler handler;
    public HttpClient httpClient;
    public String requestUrl;
    public HashMap<String, String> headers;

    public UnionQueueHelper() {
        super();
        this.pollIntervalMs = 0;
        this.httpClient = new HttpClient.HttpClientBuilder().build();
        this.requestUrl = "";
        this.headers = new HashMap<String, String>();
    }

    private void notifyRank(final int rank, int total, int ewtime) {
        // The listener is read when the runnable runs on the main thread, so updates posted before
        // stop() are dropped once stop() has cleared it.
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRankInfo(rank, total, ewtime);
                }
            }
        });
    }

    private void notifyFlowId(final String flowId) {
        AppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFlowReady(flowId, queueSessionId);
                }
                // stop() runs after the listener call, on the main thread, which ends polling and
                // clears the listener.
                stop();
            }
        });
    }
    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            // After this case, control falls into default, so the message is always reported as
            // handled.
            case 1: {
                this.httpClient.getAsync(this.requestUrl, this.headers, new HttpCallback() {
                    @Override
                    public void onError(final int n, final String msg) {
                        VIULogger.water(3, TAG, msg);
                        ReportEventQueue.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_FAILED, msg);
                        // A null handler means stop() already ran, so no retry is queued.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(1, (long) ((UnionQueueHelper.this.pollIntervalMs == 0) ? 30000 : UnionQueueHelper.this.pollIntervalMs));
                        }
                    }

                    @Override
                    public void onSuccess(final String rspMsg, final long n) {
                        VIULogger.water(9, TAG, "response: " + rspMsg);
                        boolean negativeTag = false;
                        if (!TextUtils.isEmpty(rspMsg)) {
                            UnionQueueHelper.this.errorCount = 0;
                            final Gson gson = new Gson();
                            UnionQueueInfo rspInfo = null;
                            try {
                                rspInfo = gson.fromJson(rspMsg, new TypeToken<UnionQueueInfo>(){}.getType());
                            } catch (JsonParseException e) {
                                VIULogger.water(6, TAG, "parse response, Exception: " + e.getMessage());
                            }
                            if (rspInfo != null && rspInfo.getRet() != null) {
                                // Code 4900000 is accepted the same way as 0.
                                if (rspInfo.getRet().getCode() == 0 || rspInfo.getRet().getCode() == 4900000) {
                                    if (rspInfo.getBody() != null && rspInfo.getBody().getQueue_flag() == 0) {
                                        // seg_interval is in seconds, so a value of 5 gives 5000
                                        // ms; a value of 0 gives 0, and the next poll below is
                                        // then sent with no delay, because this branch uses
                                        // pollIntervalMs without the 30000 ms fallback.
                                        UnionQueueHelper.this.pollIntervalMs = rspInfo.getBody().getSeg_interval() * 1000;
                                        notifyRank(rspInfo.getBody().getRank(), rspInfo.getBody().getTotal(), rspInfo.getBody().getEwtime());

                                        if (UnionQueueHelper.this.handler != null) {
                                            UnionQueueHelper.this.handler.sendEmptyMessageDelayed(1, (long) UnionQueueHelper.this.pollIntervalMs);
                                        }
                                        negativeTag = true;
                                    }
                                    else if (rspInfo.getBody() != null && rspInfo.getBody().getQueue_flag() == 1) {
                                        notifyFlowId(rspInfo.getBody().getFlow_id());
                                        negativeTag = true;
                                    }
                                } else {
                                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_QUEUE_INFO_REQ_FAILED,
                                            "服务器处理错误：RetCode=" + rspInfo.getRet().getCode());
                                }
                            }
                        }
                        // Every other outcome (empty body, parse failure, rejected code, missing
                        // body or unknown queue_flag) retries after the interval, or after 30000
                        // ms if none has been received.
                        if (!negativeTag && UnionQueueHelper.this.handler != null) {
                            UnionQueueHelper.this.handler.sendEmptyMessageDelayed(1, (long) ((UnionQueueHelper.this.pollIntervalMs == 0) ? 30000 : UnionQueueHelper.this.pollIntervalMs));
                        }
                    }

                    @Override
                    public HttpEventListener getEventListener() {
                        return null;
                    }
                });
            }
            default: {
                return true;
            }
        }
    }

    public void setListener(final RankListener listener) {
        this.listener = listener;
    }

    public void configure(final String uuid, final String queueSessionId, final String host, final String port) {
        this.uuid = uuid;
        this.queueSessionId = queueSessionId;
        this.host = host;
        this.port = port;
        // Calling configure() again overwrites the URL and both headers.
        this.requestUrl = "http://" + this.host + ":" + this.port + "/v1/uqueue/get_rank_info";
        this.headers.put("uuid", this.uuid);
        this.headers.put("queue_session_id", this.queueSessionId);
    }

    public void start() {
        VIULogger.water(3, TAG, "start..");
        if (this.handler == null) {
            final HandlerThread handlerThread = new HandlerThread("union-queue");
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper(), this);
        }
        // The first poll waits 2000 ms; calling start() again reuses the thread and queues another
        // poll message.
        this.handler.sendEmptyMessageDelayed(1, 2000L);
    }

    public void stop() {
        VIULogger.water(3, TAG, "stop..");
        if (this.handler != null) {
            // Quitting the looper drops any queued poll; a request already in flight then finds
            // the handler null and schedules no retry.
            this.handler.getLooper().quit();
            this.handler = null;
        }
        this.listener = null;
    }
}
