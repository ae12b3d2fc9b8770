/*
 * Declares the network API that NetworkManager implements. Requests go out by command id with an
 * optional ResponseCallback, and server pushes reach the NetworkListeners registered for each
 * service type.
 */
package com.draletro.core.network;

import com.draletro.core.network.api.ApiRequest;
import com.draletro.core.network.api.NetworkConfig;

public interface NetworkService {
    /**
     * NetworkManager treats code as the command code and casts obj to the message type that code
     * carries.
     */
    interface NetworkListener {
        void onNotify(NetworkConfig.ServiceType serviceType, int code, String msg, Object obj);
    }

    interface ResponseCallback {

        /**
         * Gets the reply payload together with the request it answers; onError receives only the
         * request.
         */
        void onResponse(int code, Object obj, ApiRequest request);

        void onError(ApiRequest request);
    }

    void init();

    void start(NetworkConfig.ServiceType serviceType);

    /** Drops the pending requests that report to callback. */
    void removeCallback(NetworkConfig.ServiceType serviceType, ResponseCallback callback);

    void addListener(NetworkConfig.ServiceType serviceType, NetworkListener listener);

    void sendRequest(String reqId, int cmdId, Object obj, ResponseCallback callback);

    void sendRequestWithTimeout(String reqId, int cmdId, Object obj, ResponseCallback callback, int timeout);

    /** Sends unless the same command went out less than intervalMs ago. */
    void sendRequestWithInterval(String reqId, int cmdId, Object obj, ResponseCallback callback, int intervalMs);

    void release();

    void removeListener(NetworkConfig.ServiceType serviceType, NetworkListener listener);

    boolean isConnected(NetworkConfig.ServiceType serviceType);

    void pause();

}
