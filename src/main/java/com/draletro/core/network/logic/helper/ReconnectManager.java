/*
 * Drives a reconnect loop after a connection closes or fails to open. A TimeoutManager timer waits
 * a backoff delay looked up by retryCount, then raises the count, arms the next wait and calls the
 * subclass's reconnect. onNetworkConnected ends the loop, reports the retry count when it is above
 * zero, and subscribes to ConnectStateEvent so that a later network change restarts the loop from
 * count zero. A close also arms a separate max-time timer whose handler posts a timeout report.
 * The enabled flag turns the network callbacks into no-ops.
 */
package com.draletro.core.network.logic.helper;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datareport.appreport.ReportCode;
import com.draletro.core.datareport.appreport.ReportEventQueue;
import com.draletro.core.eventsystem.ConnectStateEvent;
import com.draletro.core.eventsystem.EventBusManager;
import com.draletro.core.network.api.NetworkConfig;
import com.draletro.core.network.api.NetworkConfig.NetworkType;
import com.draletro.core.network.api.NetworkConfig.ServiceType;
import com.draletro.play.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public abstract class ReconnectManager {
    /**
     * Replaced in the constructor with the connection type plus "_Reconnect", and used in the
     * retry timer key.
     */
    public String tag = "Reconnect";

    public ReconnectManager(ServiceType connType) {
        tag = connType + "_Reconnect";
    }

    /**
     * Index into the backoff table. Only startReconnect resets it to zero, and each fired retry
     * raises it by one.
     */
    public int retryCount = 0;

    public boolean enabled = true;

    public abstract void reconnect();

    /**
     * Disabling cancels any pending retry; enabling only sets the flag and schedules nothing.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        VIULogger.water(8, tag, 0, "API-> enable reconnect " + enabled);

        if (!enabled) {
            stopReconnect();
        }

        this.enabled = enabled;
    }

    public void unregister() {
        // The handler stops listening for connection state events, also once disabled, and
        // pending retries are cancelled.
        EventBusManager.getInstance().unregister(ConnectStateEvent.class, this);
        if (!enabled) {
            return;
        }
        stopReconnect();
    }

    public boolean isReconnectRunning() {
        return TimeoutManager.getInstance().contains(getTimerKey());
    }

    /**
     * Restarting from count zero also replaces any pending retry, because startReconnectTimer
     * unregisters it first.
     */
    public void startReconnect() {
        retryCount = 0;
        VIULogger.water(8, tag, 0, "API-> start reconnect");
        startReconnectTimer();
    }

    public void stopReconnect() {
        if (isReconnectRunning()) {
            VIULogger.water(8, tag, 0, "API-> end reconnect");
            stopReconnectTimer();
        }
    }

    /**
     * 网络连接断开时开启重连计时器和最大重连时长计时器
     */
    public void onNetworkClosed() {
        if (!enabled) {
            return;
        }
        //如果已经启动重连timer, 不再重进
        if (isReconnectRunning()) {
            return;
        }

        VIULogger.water(3, tag, 0, "API-> onNetworkClosed()");
        startReconnect();
        // Only a close arms the max-time timer, not a failed connect. A close that arrives while a
        // retry is pending returns above and leaves the current max-time window as it is.
        startMaxTimeTimer();

    }


    /**
     * 网络连接失败时开启重连计时器
     */
    public void onNetworkConnectFail() {
        if (!enabled) {
            return;
        }
        //如果已经启动重连timer, 不再重进
        if (isReconnectRunning()) {
            return;
        }

        VIULogger.water(3, tag, 0, "API-> onNetworkConnectFail()");
        startReconnect();
    }

    /**
     * 网络连接成功时调用
     *
     * @param timestamp 随重连成功上报的时间值
     */
    public void onNetworkConnected(long timestamp) {
        if (!enabled) {
            return;
        }

        VIULogger.water(3, tag, 0, "API-> onNetworkConnected()");
        // 注册网络状态切换事件
        EventBusManager.getInstance().register(ConnectStateEvent.class, this);
        // retryCount is not reset here; it still holds the number of fired retries, for example 2
        // after two reconnect attempts. That count is sent as a string together with the caller's
        // timestamp.
        if (retryCount > 0) {
            ReportEventQueue.getInstance().postReportWithParams(ReportCode.CODE_INIT_RECONNECT_SUCCESS,
                    "", 0, 0, retryCount + "", timestamp);
        }

        stopReconnect();
        // This is the only place the max-time timer is unregistered, so stopReconnect and
        // unregister leave it registered.
        stopMaxTimeTimer();
    }

    private void stopMaxTimeTimer() {
        TimeoutManager.getInstance().unregister(TimeoutKey.RECONNECT_MAX_TIME_KEY);
    }


    /**
     * 网络状态变化回调，网络可用时重新开始重连
     */
    @Subscribe
    public void onEvent(ConnectStateEvent event) {
        if (!enabled) {
            return;
        }

        // Any state other than NETWORK_NONE restarts the sequence from count zero and replaces a
        // pending retry.
        if (event.state != NetworkType.NETWORK_NONE) {
            VIULogger.water(9, tag, "CB-> onNetworkChanged(),state:" + event.state);
            startReconnect();
        }
    }

    /**
     * 按重连次数从配置表中取回退时间（秒），超出表长时取最后一项
     *
     * @return 重连等待时间（毫秒）
     */
    public long getBackoffPeriod() {
        // Table entries are seconds. With a table of {1, 2, 4}, retryCount 1 gives 2000 ms, and
        // retryCount 5 is clamped to the last entry and gives 4000 ms.
        long duration = retryCount < NetworkConfig.ACK_CMD_IDS.length
                ? NetworkConfig.ACK_CMD_IDS[retryCount]
                : NetworkConfig.ACK_CMD_IDS[NetworkConfig.ACK_CMD_IDS.length - 1];
        return duration * 1000;
    }

    /**
     * 重连超时未连接成功时，触发网络超时上报
     */
    private void startMaxTimeTimer() {
        long defaultTimeout = TimeoutKey.DEFAULT_RECONNECT_TIMEOUT_MS;
        //按当前accessKey匹配云端配置的重连超时时间
        if (CloudConfigCenter.getInstance().getBody().getReconnectConfig() != null) {
            List<CloudJsonEntity.BodyBean.ReconnectConfigBean> reconnectConfigBeans = CloudConfigCenter.getInstance()
                    .getBody().getReconnectConfig();
            for (int i = 0; i < reconnectConfigBeans.size(); i++) {
                CloudJsonEntity.BodyBean.ReconnectConfigBean bean = reconnectConfigBeans.get(i);
                if (bean.getAccessKey().equals(DataCenter.getInstance().getAuthSession().accessKey)) {
                    defaultTimeout = bean.getReconnectTimeout();
                }
            }
        }
        VIULogger.water(9, tag, "startReconnectMaxTimeTimer: " + defaultTimeout);
        // The report code depends only on whether the network is available when the window ends;
        // the retry loop goes on regardless.
        TimeoutManager.getInstance().register(TimeoutKey.RECONNECT_MAX_TIME_KEY, defaultTimeout,
                new TimeoutListener() {
                    @Override
                    public void onTimeout(String key, long curTime) {
                        if (NetworkUtils.isNetworkAvailable()) {
                            ReportEventQueue.getInstance().postReport(ReportCode.CODE_INIT_RECONNECT_TIMEOUT_TIMEOUT,
                                    "websocket重连超时");
                        } else {
                            ReportEventQueue.getInstance().postReport(ReportCode.CODE_INIT_RECONNECT_TIMEOUT_NOCONNECT,
                                    "websocket重连超时");
                        }
                    }
                });
    }

    private void stopReconnectTimer() {
        TimeoutManager.getInstance().unregister(getTimerKey());
    }

    public String getTimerKey() {
        return TimeoutKey.build(getClass().getName() + tag);
    }

    public void startReconnectTimer() {
        // Unregistering first keeps at most one pending retry under this key, which is shared by
        // instances of the same subclass and connection type.
        stopReconnectTimer();

        long period = getBackoffPeriod();

        VIULogger.water(3, tag, 0, String.format("startReconnectTimer(), count:%d,period:%d",
                retryCount, period));

        TimeoutManager.getInstance().register(getTimerKey(), period,
                new TimeoutListener() {
                    @Override
                    public void onTimeout(String key, long curTime) {
                        // The count is raised before rescheduling, so the next delay uses the next
                        // table entry. The next attempt is armed before reconnect() runs, so if
                        // this one fails the loop still goes on until onNetworkConnected stops
                        // it.
                        retryCount++;

                        startReconnectTimer();

                        VIULogger.water(3, tag, 0, "request reconnect");
                        reconnect();
                    }
                });
    }
}
