/*
 * Tracks requests sent on one service channel until their response arrives, they time out, or they
 * are cleared. Requests are stored with addRequest and sent through the subclass's send.
 * dispatchResponse matches a parsed response to a pending entry and hands it to that entry's
 * callback. checkTimeouts, run by the timer that scheduleTimeoutCheck registers, resends requests
 * that need an ack and fails those past their deadline. The map is a ConcurrentHashMap, so
 * removing entries while iterating it in these loops does not throw.
 */
package com.draletro.core.network.logic.helper;

import android.util.Log;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RequestManager {
    private String tag = "pkgManager";
    /**
     * Uses the request as both key and value; whether two requests collide depends on ApiRequest's
     * equals and hashCode.
     */
    private ConcurrentHashMap<ApiRequest, ApiRequest> pendingRequests = new ConcurrentHashMap();
    public NetworkConfig.ServiceType channel;

    public RequestManager(NetworkConfig.ServiceType ch) {
        channel = ch;
        // Prefixing the channel makes log lines and the timer key distinct per channel, e.g. a
        // channel that prints as X gives the tag X_pkgManager.
        tag = channel + "_" + tag;
    }

    public abstract void send(ApiRequest data);

    /**
     * Returns the first match in the map's iteration order, which is unspecified. A non-empty
     * reqID matches only by reqId and an empty one only by expectCmdId, so two pending requests
     * expecting the same command id cannot be told apart when the response carries no id.
     */
    public ApiRequest findRequest(String reqID, int cmdID) {
        Iterator it = pendingRequests.values().iterator();

        while (it.hasNext()) {
            ApiRequest tmp = (ApiRequest) it.next();
            //如果响应消息带的ID，和缓存的request的ID相等，则认为是一个消息的请求和响应
            if (reqID.length() > 0 && tmp.reqId.equals(reqID)) {
                return tmp;
            }

            //如果响应消息没有带ID，则通过 CMDID 来检查一下
            if (reqID.length() == 0 && tmp.expectCmdId == cmdID) {
                return tmp;
            }
        }
        return null;
    }

    public String getTimerKey() {
        return TimeoutKey.of(this.getClass().getName() + tag);
    }

    public void removeRequestsFor(NetworkService.ResponseCallback requestType) {
        Iterator it = pendingRequests.values().iterator();
        while (it.hasNext()) {
            ApiRequest item = (ApiRequest) it.next();
            if (item != null && item.requestType == requestType) {
                VIULogger.water(android.util.Log.DEBUG,
                        tag,
                        "remove cmdID:" + item.cmdId
                                + ",reqID:" + item.reqId);
                pendingRequests.remove(item);
            }
        }
    }

    public boolean dispatchResponse(MessageParser.ParseResult rst) {
        ApiRequest req = findRequest(rst.reqID, rst.cmdID);
        if (req != null) {
            // Overwrites expectCmdId with the received command id, so the callback is given the id
            // that actually arrived.
            req.expectCmdId = rst.cmdID;
            req.responseTime = System.currentTimeMillis();
            VIULogger.water(android.util.Log.DEBUG,
                    tag, "onMessage dispatch message,rsp CmdID:" + rst.cmdID + ",reqID:" + rst.reqID+",detalMS="+req.getLastRoundTripMs());
            if(req.requestType != null) {
                req.requestType.onResponse(req.expectCmdId, rst.message,req);
            }
            // Removal happens after the callback, so the entry is still pending while onResponse
            // runs.
            pendingRequests.remove(req);
            return true;
        }
        VIULogger.water(Log.ERROR,
                tag, "onMessage but not find rsp cmdID:" + rst.cmdID + ",reqID:" + rst.reqID);
        return false;
    }

    /**
     * Registers under getTimerKey so destroy can unregister the same timer; each firing runs
     * checkTimeouts.
     */
    public void scheduleTimeoutCheck() {
        TimeoutManager.getInstance().register(getTimerKey(),
                1000L, -1, new TimeoutListener() {
                    @Override
                    public void onTimeout(String timerId, long fireCount) {
                        RequestManager.this.checkTimeouts();
                    }
                });
    }

    public void addRequest(ApiRequest data) {
        pendingRequests.put(data, data);
    }

    public void onConnect() {
        Iterator it = pendingRequests.values().iterator();
        while (it.hasNext()) {
            ApiRequest item = (ApiRequest) it.next();
            VIULogger.water(8,
                    tag, "onConnect() ,try send again,cmdID:" + item.cmdId
                            + ",reqID:" + item.reqId);
            // lastSendTime is reset but sendTime is not, so a resend on reconnect restarts retry
            // spacing without extending the final deadline.
            item.lastSendTime = System.currentTimeMillis();
            this.send(item);
        }
    }

    public void checkTimeouts() {
        long now = System.currentTimeMillis();
        Iterator it = pendingRequests.values().iterator();

        while (it.hasNext()) {
            ApiRequest item = (ApiRequest) it.next();
            // The deadline is measured from sendTime, not the last resend; an expired entry is
            // removed before onError runs and skips the retry check below.
            if (now - item.sendTime >= (long) item.timeoutMs) {
                //超过了最大超时时间
                item.responseTime = System.currentTimeMillis();
                VIULogger.water(
                        8,
                        this.tag,
                        "final timeout, dispatch timeout,reqID="
                                + item.reqId
                                + ",reqCmdID="
                                + item.cmdId+",detalMS="+item.getRoundTripMs());

                NetworkService.ResponseCallback handler = item.requestType;
                pendingRequests.remove(item);
                if (handler != null) {
                    handler.onError(item);
                }
                continue;
            }

            //超过了一次重试时间，并且也超过了多次重试的间隔。
            if (now - item.lastSendTime >= (long) item.timeoutMs / (long) NetworkConfig.MAX_RETRY_TIMES
                    && now - item.lastSendTime >= 3000L
                    && item.needAck) {
                //需要再次发送
                VIULogger.water(
                        8,
                        this.tag,
                        "timeout, try send again,cmdID:" + item.cmdId+"detalMS="+(now - item.lastSendTime));
                item.lastSendTime = System.currentTimeMillis();
                this.send(item);
            }
        }
    }

    public void clearAll() {
        VIULogger.water(
                8,
                this.tag,
                "removeAll()");
        this.pendingRequests.clear();
    }

    /**
     * Unlike clearAll, this also stops the timer, so no further checkTimeouts run.
     */
    public void destroy() {
        pendingRequests.clear();
        TimeoutManager.getInstance().unregister(getTimerKey());
    }
}
