/*
 * Runs a hello deadline on the shared TimeoutManager under the key LS_HELLO and calls the
 * subclass's onHelloTimeout when that deadline fires. cancelHello stops it. The duration defaults
 * to LS_HELLO_TIMEOUT_MS and is overridden by a cloud reconnect entry whose access key matches the
 * launch parameters. Because the key is global, one deadline serves all instances, and a start
 * while it is running changes nothing.
 */
package com.draletro.player.network.logic;

import android.util.Log;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;
import com.draletro.core.common.log.VIULogger;
import com.draletro.core.common.timeout.TimeoutKey;
import com.draletro.core.common.timeout.TimeoutListener;
import com.draletro.core.common.timeout.TimeoutManager;
import com.draletro.core.datacenter.DataCenter;

import java.util.List;

public abstract class LsHelloHandler
{
    private static final String TAG = "LsHello";

    public void startHello()
    {
        // Calling startHello again while the timer runs neither restarts nor extends the deadline.
        if (!TimeoutManager.getInstance().isRunning(TimeoutKey.LS_HELLO))
        {
            VIULogger.water(9, TAG, "LsHello start");
            // 有云渲染连接配置的云端名单 则云端配置优先
            long keyTime = TimeoutKey.LS_HELLO_TIMEOUT_MS;

            if (CloudConfigCenter.getInstance().getConfigBody().getReconnectConfig() != null)
            {
                List<CloudJsonEntity.BodyBean.ReconnectConfigBean> reconnectConfigList = CloudConfigCenter.getInstance().getConfigBody().getReconnectConfig();
                // There is no break, so when several entries match the access key, the last match
                // wins. Its value replaces the default as is, so it must use the same unit.
                for (int i = 0; i < reconnectConfigList.size(); i++)
                {
                    if (reconnectConfigList.get(i).getAccessKey().equals(DataCenter.getInstance().getLaunchParams().accessKey))
                    {
                        keyTime = reconnectConfigList.get(i).getReconnectTimeout();
                    }
                }
            }

            TimeoutManager.getInstance().register(TimeoutKey.LS_HELLO, keyTime, new TimeoutListener() {
                @Override
                public void onTimeout(String timeoutKey, long timeoutMs)
                {
                    VIULogger.water(9, TAG, "LsHello onFinalTimeout");
                    onHelloTimeout();
                }
            });
            // Registration must come first so that start runs with this listener and the chosen
            // keyTime.
            TimeoutManager.getInstance().start(TimeoutKey.LS_HELLO);
        }
    }

    public abstract void onHelloTimeout();

    public void cancelHello()
    {
        // When no timer is running, cancelHello does nothing and logs nothing.
        if (TimeoutManager.getInstance().isRunning(TimeoutKey.LS_HELLO))
        {
            VIULogger.water(Log.INFO, TAG, "LsHello end");
            TimeoutManager.getInstance().cancel(TimeoutKey.LS_HELLO);
        }
    }
}
