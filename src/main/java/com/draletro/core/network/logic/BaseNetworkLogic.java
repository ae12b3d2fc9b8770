/*
 * Connects one socket to a request queue, a reconnect helper and a heartbeat helper, and routes
 * socket events among them. init builds all four once. readyUnInit turns the switches off and
 * drops the helpers, and unInit then releases the socket. Outgoing data goes through sendRequest,
 * which queues an ApiRequest, starts a connection if allowed and writes to the socket. Incoming
 * data goes through onMessage: subclasses parse and handle it, then the base class sends it to
 * listeners as a notification or to the queue as a response.
 */
package com.draletro.core.network.logic;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.NetworkService.NetworkListener;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.logic.helper.HelloManager;
import com.draletro.core.network.logic.helper.MessageParser;
import com.draletro.core.network.logic.helper.MessageParser.ParseResult;
import com.draletro.core.network.logic.helper.ReconnectManager;
import com.draletro.core.network.logic.helper.RequestManager;
import com.draletro.core.network.socket.SocketConnection;
import com.draletro.core.network.socket.SocketListener;
import com.draletro.play.utils.NetworkUtils;

import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseNetworkLogic implements NetworkLogic, SocketListener {
    public SocketConnection socket;
    public RequestManager requestQueue;
    public ReconnectManager reconnectHelper;
    public HelloManager heartbeatHelper;
    public MessageParser messageParser = new MessageParser();
    /**
     * Used as a set: each listener maps to itself, so adding the same listener twice keeps one
     * entry. The concurrent map lets dispatch iterate while listeners are added or removed.
     */
    public ConcurrentHashMap<NetworkListener, NetworkListener> listeners = new ConcurrentHashMap<>();

    // 网络模块内部状态变量
    public boolean autoConnect = true;    // 网络模块连接总开关
    public int closeCount = 0;             // 记录连接关闭次数
    public int connectCount = 0;           // 记录连接成功次数
    public int errorCount = 0;             // 记录连接失败次数
    /**
     * Set by onConnecting and passed to the reconnect helper and the connect reports. It stays 0
     * if no onConnecting came before the first connect.
     */
    public long connectStartTime = 0;      // 连接开始时间

    public String getLogTag() {
        // The tag is the service type name plus "_Logic", for example ACC_Logic for the game
        // logic.
        return getServiceType() + "_Logic";
    }

    @Override
    public void init() {
        VIULogger.water(8, getLogTag(), "API-> init()");
        // init only has an effect once. A second call does nothing until unInit sets the socket
        // back to null.
        if (null == this.socket) {
            // 初始化内部变量
            connectCount = 0;
            closeCount = 0;
            errorCount = 0;

            // 创建websocket连接
            this.socket = createSocket();
            // The listener is attached right after creation so that socket callbacks such as
            // onConnected reach this object.
            this.socket.setListener(this);

            // 创建请求管理类
            this.requestQueue = new RequestManager(getServiceType()) {
                @Override
                public void send(ApiRequest req) {
                    // Queue resends write straight to the socket through sendData and skip
                    // sendRequest, so a resend does not enqueue a second ApiRequest.
                    sendData(BaseNetworkLogic.this, req.data);
                }
            };
            // Timeout checking starts as soon as the queue exists, before any connection is made.
            this.requestQueue.scheduleTimeoutCheck();

            // 创建网络重连模块
            this.reconnectHelper = new ReconnectManager(getServiceType()) {
                @Override
                public void reconnect() {
                    // Forwards to the outer reconnect, which checks the socket and network
                    // availability before connecting.
                    BaseNetworkLogic.this.reconnect();
                }
            };

            this.heartbeatHelper = new HelloManager(getServiceType()) {

                @Override
                public void setListener(NetworkService.ResponseCallback request) {
                    // Heartbeat results go to dispatchResult, which removes the queued requests
                    // tied to that callback.
                    dispatchResult(request);
                }

                @Override
                public void sendMessage(String reqId, int cmdId, byte[] data, NetworkService.ResponseCallback request, int timeoutMs) {
                    // Heartbeats go through sendRequest like any other request, so they are
                    // queued, can start a connection and get a timeout.
                    sendRequest(reqId, cmdId, data, request, timeoutMs);
                }

                @Override
                public void onSdkTimeout() {
                    // A heartbeat timeout is reported with the URL and then handled as a closed
                    // connection. The null check covers readyUnInit having cleared
                    // reconnectHelper.
                    ReportEventQueue.getInstance().postReport(ReportCode.CODE_INIT_SDK_HEART_TIMEOUT, BaseNetworkLogic.this.getUrlInfo());
                    if (null != BaseNetworkLogic.this.reconnectHelper) {
                        BaseNetworkLogic.this.reconnectHelper.onNetworkClosed();
                    }
                }

                @Override
                public void onBeTimeout() {

                }
            };
        }
    }

    public abstract SocketConnection createSocket();

    /**
     * onMessage skips a null result, so returning null drops the message.
     */
    public abstract ParseResult parseMessage(Object bin);

    /**
     * Called for every parsed message before the base class routes it, so subclasses can log or
     * report first.
     */
    public abstract void handleMessage(ParseResult parseResult);

    @Override
    public void readyUnInit() {
        VIULogger.water(8, getLogTag(), "API-> readyUnInit()");
        // With autoConnect off, connectIfNeeded no longer resumes the socket from this point on.
        setAutoConnect(false);
        setHeartbeatEnabled(false);
        setReconnectEnabled(false);
        if (null != this.requestQueue) {
            // With the queue gone, sendRequest stops queuing and the connection callbacks skip
            // queue work.
            this.requestQueue.destroy();
            this.requestQueue = null;
        }

        if (null != this.listeners) {
            listeners.clear();
        }

        if (null != this.reconnectHelper) {
            this.reconnectHelper.unregister();
            this.reconnectHelper = null;
        }

        if (null != this.heartbeatHelper) {
            this.heartbeatHelper.disable();
            this.heartbeatHelper = null;
        }

        if (null != this.socket) {
            // The socket is only prepared here; it is released in unInit, so readyUnInit can run
            // alone and leave the object reusable.
            this.socket.readyRelease();
        }
    }

    @Override
    public void unInit() {
        VIULogger.water(8, getLogTag(), "API-> unInit()");
        // readyUnInit runs first, so listeners and helpers are gone before the socket is released.
        readyUnInit();
        if (null != this.socket) {
            this.socket.release();
            this.socket = null;
        }

        // 初始化内部变量
        connectCount = 0;
        closeCount = 0;
        errorCount = 0;
    }

    public abstract NetworkConfig.ServiceType resolveServiceType();

    @Override
    public NetworkConfig.ServiceType getServiceType() {
        // Delegates to the subclass hook, so the log tag, the helpers and the reports all use the
        // subclass's service type.
        return resolveServiceType();
    }

    public void addListener(NetworkListener listener) {
        if (null != listener) {
            this.listeners.put(listener, listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        if (null != listener) {
            this.listeners.remove(listener);
        }
    }

    // 向网络发送二进制包
    public static boolean sendData(BaseNetworkLogic networkLogic, Object data) {
        // Returns sendRaw's result: false when the data or the socket is null, otherwise true.
        return networkLogic.sendRaw(data);
    }

    // 设置自动连接总开关
    public void setAutoConnect(boolean enabled) {
        VIULogger.water(9, getLogTag(), "enableAutoConnect() " + enabled);
        // Read only by connectIfNeeded. Setting it to false stops automatic connects from
        // sendRequest, but a direct reconnect call still connects.
        this.autoConnect = enabled;
    }

    // 设置心跳定时器开关
    public void setHeartbeatEnabled(boolean enabled) {
        if (null != heartbeatHelper) {
            heartbeatHelper.setEnabled(enabled);
        }
    }

    // 设置重连定时器开关
    public void setReconnectEnabled(boolean enabled) {
        if (null != reconnectHelper) {
            reconnectHelper.setEnabled(enabled);
        }
    }

    // 判空后发送网络请求
    public void sendRequest(String reqId, int cmdId, Object data, NetworkService.ResponseCallback request, int timeoutMs) {
        // Null data is dropped before queuing, so no ApiRequest is created for it.
        if (null == data) {
            VIULogger.water(6, getLogTag(), "API-> send fail, data is null,cmdID:" + cmdId);
            return;
        }

        // 加入请求队列请求
        if (this.requestQueue != null) {
            // The request is queued only while the queue exists. After readyUnInit, data is still
            // written if a socket remains, but nothing tracks its timeout or response.
            ApiRequest req = new ApiRequest(reqId, cmdId, data, request, timeoutMs);
            this.requestQueue.addRequest(req);
        }

        // 连接建立
        connectIfNeeded();
        // The data is written at once, even if a connect was only just started.
        if (sendRaw(data)) {
            VIULogger.water(3, getLogTag(), "API-> send success,cmdID:" + cmdId + ",reqId:" + reqId + ",timeoutMS:" + timeoutMs);
        } else {
            VIULogger.water(6, getLogTag(), "API-> send fail,cmdID:" + cmdId + ",reqId:" + reqId + ",timeoutMS:" + timeoutMs);
        }
    }

    // 发送请求到后台
    private boolean sendRaw(Object bytes) {
        boolean result = false;
        if (bytes == null) {
            VIULogger.water(6, getLogTag(), "API-> send fail, data is null");
        } else if (null != socket) {
            socket.send(bytes);
            // send's outcome is not checked, so result is true as soon as a socket object exists,
            // connected or not.
            result = true;
        } else {
            VIULogger.water(6, getLogTag(), "API-> send fail, socket is null");
        }

        return result;
    }

    @Override
    public void clearCache() {
        VIULogger.water(9, getLogTag(), "clearCache()");
        if (requestQueue != null) {
            // Drops pending requests but keeps the queue and the connection.
            requestQueue.clearAll();
        }
    }

    public boolean isConnected() {
        // Both state checks go through getSocketState, which reports IDLE when no socket exists.
        return getSocketState() == NetworkConfig.SocketState.CONNECTED;
    }

    public boolean isConnecting() {
        return getSocketState() == NetworkConfig.SocketState.CONNECTING;
    }

    private void connectIfNeeded() {
        // Does nothing while the socket is connected or connecting, so repeated sends during a
        // handshake cause only one resume.
        if (!isConnected() && !isConnecting()) {
            if (autoConnect) {
                VIULogger.water(8, getLogTag(), "start connect, curStatus:" + getSocketState());
                socket.resume();
            } else {
                VIULogger.water(5, getLogTag(), "start connect not allowed, curStatus:" + getSocketState());
            }
        }
    }

    @Override
    public void onConnected() {
        VIULogger.water(8, getLogTag(), "onConnected()");
        // Counts every successful connect since init or unInit. GameNetworkLogic treats a count of
        // 1 as the first connection.
        connectCount++;

        // 通知请求队列连接状态
        if (null != requestQueue) {
            // Each helper is null-checked because these callbacks can still arrive after
            // readyUnInit has cleared it.
            requestQueue.onConnect();
        }

        if (null != reconnectHelper) {
            // Passes the start time that onConnecting recorded for this attempt.
            reconnectHelper.onNetworkConnected(connectStartTime);
        }

        if (null != heartbeatHelper) {
            heartbeatHelper.startHello();
        }
    }

    @Override
    public void onConnecting() {
        // Records when this attempt began, for onConnected and the connect reports.
        connectStartTime = System.currentTimeMillis();
    }

    @Override
    public void onError(String errMsg) {
        // On a failure, and likewise on a close below, the heartbeat is stopped before the
        // reconnect helper is told.
        errorCount++;

        if (null != heartbeatHelper) {
            heartbeatHelper.stopHello();
        }

        if (null != reconnectHelper) {
            reconnectHelper.onNetworkConnectFail();
        }
    }

    @Override
    public void onClosed(int code, String reason, boolean remote) {
        VIULogger.water(8, getLogTag(), "onClosed() ,code:" + code + ",reason:" + reason + ",remote:" + remote);
        // closeCount counts closes since init or unInit. Subclasses read it after this super call.
        closeCount++;

        if (null != heartbeatHelper) {
            heartbeatHelper.stopHello();
        }

        if (null != reconnectHelper) {
            reconnectHelper.onNetworkClosed();
        }
    }

    @Override
    public void onMessage(Object bin) {
        // 处理后台消息，从请求队列清除已完成的请求
        ParseResult parseResult = parseMessage(bin);
        // A null parse result means the message is dropped and reaches neither the listeners nor
        // the queue.
        if (null != parseResult) {
            // handleMessage runs for every parsed message, whichever branch follows.
            this.handleMessage(parseResult);

            // 后台主动推送消息
            if (parseResult.needsReply) {
                // 通知消息
                dispatchNotify(parseResult.cmdID, parseResult.reqID, parseResult.message);
            } else {
                // 通知应答
                if (null != requestQueue) {
                    // Replies go to the queue to be matched with pending requests. If the queue is
                    // gone, the reply is dropped.
                    requestQueue.dispatchResponse(parseResult);
                }
            }
        }
    }

    private void dispatchNotify(int cmdID, String reqID, Object message) {
        // Each listener receives every notification, tagged with this logic's service type.
        for (NetworkListener listener : this.listeners.values()) {
            if (null != listener) {
                VIULogger.water(3, getLogTag(), "dispatchNotify() ,cmdID:" + cmdID + ",to:" + listener.getClass().getSimpleName());
                listener.onNotify(getServiceType(), cmdID, reqID, message);
            }
        }
    }

    public void dispatchResult(NetworkService.ResponseCallback request){
        // A null callback or a missing queue makes this a no-op.
        if (null != requestQueue && null != request) {
            requestQueue.removeRequestsFor(request);
        }
    }

    @Override
    public NetworkConfig.SocketState getSocketState() {
        // Reports IDLE when no socket exists, that is, before init or after unInit.
        return null != socket ? socket.getStatus() : NetworkConfig.SocketState.IDLE;
    }

    public String getUrlInfo() {
        // Returns an empty string without a socket, otherwise " ,URL:" plus the URL, so callers
        // can append the result directly to report text.
        String url = "";
        if (null != socket) {
            url = " ,URL:" + socket.buildUrl();
        }

        return url;
    }

    // 立即发起重连
    public void reconnect() {
        // Returns early when there is no socket or no network. In both cases the heartbeat keeps
        // whatever state it had.
        if (null == socket) {
            VIULogger.water(6, getLogTag(), "start reconnect fail, socket is null");
            return;
        } if (!NetworkUtils.isNetworkAvailable()) {
            VIULogger.water(9, getLogTag(), "start reconnect fail, network not avaliable");
            return;
        }

        if (null != heartbeatHelper) {
            // The heartbeat is stopped before connecting. onConnected starts it again once the
            // socket is up.
            heartbeatHelper.stopHello();
        }
        // Unlike connectIfNeeded, this calls connect instead of resume and ignores autoConnect.
        socket.connect();
    }
}
