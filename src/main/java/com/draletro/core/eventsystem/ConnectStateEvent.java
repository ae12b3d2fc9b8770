/*
 * Bus event carrying a network type as its state, set unchanged from the constructor.
 */
package com.draletro.core.eventsystem;

import com.draletro.core.network.api.NetworkConfig;

public class ConnectStateEvent extends BaseEvent {

    public NetworkConfig.NetworkType state;

    public ConnectStateEvent(NetworkConfig.NetworkType networkType) {
        this.state = networkType;
    }
}
