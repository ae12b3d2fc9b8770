package com.draletro.core.network.socket;

import com.draletro.core.common.log.VIULogger;
import com.draletro.core.network.api.NetworkConfig;

/**
 * Base skeleton of the socket connection module
 */
public abstract class BaseSocket implements SocketConnection {
    /**
     * Set by release and readyRelease, cleared by resume; subclass callbacks check it to stop
     * reporting after teardown.
     */
    public boolean released = false;
    public SocketListener listener;
    public NetworkConfig.ServiceType accessType;

    public BaseSocket(NetworkConfig.ServiceType accessType) {
        this.accessType = accessType;
    }

    @Override
    public final void setListener(SocketListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean resume() {
        released = false;
        return false;
    }

    @Override
    public void readyRelease() {
        VIULogger.water(8, getLogTag(), "API-> readyRelease()");
        released = true;
    }

    public String getLogTag() {
        // With accessType ACC the tag reads "ACC_Socket".
        return accessType + "_Socket";
    }

    @Override
    public void release() {
        VIULogger.water(8, getLogTag(), "API-> release()");
        released = true;
    }

}
