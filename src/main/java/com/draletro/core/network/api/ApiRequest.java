/*
 * Holds one outgoing request and its timing, so a request queue can match the reply, time the
 * request out and measure the delay. The constructor fills in defaults from NetworkConfig.
 * responseTime starts at 0, and both round-trip getters return 0 until it is set.
 */
package com.draletro.core.network.api;

import com.draletro.core.network.NetworkService;

public class ApiRequest {
    public String reqId;
    public int timeoutMs;   // 超时时间
    public int cmdId;       // 命令id
    public int expectCmdId; // 返回命令id
    public Object data;     // 发送数据
    public long sendTime;   // 首次发包时间
    public long lastSendTime;// 最近一次发包时间
    public long responseTime;// 收到回包的时间
    public NetworkService.ResponseCallback requestType; // 请求回调
    public boolean needAck; // 是否需要应答


    public ApiRequest(String reqId, int cmdId, Object data,NetworkService.ResponseCallback request, int timeoutMs) {
        this.reqId = reqId;
        this.cmdId = cmdId;
        // The expected reply id is one above the request id. For example, REQ_STARTPLAY 10000
        // expects 10001, which is RSP_STARTPLAY.
        this.expectCmdId = cmdId + 1;
        this.requestType = request;
        // A timeout of zero or less falls back to REQUEST_TIMEOUT_MS, so 0 or -1 becomes 10000.
        this.timeoutMs = timeoutMs <= 0 ? NetworkConfig.REQUEST_TIMEOUT_MS : timeoutMs;
        // Ids listed in NO_RETRY_CMD_IDS get needAck false. For example, 10002 (REQ_STOPPLAY) is
        // listed, so its request needs no ack.
        this.needAck = !NetworkConfig.NO_RETRY_CMD_IDS.contains(cmdId);
        this.sendTime = System.currentTimeMillis();
        this.lastSendTime = System.currentTimeMillis();
        this.data = data;
    }

    /**
     * Returns 0 until both times are nonzero. With sendTime 1000 and responseTime 1350 it returns
     * 350.
     */
    public long getRoundTripMs() {
        long delayMs = 0;
        if (sendTime > 0 && responseTime > 0) {
            delayMs = responseTime - sendTime;
        }
        return delayMs;
    }

    /**
     * Measures from lastSendTime, which the constructor sets to the same moment as sendTime, so
     * both getters agree unless lastSendTime is changed later.
     */
    public long getLastRoundTripMs() {
        long delayMs = 0;
        if (lastSendTime > 0 && responseTime > 0) {
            delayMs = responseTime - lastSendTime;
        }
        return delayMs;
    }
}
