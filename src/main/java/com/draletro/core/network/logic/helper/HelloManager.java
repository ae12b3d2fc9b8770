/*
 * Keeps a connection alive with periodic hello messages and watches for missing replies through
 * three TimeoutManager timers: one that sends a hello, an SDK reply timeout of sdkInterval times
 * the interval, and a BE timeout of HEARTBEAT_MAX_MISS times the interval. startHello arms all
 * three through updateTimers. Each successful reply handled in sendHello's callback calls
 * updateTimers again with the interval carried in the reply. When a timeout fires, the send timer
 * is stopped and the subclass's onSdkTimeout or onBeTimeout runs. Subclasses supply the transport
 * through sendMessage and setListener, and the enabled flag gates starting, stopping and
 * reconfiguring.
 */
package com.draletro.core.network.logic.helper;

import com.google.protobuf.nano.MessageNano;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.eventsystem.NetworkQualityEvent;
import com.draletro.core.helper.MessageFactory;
import com.draletro.core.network.NetworkService;
import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkConfig.ServiceType;
import com.draletro.core.network.api.RequestIdGenerator;
import com.draletro.play.binding.monitor.StreamMonitor;
import com.draletro.play.binding.monitor.StreamStats;
import com.telderex.micro.proto.Checksummed;
import com.telderex.micro.proto.CountedEnvelope;

public abstract class HelloManager {
    /**
     * Replaced in the constructor by the connection type plus "_Hello". It is also part of every
     * timer key, so instances of one subclass with different connection types keep separate
     * timers.
     */
    public String tag = "NetworkHello";
    public ServiceType connType;
    public boolean enabled = true;
    /**
     * Current send interval handed to TimeoutManager. It also scales both timeout windows, and a
     * successful reply overwrites it with the interval the reply carries.
     */
    public int helloInterval = NetworkConfig.HEARTBEAT_TIMEOUT_MS;
    /**
     * A multiplier, not a duration: the SDK reply timeout is sdkInterval * helloInterval.
     * configureSdkTimeout switches it between RECONNECT_BACKOFF and MAX_CONNECT_ATTEMPTS.
     */
    public int sdkInterval = NetworkConfig.RECONNECT_BACKOFF;

    public HelloManager(ServiceType connType) {
        this.connType = connType;
        this.tag = connType + "_Hello";
    }

    /**
     * Sends through the subclass's transport; sendHello passes its generated request id as msg,
     * command id 5, the shared reply callback and SEND_TIMEOUT_MS.
     */
    public abstract void sendMessage(String msg, int cmdId, byte[] payload,
                                     NetworkService.ResponseCallback listener, int timeout);

    public abstract void onSdkTimeout();

    public abstract void onBeTimeout();

    /**
     * Called from stopHelloTimer with the current hello callback, just before this class drops its
     * own reference to it.
     */
    public abstract void setListener(NetworkService.ResponseCallback listener);

    /**
     * Disabling calls disable() while the flag is still true, because disable and stopHello return
     * early once it is false. Enabling only sets the flag; startHello must be called to arm the
     * timers again.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        VIULogger.water(3, tag, "API-> enable hello " + enabled);
        if (!enabled) {
            disable();
        }

        this.enabled = enabled;
    }

    /**
     * 禁用心跳并停止相关计时器
     */
    public void disable() {
        if (!enabled) {
            return;
        }
        // stopHello() returns early when disabled, so the flag is cleared only after it.
        if (isHelloTimerRunning()) {
            VIULogger.water(3, tag, "API-> clear hello,hello timer:" + isHelloTimerRunning());
        }
        stopHello();
        enabled = false;
        // This runs after the flag is cleared. It still works because stopBeTimeout does not check
        // enabled, and it is needed because stopHello leaves the BE timeout running.
        stopBeTimeout();
    }

    /**
     * 开始发送心跳包
     */
    public void startHello() {
        if (!enabled) {
            return;
        }
        // A running send timer means the timers are already armed, so repeated calls do not reset
        // them. The first call arms all three with the current helloInterval.
        if (isHelloTimerRunning()) {
            return;
        }
        VIULogger.water(3, tag, "API-> start hello, intervel=" + helloInterval);
        updateTimers(helloInterval);
    }


    /**
     * 停止发送心跳包
     */
    public void stopHello() {
        if (!enabled) {
            return;
        }
        // Only the SDK timeout and the send timer are stopped here. The BE timeout keeps running,
        // which is why disable stops it separately.
        if (!isHelloTimerRunning()) {
            return;
        }
        VIULogger.water(3, tag, "API-> stop hello");

        //关闭心跳超时检测
        stopSdkTimeout();

        stopHelloTimer();

    }

    /**
     * 释放心跳回调并停止心跳发送计时器
     */
    private void stopHelloTimer() {
        // Hands the current reply callback to setListener and drops it, so the next sendHello
        // builds a fresh callback.
        if (listener != null) {
            setListener(listener);
            listener = null;
        }
        TimeoutManager.getInstance().unregister(getHelloKey());
    }

    /**
     * 关闭心跳回复超时计时器
     */
    private void stopSdkTimeout() {
        if (isSdkTimeoutRunning()) {
            VIULogger.water(3, tag, "stop SDK hello timeout");
            TimeoutManager.getInstance().unregister(getSdkTimeoutKey());
        }
    }

    /**
     * 关闭心跳发送超时计时器
     */
    private void stopBeTimeout() {
        if (isBeTimeoutRunning()) {
            VIULogger.water(3, tag, "stop BE hello timeout");
            TimeoutManager.getInstance().unregister(getBeTimeoutKey());
        }
    }

    /**
     * 更新心跳发送间隔，并开始/重置各项计时器
     */
    private void updateTimers(int intervel) {
        // Has no enabled check of its own. startHello and the reply callback check the flag before
        // calling it, while doUpdateTimers does not.
        VIULogger.water(3, tag, "update hello timers, intervel=" + intervel);
        startHelloTimer(intervel);
        startSdkTimeout(intervel);
        startBeTimeout(intervel);
    }

    /**
     * 开启心跳发送计时器
     */
    private void startHelloTimer(int intervel) {
        // A reply carrying the same interval leaves a running send timer alone, while both
        // timeouts are registered again on every call. A new interval or a stopped timer registers
        // the send timer again.
        if (helloInterval == intervel && isHelloTimerRunning()) {
            return;
        }

        helloInterval = intervel;
        if (!isHelloTimerRunning()) {
            VIULogger.water(3, tag, "start hello timer,intervel=" + intervel);
        } else {
            VIULogger.water(3, tag, "reset hello timer,intervel=" + intervel);
        }

        // Each firing sends one hello through doSendHello.
        TimeoutManager.getInstance().register(getHelloKey(), intervel, -1, new TimeoutListener() {
            @Override
            public void onTimeout(String s, long l) {
                doSendHello(HelloManager.this);
            }
        });
    }

    /**
     * 开启心跳回复超时计时器
     */
    private void startSdkTimeout(int interval) {
        if (!isSdkTimeoutRunning()) {
            VIULogger.water(3, tag, "start SDK hello timeout,intervel=" + sdkInterval * interval);
        } else {
            VIULogger.water(3, tag, "reset SDK hello timeout,intervel=" + sdkInterval * interval);
        }

        // The window is the multiplier times the interval; for example, an interval of 5000 with
        // sdkInterval 3 gives 15000.
        TimeoutManager.getInstance().register(getSdkTimeoutKey(), sdkInterval * interval,
                new TimeoutListener() {
                    @Override
                    public void onTimeout(String s, long l) {
                        VIULogger.water(6, tag, "onSDKHelloTimeout()");
                        // The send timer is stopped before the subclass hook runs, so no new hello
                        // is scheduled from here.
                        stopHello();
                        onSdkTimeout();
                    }
                });
    }

    /**
     * 初始化心跳发送超时计时器
     */
    private void startBeTimeout(int intervel) {
        if (!isBeTimeoutRunning()) {
            VIULogger.water(3, tag, "start BE hello timeout,intervel=" + NetworkConfig.HEARTBEAT_MAX_MISS * intervel);
        } else {
            VIULogger.water(3, tag, "reset BE hello timeout,intervel=" + NetworkConfig.HEARTBEAT_MAX_MISS * intervel);
        }

        // Uses the fixed HEARTBEAT_MAX_MISS multiplier rather than sdkInterval, so
        // configureSdkTimeout never changes this window.
        TimeoutManager.getInstance().register(getBeTimeoutKey(), NetworkConfig.HEARTBEAT_MAX_MISS * intervel,
                new TimeoutListener() {
                    @Override
                    public void onTimeout(String key, long time) {
                        VIULogger.water(6, tag, "onBeHelloTimeout()");
                        // As with the SDK timeout, the send timer is stopped before the hook runs;
                        // stopHello does not unregister this BE timeout itself.
                        stopHello();
                        onBeTimeout();
                    }
                });
    }


    /**
     * 配置SDK的HELLO超时倍数，倍数变化且计时器运行中时重置超时计时器
     */
    public void configureSdkTimeout(boolean reconnect) {
        if (!enabled) {
            return;
        }
        // reconnect selects RECONNECT_BACKOFF, which is also the field's initial value. So while
        // sdkInterval still holds that value, a call with true changes nothing and logs the fail
        // message, and false switches to MAX_CONNECT_ATTEMPTS.
        int helloTimeoutInterval = reconnect ? NetworkConfig.RECONNECT_BACKOFF
                : NetworkConfig.MAX_CONNECT_ATTEMPTS;
        if (helloTimeoutInterval != sdkInterval) {
            sdkInterval = helloTimeoutInterval;
            VIULogger.water(8, tag, "API-> startSDKHelloTimeout success,interval="
                    + helloInterval * sdkInterval);

            // A stopped SDK timeout is not started here; the new multiplier takes effect at the
            // next updateTimers.
            if (enabled && isSdkTimeoutRunning()) {
                startSdkTimeout(helloInterval);
            }
        } else {
            VIULogger.water(3, tag, "API-> startSDKHelloTimeout fail,interval="
                    + helloInterval * sdkInterval);
        }
    }

    // 是否已经开启发送心跳的计时器
    public boolean isHelloTimerRunning() {
        return TimeoutManager.getInstance().contains(getHelloKey());
    }

    public boolean isSdkTimeoutRunning() {
        return TimeoutManager.getInstance().contains(getSdkTimeoutKey());
    }

    public boolean isBeTimeoutRunning() {
        return TimeoutManager.getInstance().contains(getBeTimeoutKey());
    }

    public String getHelloKey() {
        // Keys combine the runtime class name, the tag and a suffix. The three timers of one
        // instance never collide, while two instances of the same subclass and connection type
        // share them.
        return TimeoutKey.build(this.getClass().getName() + tag + "hello");
    }

    public String getSdkTimeoutKey() {
        return TimeoutKey.build(getClass().getName() + tag + "SDKTimeout");
    }

    public String getBeTimeoutKey() {
        return TimeoutKey.build(getClass().getName() + tag + "BETimeout");
    }

    public NetworkService.ResponseCallback listener;

    /**
     * Holds the time of the first unanswered hello. It is set only while zero and cleared by a
     * successful reply, so after lost replies the measured delay starts at the earliest unanswered
     * send.
     */
    public long sendTime = 0L;

    /**
     * 发送心跳
     */
    private void sendHello() {
        final String url = RequestIdGenerator.next();
        Checksummed hello = MessageFactory.createHelloMessage(url);
        // The callback is built once and reused for every hello until stopHelloTimer clears it.
        if (listener == null) {
            listener = new NetworkService.ResponseCallback() {
                @Override
                public void onResponse(int statusCode, Object response, ApiRequest request) {
                    if (!enabled) {
                        return;
                    }
                    if (response == null) {
                        return;
                    }

                    CountedEnvelope packet = (CountedEnvelope) response;

                    // ackNo is treated as the error code and count as the next send interval. A
                    // non-zero code leaves every timer untouched.
                    int errCode = packet.body.ackNo;
                    int intervel = packet.count;
                    // 成功收到回复，开始/重置各项计时器
                    VIULogger.water(3, tag, "receive hello,reqID=" + request.reqId + ", intervel=" + intervel + ",errcode=" + errCode);
                    if (errCode == 0) {
                        updateTimers(intervel);

                        // 计算心跳往返时延并上报
                        if (sendTime > 0) {
                            // Only ACC connections report latency, as half the round trip. For
                            // example, a hello sent at 1000 and answered at 1180 takes 180 ms and
                            // reports a ping of 90. Other types still clear sendTime below.
                            if (connType == ServiceType.ACC) {
                                // Cancels the fallback report that sendHello registered at send
                                // time.
                                TimeoutManager.getInstance().unregister(TimeoutKey.HEARTBEAT_KEY);
                                int intervalTime = (int) (System.currentTimeMillis() - sendTime);
                                StreamStats stats = StreamMonitor.getInstance().getStats();
                                stats.onPing(intervalTime / 2);
                                EventBusManager.getInstance().postOnMainThread(new NetworkQualityEvent(-1, intervalTime / 2, -1));
                            }
                            sendTime = 0L;
                        }
                    }
                }

                @Override
                public void onError(ApiRequest request) {
                    VIULogger.water(6, tag, "CB-> receive hello timeout, reqId:" + request.reqId);
                }
            };
        }
        sendMessage(url, 5,
                MessageNano.toByteArray(hello), this.listener, NetworkConfig.SEND_TIMEOUT_MS);
        if (sendTime == 0L) {
            sendTime = System.currentTimeMillis();
        }
        // Registered on every send under the same static key for every instance. If it fires, 499
        // is fed to the stream stats as the ping and posted as a network quality event.
        TimeoutManager.getInstance().register(TimeoutKey.HEARTBEAT_KEY, TimeoutKey.HEARTBEAT_DURATION_MS, new TimeoutListener() {
            @Override
            public void onTimeout(String key, long time) {
                VIULogger.water(9, tag, "send heartBeat time out");
                StreamStats stats = StreamMonitor.getInstance().getStats();
                stats.onPing(499);
                EventBusManager.getInstance().postOnMainThread(new NetworkQualityEvent(-1, 499, -1));
            }
        });
    }

    /**
     * Static entry points to the private sendHello and updateTimers; the send timer's listener
     * goes through doSendHello.
     */
    public static void doSendHello(HelloManager mgr) {
        mgr.sendHello();
    }

    public static void doUpdateTimers(HelloManager mgr, int intervel) {
        mgr.updateTimers(intervel);
    }
}
