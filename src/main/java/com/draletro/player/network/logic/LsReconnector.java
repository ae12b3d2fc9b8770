/*
 * Drives automatic reconnection for a subclass that supplies onReconnect. When the connection
 * closes, startReconnect resets attempt and registers a timeout with TimeoutManager under a key
 * built from the runtime class name. Each timeout raises attempt, re-registers the timer with the
 * next delay and then calls onReconnect, so retries repeat until the timer is cancelled.
 * onNetworkConnected cancels the timer and subscribes to ConnectStateEvent, so a later change to a
 * non-NONE network type restarts the cycle from attempt 0. endReconnect cancels the timer and
 * unsubscribes; onOff gates only the public entry points that check it.
 */
package com.draletro.player.network.logic;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.eventsystem.ConnectStateEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.network.api.NetworkConfig;

import org.greenrobot.eventbus.Subscribe;

/**
 * //Description ：响应 网络类型变更
 * <p>
 */
public abstract class LsReconnector {
    private static final String TAG = "LsReconnect";

    /**
     * Index into the delay table; startReconnect sets it to 0 and each timeout adds 1.
     */
    public int attempt = 0;
    public boolean onOff = true; // false时停止重连，默认开启

    /**
     * 连接状态改变时回调
     */
    @Subscribe
    public void onEvent(ConnectStateEvent event) {
        if (!onOff) {
            return;
        }
        // Losing the network is not a reason to retry; any other type restarts the sequence from
        // attempt 0.
        if (event.state == NetworkConfig.NetworkType.NETWORK_NONE) {
            return;
        }

        VIULogger.water(9, TAG, "CB-> onNetworkChanged()," + "state:" + event.state);
        startReconnect();
    }

    /**
     * 注册网络状态的监听器
     */
    public void onNetworkConnected() {
        if (!onOff) {
            return;
        }
        VIULogger.water(3, TAG, 0, "API-> onNetworkConnected()");
        // Subscription starts only after a successful connection, so network changes are watched
        // only while connected.
        EventBusManager.getInstance().register(ConnectStateEvent.class, this);
        cancelReconnectTimer();
    }

    /**
     * 网络关闭的回调
     */
    public void onNetworkClosed() {
        if (!onOff) {
            return;
        }
        // A running timer means a retry sequence is already under way, and restarting it would
        // reset attempt to 0.
        if (isTimerRunning()) {
            return; // 时钟已在运行
        }

        VIULogger.water(3, TAG, 0, "API-> onNetworkClosed()");
        startReconnect();
    }

    /**
     * 开关开启时结束重连
     */
    public void endReconnectIfEnabled() {
        if (!onOff) {
            return;
        }
        endReconnect();
    }

    /**
     * 结束重连：注销网络状态变化的EventBus、取消定时器
     */
    public void endReconnect() {
        VIULogger.water(8, TAG, 0, "API-> end reconnect");
        cancelReconnectTimer();
        EventBusManager.getInstance().unregister(ConnectStateEvent.class, this);
    }

    /**
     * 请求重连
     */
    public abstract void onReconnect();

    /**
     * 开始重连：重置重连次数并启动定时器
     */
    public void startReconnect() {
        attempt = 0;
        VIULogger.water(8, TAG, 0, "API-> start reconnect");
        startReconnectTimer();
    }

    // 按当前重连次数选取间隔，启动重连定时器
    public void startReconnectTimer() {
        // Cancelling first keeps at most one pending timeout under this key.
        cancelReconnectTimer();

        long delay = getReconnectDelay();
        VIULogger.water(3, TAG, 0, String.format("startReconnectTimer(), count:%d,period:%d", attempt, delay));
        TimeoutManager.getInstance().register(getTimerKey(), delay, new TimeoutListener() {
            @Override
            public void onTimeout(String key, long timeoutMillis) {
                attempt++;

                // 更新下一次定时器，一直重连至取消
                startReconnectTimer();

                // 请求重连
                VIULogger.water(3, TAG, 0, "request reconnect");
                // onReconnect runs after the next timer is already registered, so retries continue
                // until endReconnect or onNetworkConnected cancels them.
                onReconnect();
            }
        });
    }

    private void cancelReconnectTimer() {
        TimeoutManager.getInstance().unregister(getTimerKey());
    }

    // 超出配置长度时使用最后一个间隔
    public long getReconnectDelay() {
        // Table values are multiplied by 1000 to give milliseconds. If attempt is 1, entry 1 is
        // used; once attempt reaches the table length, the last entry is reused for every later
        // retry.
        return (attempt < NetworkConfig.PING_CMD_IDS.length ?
                NetworkConfig.PING_CMD_IDS[attempt] : NetworkConfig.PING_CMD_IDS[NetworkConfig.PING_CMD_IDS.length - 1]) * 1000L;
    }

    /**
     * 获取重连定时器的标识：由className+TAG生成
     */
    public String getTimerKey() {
        // The string depends only on the runtime class name, so each subclass gets its own timer
        // key.
        return TimeoutKey.create(getClass().getName() + TAG);
    }

    public boolean isTimerRunning() {
        return TimeoutManager.getInstance().contains(getTimerKey());
    }
}
