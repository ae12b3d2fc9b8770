package com.draletro.core.network.logic;

import com.draletro.core.network.NetworkService;
import com.draletro.core.network.NetworkService.NetworkListener;
import com.draletro.core.network.api.NetworkConfig;

/**
 * Lifecycle: init, then readyUnInit to stop timers, then unInit to release the socket. unInit
 * calls readyUnInit itself.
 */
public interface NetworkLogic {
    void init();
    void readyUnInit();
    void unInit();
    void addListener(NetworkListener listener);
    void removeListener(NetworkListener listener);
    void sendRequest(String reqId, int cmdId, Object data, NetworkService.ResponseCallback request, int timeoutMs);
    void dispatchResult(NetworkService.ResponseCallback request);
    NetworkConfig.SocketState getSocketState();
    NetworkConfig.ServiceType getServiceType();
    void clearCache();
}
