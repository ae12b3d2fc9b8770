package com.draletro.play.manager.network;

import com.draletro.core.network.api.NetworkConfig;

/**
 * 网络监听回调
 */

public interface NetworkCallback {
    /**
     * 自定义网络回调
     *
     * @param networkType
     */
    void setCallback(NetworkConfig.NetworkType networkType);
}
